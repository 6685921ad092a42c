/*
 * Builds a PDF report for a vehicle review on an AsyncTask worker thread and reports the outcome
 * through an OnCreateReviewPDF listener. The constructor captures the review, its vehicle and
 * client, the company from GlobalContext and a price-visibility permission. doInBackground then
 * runs createPDF, which writes review.pdf with iText and appends, in order: a header, a client
 * block, a vehicle block and picture chosen by Config.SERVICE_TYPE, a status legend, the service
 * tables and the observation. PdfFooter is registered as a page event so each page ends with the
 * review number. Success calls onReviewSuccess, a file that cannot be opened calls
 * onOrderListenerPermissionDenied, and any other exception calls onReviewFail.
 */
package com.teltevo.tallermoto.asyncTask.pdf.review;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.review.OnCreateReviewPDF;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.client.Client;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.review.Review;
import com.teltevo.tallermoto.model.review.ReviewService;
import com.teltevo.tallermoto.model.service.Service;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.Utility;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CreateReviewHO_PDF_Task extends AsyncTask {
    private PDF_HelperUtility pdf;
    private OnCreateReviewPDF listener;
    private Context context;
    private Vehicle vehicle;
    private Client client;
    /**
     * Read once from the GlobalContext singleton when the task object is created, so later changes
     * to the global company do not reach an already built task.
     */
    private Company company = GlobalContext.getInstance().getCompany();
    private Review review;
    private Boolean seePrices;

    public CreateReviewHO_PDF_Task(Review review, OnCreateReviewPDF listener, Context context) {
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.review = review;
        this.vehicle = review.getVehicle();
        this.client = review.getClient();
        // The permission is checked once, at construction, and the result is handed to
        // loadItemsRV_VIVAS for every service cell.
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    /**
     * Returns null and leaves onPostExecute unused: the outcome reaches the caller only through
     * the listener calls made inside createPDF, and those run on this worker thread, not the UI
     * thread.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        createPDF();
        return null;
    }

    private void createPDF() {

        // Creamos el documento.
        Document documento = new Document(PageSize.A4);
        try {

            // The output name is fixed, and FileOutputStream truncates an existing file, so each
            // run replaces the previous review.pdf.
            File file = FileUtility.newFile("review.pdf");
            //fichero de salida
            PdfWriter writer = PdfWriter.getInstance(documento, new FileOutputStream(file));

            //Abrimos el documento
            documento.open();
            // onEndPage fires as each page is finished, so the event must be registered before any
            // page ends for every page, including the first, to get the footer.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, String.valueOf(review.getReview_number()))));

            PdfPTable headerTable = new PdfPTable(5);
            headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            headerTable.setWidthPercentage(100);
            // The header table has five columns: this logo cell, companyCell spanning 3 and
            // secondCell spanning 2 fill one row, and the outer frame comes from the left border
            // here, the right border on secondCell and top and bottom borders on all three.
            PdfPCell celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            celda.setBorderWidthBottom(1);
            celda.setBorderWidthTop(1);
            celda.setBorderWidthLeft(1);
            celda.setBorderWidthRight(0);
            headerTable.addCell(celda);


            PdfPTable companyInfo = new PdfPTable(1);
            companyInfo.setHorizontalAlignment(Element.ALIGN_CENTER);
            companyInfo.setWidthPercentage(100);

            companyInfo.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            companyInfo.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // With main phone 2222 and second phone 3333 this renders " 2222  |  3333"; with no
            // second phone both the bar and the number become empty, leaving " 2222" plus trailing
            // spaces.
            companyInfo.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s",
                    company.getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|",
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));

            // Cell phone, website, email and legend rows are optional, so the company block grows
            // or shrinks by one row for each non-empty value.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                companyInfo.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                companyInfo.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                companyInfo.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));

            companyInfo.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                companyInfo.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));

            PdfPCell companyCell = new PdfPCell(companyInfo);
            companyCell.setColspan(3);
            companyCell.setBorderWidthBottom(1);
            companyCell.setBorderWidthTop(1);
            companyCell.setBorderWidthLeft(0);
            companyCell.setBorderWidthRight(0);
            companyCell.setBorderColor(pdf.BASE_BLUE);
            companyCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(companyCell);

            PdfPTable subHeaderTable = new PdfPTable(1);
            subHeaderTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            subHeaderTable.setWidthPercentage(100);
            // Heading and value rows alternate, with the values (plate and number) in the red bold
            // font; date and time both come from the same created_at value.
            subHeaderTable.addCell(pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            subHeaderTable.addCell(pdf.newCelda(R.string.plaque_vehicle, vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            subHeaderTable.addCell(pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            subHeaderTable.addCell(pdf.newCelda(R.string.number, String.valueOf(review.getReview_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            subHeaderTable.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            subHeaderTable.addCell(pdf.newCelda(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            PdfPCell secondCell = new PdfPCell(subHeaderTable);
            secondCell.setBorderWidthBottom(1);
            secondCell.setBorderWidthTop(1);
            secondCell.setBorderWidthLeft(0);
            secondCell.setBorderWidthRight(1);
            secondCell.setColspan(2);
            secondCell.setBorderColor(pdf.BASE_BLUE);
            secondCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(secondCell);
            documento.add(headerTable);

            //create client
            PdfPTable celdas = new PdfPTable(9);
            celdas.setHorizontalAlignment(Element.ALIGN_LEFT);
            celdas.setWidthPercentage(100);
            celdas.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            celdas.addCell(pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT));
            celdas.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            celdas.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT));
            celdas.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            celdas.addCell(pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT));
            celdas.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            documento.add(celdas);

            // The vehicle type is fixed, so the motorcycle layout is always used
            switch (Config.SERVICE_TYPE)
            {
                case 1:
                case 3:
                    PdfPTable celdas_vehicle = new PdfPTable(9);
                    celdas_vehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celdas_vehicle.setWidthPercentage(100);
                    celdas_vehicle.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetail(documento, celdas_vehicle);
                    break;
                case 2:
                case 4:
                    PdfPTable vehicle_bicycle = new PdfPTable(9);
                    vehicle_bicycle.setHorizontalAlignment(Element.ALIGN_LEFT);
                    vehicle_bicycle.setWidthPercentage(100);
                    vehicle_bicycle.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    // Brand (1+2) and model (1+2) plus a 3-column empty cell give 9 cells' worth
                    // of span, completing the row.
                    vehicle_bicycle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    vehicle_bicycle.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    vehicle_bicycle.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                    vehicle_bicycle.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    vehicle_bicycle.addCell(pdf.newCeldaEmpty(3));
                    documento.add(vehicle_bicycle);
                    break;
                case 5:
                case 6:
                    PdfPTable celdas_vehicle_moto = new PdfPTable(9);
                    celdas_vehicle_moto.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celdas_vehicle_moto.setWidthPercentage(100);
                    celdas_vehicle_moto.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetail(documento, celdas_vehicle_moto);
                    break;
            }

            // Uses the same grouping of service types as the switch above, so the picture always
            // matches the vehicle table; other values add no picture.
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    Image img_car = pdf.image_checked(R.drawable.car);
                    // Absolute position is in points from the lower-left corner of the page, so
                    // the picture is drawn at that fixed spot rather than in the flow after the
                    // tables.
                    img_car.setAbsolutePosition(150, 290);
                    img_car.setWidthPercentage(10);
                    img_car.scalePercent(35);
                    documento.add(img_car);
                    break;
                case 2:
                case 4:
                    Image img_bike = pdf.image_checked(R.drawable.bike);
                    img_bike.setAbsolutePosition(150, 290);
                    img_bike.setWidthPercentage(10);
                    img_bike.scalePercent(35);
                    documento.add(img_bike);
                    break;
                case 5:
                case 6:
                    Image img_moto = pdf.image_checked(R.drawable.moto_review);
                    img_moto.setAbsolutePosition(150, 290);
                    img_moto.setWidthPercentage(10);
                    img_moto.scalePercent(35);
                    documento.add(img_moto);
                    break;
            }


            // Forty columns fit four legend entries of icon 2 + text 5 + gap 3 = 10 columns each,
            // exactly one row.
            PdfPTable issues = new PdfPTable(40);
            issues.setHorizontalAlignment(Element.ALIGN_LEFT);
            issues.setWidthPercentage(100);
            issues.addCell(pdf.newCelda(R.string.status_review, 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            issues.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            issues.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            issues.addCell(pdf.newCeldaEmpty(3));
            issues.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            issues.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            issues.addCell(pdf.newCeldaEmpty(3));
            issues.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            issues.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            issues.addCell(pdf.newCeldaEmpty(3));
            issues.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            issues.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            issues.addCell(pdf.newCeldaEmpty(3));
            // The package name gets its own full-width 40-column row only when present.
            if (!Utility.IS_EMPTY_OR_NULL(review.getReview_package()))
                issues.addCell(pdf.newCelda(review.getReview_package(), 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            documento.add(issues);

            // A 0.5-point line across 100% of the width, then a one-space paragraph to leave a
            // blank line before the services.
            LineSeparator separator = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0);//Separador de secciones
            documento.add(separator);
            Paragraph parrafo = new Paragraph(" ");
            documento.add(parrafo);


            PdfPTable servicesTable = new PdfPTable(2);
            servicesTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            servicesTable.setWidthPercentage(100);

            // With no services, the servicesTable table is never added to the document.
            if (review.getServices() != null)//Cargar servicios del la revision al pdf
            {
                // Sets price_iva on every item first, so the value is already stored on the same
                // item objects when the service cells are built from them below.
                review.getServices().forEach(i -> {

                    if (i.getService_item() != null)
                        i.getService_item().forEach(pp -> pp.setPrice_iva(Utility.CALCULATE_PRICE_IVA(pp.getTax_list(), pp.getPrice(), pp.isApply_iva())));
                });
                int count = 0;
                for (ReviewService rv : review.getServices()) {
                    // Services with a null or empty item list produce no cell and are not counted
                    // toward the odd/even check.
                    if (rv.getService_item() != null && rv.getService_item().size() > 0) {
                        servicesTable.addCell(pdf.loadItemsRV_VIVAS(rv, Element.ALIGN_BASELINE, seePrices));
                        count++;
                    }
                }
                // servicesTable has two columns, and iText drops a last row that is not complete. With
                // an odd count one filler cell is added. For example, 3 service cells plus 1 empty
                // cell make 2 full rows, so the third service still prints.
                if (count % 2 != 0) {
                    servicesTable.addCell(pdf.newCeldaEmpty(1));
                }


                documento.add(servicesTable);
            }

            //cargar observaciones del la revisión
            if (!Utility.IS_EMPTY_OR_NULL(review.getObservation())) {
                // The blank paragraph separates the observation box from the services above.
                Paragraph parrafo7 = new Paragraph(" ");
                documento.add(parrafo7);

                PdfPTable table = new PdfPTable(1);
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.setWidthPercentage(100);
                // The leading newline puts the observation text on the line below its label inside
                // the bordered cell.
                PdfPCell cell = pdf.newCeldaBorder_8(R.string.observation, "\n" + review.getObservation());
                table.addCell(cell);
                documento.add(table);
            }

            // Closing the document writes out the PDF and releases the output stream; the listener
            // is told of success only after that.
            documento.close();
            listener.onReviewSuccess(review);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Closes whatever was written before reporting failure; any exception from close is
            // swallowed so onReviewFail is still reached.
            try { documento.close(); } catch (Exception ignored) { }
            listener.onReviewFail();
            e.printStackTrace();
        }


    }


    /**
     * Seven label/value pairs at 1+2 columns each make 21 columns, and the 6-column empty cell
     * brings the span to 27, three full rows of the 9-column table passed in.
     */
    private void vehicleDetail(Document documento, PdfPTable celdas_vehicle) throws DocumentException {
        celdas_vehicle.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 is printed as an empty field instead of "0".
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear() == 0 ? "" : vehicle.getYear()), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        celdas_vehicle.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        celdas_vehicle.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        celdas_vehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        celdas_vehicle.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        celdas_vehicle.addCell(pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // The fuel level is printed with a percent sign, e.g. 50 becomes "50%".
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(review.getFuel_level() + "%", 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        // Only the label switches between miles and kilometres; the number always comes from
        // getKilometers.
        celdas_vehicle.addCell(pdf.newCelda8(review.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(review.getKilometers()), 2, Element.ALIGN_LEFT));
        celdas_vehicle.addCell(pdf.newCeldaEmpty(6));
        documento.add(celdas_vehicle);
    }

    /**
     * Page event that draws the same text at the bottom of every page as the page is finished.
     */
    class PdfFooter extends PdfPageEventHelper {
        /**
         * The footer text.
         */
        String footer_text;
        /**
         * Italic 7-point font with an undefined family, used only for the footer text.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);


        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The x value is half the content width plus the left margin, i.e. the page centre: on
            // A4 with iText's default 36-point margins, (559 − 36) / 2 + 36 = 297.5. The y value
            // sits 10 points below the bottom margin, at 26 points.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont), (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Linear scan that keeps overwriting found, so when several entries share the id the last one
     * wins; a null list or no match returns a new empty Service, never null.
     */
    public Service getService(ArrayList<Service> list, int id_service) {
        Service found = new Service();
        if (list != null)
            for (Service o : list) {
                if (o.getId() == id_service) {
                    found = o;
                }
            }
        return found;
    }


}
