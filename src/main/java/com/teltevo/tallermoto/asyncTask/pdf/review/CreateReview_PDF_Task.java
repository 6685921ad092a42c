/*
 * Builds an A4 vehicle review report as a PDF on a background thread and reports the outcome
 * through an OnCreateReviewPDF listener. createPDF stacks tables into one iText Document in a
 * fixed order: a company and review-number header, client data, vehicle data, a status legend, a
 * grid of up to nine service blocks, a vehicle drawing placed at a fixed page position, and an
 * optional observation box. The PdfFooter page event stamps the review number at the bottom of
 * every page. Before the service grid is built, each service item's tax-inclusive price is
 * computed and stored on the review model.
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
import com.teltevo.tallermoto.model.review.ReviewServiceItem;
import com.teltevo.tallermoto.model.service.Service;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.teltevo.tallermoto.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallermoto.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallermoto.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * Raw AsyncTask: the params array passed to execute is ignored and the result is always null, so
 * the caller learns the outcome only through the listener callbacks.
 */
public class CreateReview_PDF_Task extends AsyncTask {

    /**
     * One helper serves the whole task: createPDF and vehicleDetails take fonts, colours, string
     * lookups and prebuilt cells from it.
     */
    private PDF_HelperUtility pdf;
    private OnCreateReviewPDF listener;
    private Review review;
    private Vehicle vehicle;
    private Client client;
    private Context context;
    /**
     * Read from the GlobalContext singleton once, when the task object is created, so later
     * changes to the global company are not picked up by this task.
     */
    private Company company = GlobalContext.getInstance().getCompany();

    /**
     * Review must be non-null because vehicle and client are taken from it right here, and those
     * references are reused for the whole document.
     */
    public CreateReview_PDF_Task(
            Review review,
            OnCreateReviewPDF listener,
            Context context) {
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.review = review;
        this.vehicle = review.getVehicle();
        this.client = review.getClient();
        this.context = context;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        createPDF();
        return null;
    }


    private void createPDF() {
        // Default A4 margins apply, and PdfFooter later reads them to place the footer text.
        Document documento = new Document(PageSize.A4);
        try {
            File file = FileUtility.newFile("review.pdf");
            // A FileOutputStream truncates any existing content in the target file, so every run
            // writes a fresh review.pdf.
            PdfWriter writer = PdfWriter.getInstance(documento, new FileOutputStream(file));
            documento.open();
            // Registered after open, but onEndPage fires only when a page finishes, so the footer
            // still appears on the first page and on every page after it.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, String.valueOf(review.getReview_number()))));

            //company info
            PdfPTable main = new PdfPTable(5);
            main.setHorizontalAlignment(Element.ALIGN_LEFT);
            main.setWidthPercentage(100f);


            // Logo cell built from the company logo URL plus the company photo path, with no right
            // border so it joins visually with the company block beside it.
            PdfPCell celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(1f);
            celda.setBorderWidthRight(0f);
            main.addCell(celda);

            PdfPTable maim_company = new PdfPTable(1);
            maim_company.setHorizontalAlignment(Element.ALIGN_CENTER);
            maim_company.setWidthPercentage(100f);
            maim_company.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            maim_company.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The separator and second phone are blanked together when the second phone is empty;
            // for example, phones 2222 and 3333 give " 2222  |  3333", while only 2222 gives "
            // 2222", followed by the format's trailing spaces.
            maim_company.addCell(pdf.newCelda8(R.string.company_phone,String.format(" %s  %s  %s", company.getMain_phone(), IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getCell_phone()))
                maim_company.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getWebsite()))
                maim_company.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getEmail()))
                maim_company.addCell(pdf.newCelda8(R.string.company_email,": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            maim_company.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                maim_company.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));


            // The nested company table is wrapped in a cell spanning three columns of the
            // five-column header row, with only top and bottom borders so it sits between the logo
            // and the number block.
            celda = new PdfPCell(maim_company);
            celda.setColspan(3);
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(0f);
            celda.setBorderWidthRight(0f);
            celda.setBorderColor(pdf.BASE_BLUE);
            celda.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            main.addCell(celda);

            //review number
            PdfPTable number = new PdfPTable(1);
            number.setHorizontalAlignment(Element.ALIGN_CENTER);
            number.setWidthPercentage(100f);
            number.addCell(pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            number.addCell(pdf.newCelda(R.string.plaque_vehicle,vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            number.addCell(pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            number.addCell(pdf.newCelda(R.string.number,String.valueOf(review.getReview_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            number.addCell(pdf.newCelda(R.string.date,PatternFormatUtility.GET_DATE_FORMAT(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            number.addCell(pdf.newCelda(R.string.time,PatternFormatUtility.GET_DATE_FORMAT_TIME_12(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            // The review-number block takes the remaining two columns and carries the right border
            // that closes the header box.
            celda = new PdfPCell(number);
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(0f);
            celda.setBorderWidthRight(1f);
            celda.setColspan(2);
            celda.setBorderColor(pdf.BASE_BLUE);
            celda.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            main.addCell(celda);

            //client info
            documento.add(main);
            PdfPTable info_cliente = new PdfPTable(9);
            info_cliente.setHorizontalAlignment(Element.ALIGN_LEFT);
            info_cliente.setWidthPercentage(100f);
            info_cliente.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            // Each label takes 1 column and each value 2, so the three label/value pairs fill
            // exactly one 9-column row.
            info_cliente.addCell(pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT));
            info_cliente.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            info_cliente.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT));
            info_cliente.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            info_cliente.addCell(pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT));
            info_cliente.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            documento.add(info_cliente);

            // vehicle
            PdfPTable tableVehicle = new PdfPTable(9);
            tableVehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableVehicle.setWidthPercentage(100f);

            // vehicle details; the vehicle type is fixed to 5, so the motorcycle layout is always used
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    tableVehicle.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(tableVehicle);
                    break;

                case 2:
                case 4:
                    tableVehicle.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    tableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    tableVehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    tableVehicle.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                    tableVehicle.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    // Brand (1+2) plus model (1+2) plus a 3-column filler totals 9, completing the
                    // single bicycle row.
                    tableVehicle.addCell(pdf.newCeldaEmpty(3));
                    break;

                case 5:
                case 6:
                    tableVehicle.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(tableVehicle);
                    break;
            }
            documento.add(tableVehicle);

            // Forty columns allow a fine split of the legend row below.
            PdfPTable packages = new PdfPTable(40);
            packages.setHorizontalAlignment(Element.ALIGN_LEFT);
            packages.setWidthPercentage(100f);

            packages.addCell(pdf.newCelda(R.string.status_review, 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            // Each legend entry uses an icon (2), a label (5) and a spacer (3), so the four
            // entries add up to exactly 40 columns.
            packages.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            packages.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            packages.addCell(pdf.newCeldaEmpty(3));
            packages.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            packages.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            packages.addCell(pdf.newCeldaEmpty(3));
            packages.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            packages.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            packages.addCell(pdf.newCeldaEmpty(3));
            packages.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            packages.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            packages.addCell(pdf.newCeldaEmpty(3));

            // The package name banner is shown only when the review has one.
            if (!IS_EMPTY_OR_NULL(review.getReview_package())) {
                packages.addCell(pdf.newCelda(review.getReview_package(), 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            }
            documento.add(packages);
            documento.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0.0f));
            documento.add(new Paragraph(" "));

            PdfPTable main_services = new PdfPTable(4);
            main_services.setHorizontalAlignment(Element.ALIGN_LEFT);
            main_services.setWidthPercentage(100f);

            // With a null services list, neither the price pass nor the services grid is added to
            // the document.
            if (review.getServices() != null) {

                for (ReviewService service : review.getServices()) {
                    if (service.getService_item() != null) {
                        for (ReviewServiceItem item : service.getService_item()) {
                            // Tax-inclusive prices are stored on every item before any service
                            // cell is built, and this changes the review model that is later
                            // handed to onReviewSuccess.
                            item.setPrice_iva(CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva()));
                        }
                    }
                }

                // The grid is filled by position: indices 0 to 3 form the first 4-column row, and
                // any missing service becomes an empty cell so each row stays complete.
                main_services.addCell(review.getServices().size() >0 ? pdf.loadItemsRV(review.getServices().get(0), Element.ALIGN_BASELINE ) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >1 ? pdf.loadItemsRV(review.getServices().get(1), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >2 ? pdf.loadItemsRV(review.getServices().get(2), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >3 ? pdf.loadItemsRV(review.getServices().get(3), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));

                // Three blank cells start the second row, so service index 4 sits alone in the
                // fourth column.
                main_services.addCell(pdf.newCeldaEmpty(1));
                main_services.addCell(pdf.newCeldaEmpty(1));
                main_services.addCell(pdf.newCeldaEmpty(1));

                // Indices 5 to 8 form the third row, so the grid holds at most nine services and
                // any beyond index 8 are not printed; with two services, only the first two cells
                // of row one hold content.
                main_services.addCell(review.getServices().size() >4 ? pdf.loadItemsRV(review.getServices().get(4), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                // From index 5 onward, blocks are bottom-aligned instead of baseline-aligned.
                main_services.addCell(review.getServices().size() >5 ? pdf.loadItemsRV(review.getServices().get(5), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >6 ? pdf.loadItemsRV(review.getServices().get(6), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >7 ? pdf.loadItemsRV(review.getServices().get(7), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                main_services.addCell(review.getServices().size() >8 ? pdf.loadItemsRV(review.getServices().get(8), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));

                documento.add(main_services);


            }


            //vehicle image background
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:

                    Image img = pdf.image_checked(R.drawable.car);
                    // In iText, an image with an absolute position is drawn at that point on the
                    // current page rather than flowing with the tables; this one sits 150pt from
                    // the left and 290pt from the bottom, scaled to 35 percent.
                    img.setAbsolutePosition(150f, 290f);
                    img.setWidthPercentage(10);
                    img.scalePercent(35);
                    documento.add(img);

                    break;

                case 2:
                case 4:
                    img = pdf.image_checked(R.drawable.bike);
                    img.setAbsolutePosition(150f, 290f);
                    img.setWidthPercentage(10);
                    img.scalePercent(35);
                    documento.add(img);
                    break;

                case 5:
                case 6:

                    img = pdf.image_checked(R.drawable.moto_review);
                    img.setAbsolutePosition(150f, 290f);
                    img.setWidthPercentage(10);
                    img.scalePercent(35);
                    documento.add(img);
                    break;
            }

            // The blank paragraph separates the observation box from the content above it, and the
            // text starts on a new line under the observation label.
            if (!IS_EMPTY_OR_NULL(review.getObservation())) {
                documento.add(new Paragraph(" "));
                PdfPTable main_text = new PdfPTable(1);
                main_text.setHorizontalAlignment(Element.ALIGN_LEFT);
                main_text.setWidthPercentage(100f);
                main_text.addCell(pdf.newCeldaBorder_8(R.string.observation, "\n" + review.getObservation()));
                documento.add(main_text);
            }

            // The document must be closed before success is reported, because closing flushes the
            // remaining pages to the file.
            documento.close();

            // Success passes back the same review, now holding the computed item prices.
            listener.onReviewSuccess(review);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Closing is attempted inside its own try so that a second error during close cannot
            // stop onReviewFail from being called.
            try { documento.close(); } catch (Exception ignored) { }
            listener.onReviewFail();
            e.printStackTrace();
        }


    }

    /**
     * Adds six label/value pairs of 1+2 columns each, which fill two 9-column rows, then a
     * 6-column spacer after them.
     */
    private void vehicleDetails(PdfPTable tableVehicleData) {
        tableVehicleData.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 is shown as a blank field instead of the number 0.
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear() == 0 ? "" : vehicle.getYear()), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        tableVehicleData.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        tableVehicleData.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        tableVehicleData.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        tableVehicleData.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        tableVehicleData.addCell(pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(review.getFuel_level() + "%", 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        // The distance label follows the review's unit flag, while the value always comes from
        // getKilometers, formatted by NUMBER_FORMAT.
        tableVehicleData.addCell(pdf.newCelda8(review.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaBorderBottom(NUMBER_FORMAT(review.getKilometers()), 2, Element.ALIGN_LEFT));
        tableVehicleData.addCell(pdf.newCeldaEmpty(6));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Scans the whole list without stopping, so when ids repeat, the last match wins; a null list
     * or no match returns a new empty Service instead of null.
     */
    public Service getService(ArrayList<Service> list, int service_id) {
        Service service = new Service();
        if (list != null)
            for (Service m : list) {
                if (m.getId() == service_id) service = m;
            }
        return service;
    }

    /**
     * Page event that draws the given text, centred and in 7pt italic, below the content area of
     * each finished page.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        /**
         * UNDEFINED family with size 7 and italic style.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte pdfContentByte = writer.getDirectContent();
            Phrase footer = new Phrase(this.footer_text, ffont);
            // The x value is half the content width plus the left margin, which centres the text
            // over the content area; the y value sits 10pt below the bottom margin line.
            ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, footer, (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }
    }

}
