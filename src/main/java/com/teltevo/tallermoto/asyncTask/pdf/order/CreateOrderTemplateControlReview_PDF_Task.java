/*
 * Builds an A4 review PDF for one repair order with iText on an AsyncTask worker thread and
 * reports the outcome through OnOrdeReview. The constructor captures the order, company, signature
 * and a copy of the service list. doInBackground then writes, top to bottom: a header band of
 * logo, company data and order data; the client block; a vehicle block chosen by
 * Config.SERVICE_TYPE; a grid of up to nine service cells; a fixed-position drawing; and a
 * 56-column row of observations, photo panel and signatures. vehicleDetail fills the shared
 * vehicle rows, getHash_key appends the optional link and QR section, and the PdfFooter page event
 * stamps the order number on each page. All cells, fonts, colours and strings come from the single
 * PDF_HelperUtility held in pdf.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.client.Client;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.company.UserSignature;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.service.Service;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.GenerateQR;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.Utility;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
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

public class CreateOrderTemplateControlReview_PDF_Task extends AsyncTask {
    private RepairOrder order;
    private Vehicle vehicle;
    private Client client;
    private Company company;
    private ArrayList<Service> serviceItems;
    private OnOrdeReview listener;
    /**
     * Shared helper that supplies the cells, fonts, colours, images and localized strings used
     * below; one instance serves the whole task.
     */
    private PDF_HelperUtility pdf;
    /**
     * May be null or lack a path; the signature block wraps its use in a try so such a value does
     * not stop the document.
     */
    private UserSignature userSignature;
    private Context context;
    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);

    /**
     * Stores inputs for doInBackground and draws nothing; items must not be null, since addAll
     * would throw on it.
     */
    public CreateOrderTemplateControlReview_PDF_Task(RepairOrder order, Company company, UserSignature signature, ArrayList<Service> items, OnOrdeReview listener, Context context) {
        this.order = order;
        // A null vehicle or client on the order is replaced by a fresh object for the header and
        // client blocks, but vehicleDetail and the bicycle branch read order.getVehicle()
        // directly, not this field.
        vehicle = this.order.getVehicle() == null ? new Vehicle() : this.order.getVehicle();
        client = order.getClient() == null ? new Client() : order.getClient();
        this.company = company;
        serviceItems = new ArrayList<>();
        serviceItems.clear();
        // Copying into a new list means later changes to the caller's list do not alter what gets
        // drawn.
        serviceItems.addAll(items);
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        userSignature = signature;
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Runs on the AsyncTask worker thread, so every listener callback below also fires on that
     * thread, not the UI thread. Output goes to review.pdf from FileUtility.newFile. The only
     * return is null, so results reach the caller only through the listener.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        Document document = new Document(PageSize.A4);
        try {
            File file = FileUtility.newFile("review.pdf");
            // FileOutputStream throws FileNotFoundException when the file cannot be created; that
            // happens before open(), and the first catch turns it into
            // getOrderListenerPermissionDenied.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            // The footer string is formatted once here, so every page shows the same order number;
            // the event is registered before any content is added, so page one already gets it.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            /* -------------------------------------------------
             *               Company logo
             * -------------------------------------------------*/
            PdfPTable table = new PdfPTable(5);
            // Five-column header band: the logo takes one column, the company block three, and the
            // order block is added with span 2 in the switch below.
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);

            PdfPCell logoCell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, this.context);
            // Top and bottom borders on all three header cells, a left border only here and a
            // right border only on the order cell make the band read as one framed box.
            logoCell.setBorderWidthBottom(1f);
            logoCell.setBorderWidthTop(1f);
            logoCell.setBorderWidthLeft(1f);
            logoCell.setBorderWidthRight(0f);
            table.addCell(logoCell);
            /*------------------------------------------------
                                company info
            --------------------------------------------------*/
            PdfPTable cellComapny = new PdfPTable(1);
            cellComapny.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellComapny.setWidthPercentage(100);

            cellComapny.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            cellComapny.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The separator and second phone are blanked together: main 2222 and second 3333 give
            // " 2222  |  3333", while an empty or null second phone leaves the main number
            // followed by padding spaces.
            cellComapny.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", company.getSecond_phone() == null ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));

            // Cell phone, website, email and slogan rows are added only when non-empty, so the
            // company block's height follows the data.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                cellComapny.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }
            if (Utility.IS_EMPTY_OR_NULL(company.getWebsite()) == false) {
                cellComapny.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));
            }
            if (Utility.IS_EMPTY_OR_NULL(company.getEmail()) == false) {
                cellComapny.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }
            cellComapny.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                cellComapny.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));
            }
            // Wrapping the nested one-column table in a cell lets it occupy three header columns
            // as one block.
            PdfPCell companyCell = new PdfPCell(cellComapny);
            companyCell.setColspan(3);

            companyCell.setBorderWidthBottom(1f);
            companyCell.setBorderWidthTop(1f);
            companyCell.setBorderWidthLeft(0f);
            companyCell.setBorderWidthRight(0f);
            companyCell.setBorderColor(pdf.BASE_BLUE);
            companyCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(companyCell);


            // vehicle type is fixed to 5 (motorcycle)
            switch (Config.SERVICE_TYPE) {
                // Only these service types write the header table to the document; for any other
                // value, such as 2 or 4, the logo and company cells built above never reach the
                // page.
                case 1:
                case 3:
                case 5:
                case 6: {
                    PdfPTable orderTable = new PdfPTable(1);
                    orderTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                    orderTable.setWidthPercentage(100);

                    orderTable.addCell(pdf.newCelda(pdf.getTextView(R.string.diagnosis_motorcycle).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
                    orderTable.addCell(pdf.newCelda(R.string.plaque_vehicle, vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
                    orderTable.addCell(pdf.newCelda(pdf.getTextView(R.string.order).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
                    orderTable.addCell(pdf.newCelda(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
                    // Date and time both come from created_at, once as a date and once as a
                    // 12-hour time.
                    orderTable.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
                    orderTable.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));


                    PdfPCell cell = new PdfPCell(orderTable);
                    //cell order column SPACE
                    cell.setBorderWidthBottom(1f);
                    cell.setBorderWidthTop(1f);
                    cell.setBorderWidthLeft(0f);
                    cell.setBorderWidthRight(1f);
                    cell.setColspan(2);

                    cell.setBorderColor(pdf.BASE_BLUE);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(cell);
                    // The header table is added only after its last cell, so the band is complete
                    // when written.
                    document.add(table);
                    break;
                }
            }

            /* -------------------------------------------------
            *                  Client details
             *--------------------------------------------------*/
            PdfPTable cellClient = new PdfPTable(12);
            cellClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellClient.setWidthPercentage(100);
            // Twelve-column client block: the title spans 12, each label 1 and each value 2. Name,
            // identification, phone and email fill the first row (4 × 3 = 12), and exempt (3) plus
            // the address label (1) and address value (8) fill the second.
            cellClient.addCell(pdf.newCeldaBorderBottom(R.string.client_name, "", 12, Element.ALIGN_LEFT, pdf.helveticaBold_6));


            cellClient.addCell(pdf.newCelda6(R.string.name, 1, Element.ALIGN_LEFT));
            cellClient.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            // The country id from the settings only picks the label of the identification column;
            // an id not listed gets the generic identification prompt, and the Honduras branch
            // reuses the legal-id label shown in the company block.
            switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                case 59:
                    cellClient.addCell(pdf.newCelda6(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                case 73:
                    cellClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                case ViewPdfActivity.COUNTRY_HONDURAS:
                    cellClient.addCell(pdf.newCelda6(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                    break;
                default:
                    cellClient.addCell(pdf.newCelda6(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }

            cellClient.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            cellClient.addCell(pdf.newCelda6(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // The client's WhatsApp number is used when present; otherwise the phone stored on the
            // order is shown.
            String cellPhone = Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number();
            cellClient.addCell(pdf.newCeldaBorderBottom(cellPhone, 2, Element.ALIGN_LEFT, pdf.helvetica_6));


            cellClient.addCell(pdf.newCelda6(R.string.email_pdf, 1, Element.ALIGN_LEFT));

            cellClient.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            cellClient.addCell(pdf.newCelda6(R.string.exempt_short_pdf, 1, Element.ALIGN_LEFT));
            // Exemption is printed as the localized yes or no string, never as a raw boolean.
            cellClient.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            /*---------------------------------
                        ADDRESS
            -----------------------------------*/
            cellClient.addCell(pdf.newCelda6(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            cellClient.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 8, Element.ALIGN_LEFT, pdf.helvetica_6));

            document.add(cellClient);
            /*---------------------------------
            *     Vehicle details
            * ----------------------------------*/
            PdfPTable tableVehicleDetail = new PdfPTable(6);
            // Six columns hold two label/value pairs per row, each pair taking 1 + 2 columns.
            tableVehicleDetail.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableVehicleDetail.setWidthPercentage(100);

            // Service type picks both the title and the fields. Types 1 and 3 and types 5 and 6
            // share vehicleDetail, while 2 and 4 show only brand, model, style and a colour field.
            // Any other value leaves this table with no cells.
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tableVehicleDetail);
                    break;
                case 2:
                case 4:
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                    //brand
                    tableVehicleDetail.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    //model
                    tableVehicleDetail.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

                    //estilo
                    tableVehicleDetail.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

                    // Company module 3 swaps the colour cell from getColorVehicle for the colour
                    // code as text; vehicleDetail ends with the same test.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        tableVehicleDetail.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        tableVehicleDetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        tableVehicleDetail.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        tableVehicleDetail.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }


                    break;
                case 5:
                case 6:
                    tableVehicleDetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tableVehicleDetail);
                    break;
            }

            document.add(tableVehicleDetail);
            // A thin blue rule separates the vehicle block from the service grid.
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));

            /*---------------------------------
                    Services
            ----------------------------------*/
            PdfPTable table_service = new PdfPTable(4);
            table_service.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_service.setWidthPercentage(100);
            // Services fill a fixed 4 × 3 grid by list position. Indexes 0–3 form row one; row two
            // has three blanks and index 4 in its last column; indexes 5–8 form row three,
            // bottom-aligned. Missing positions get empty cells so each row stays complete.
            // Example: five services fill row one, put the fifth at the right of row two and leave
            // row three blank; a tenth or later service is not drawn.
            if (serviceItems != null) {
                table_service.addCell(serviceItems.size() > 0 ? pdf.loadItemsRV(serviceItems.get(0), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 1 ? pdf.loadItemsRV(serviceItems.get(1), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 2 ? pdf.loadItemsRV(serviceItems.get(2), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 3 ? pdf.loadItemsRV(serviceItems.get(3), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));

                table_service.addCell(pdf.newCeldaEmpty(1));
                table_service.addCell(pdf.newCeldaEmpty(1));
                table_service.addCell(pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 4 ? pdf.loadItemsRV(serviceItems.get(4), Element.ALIGN_BASELINE) : pdf.newCeldaEmpty(1));

                table_service.addCell(serviceItems.size() > 5 ? pdf.loadItemsRV(serviceItems.get(5), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 6 ? pdf.loadItemsRV(serviceItems.get(6), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 7 ? pdf.loadItemsRV(serviceItems.get(7), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                table_service.addCell(serviceItems.size() > 8 ? pdf.loadItemsRV(serviceItems.get(8), Element.ALIGN_BOTTOM) : pdf.newCeldaEmpty(1));
                document.add(table_service);
            }

            // The image is placed 150 points from the left and 300 from the bottom of the current
            // page and scaled to 35%. Because the position is absolute, it overlays any flowing
            // content at that spot instead of taking space in the flow.
            Image img = pdf.image_checked(R.drawable.car);

            float imageX = 150;
            float imageY = 300;
            img.setAbsolutePosition(imageX, imageY);
            img.setWidthPercentage(10);
            img.scalePercent(35);
            document.add(img);

            /*--------------------------------------------
                            Signature
            * ------------------------------------------*/

            PdfPTable tableSignature = new PdfPTable(1);
            tableSignature.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableSignature.setWidthPercentage(100);

            // A failure partway, such as a null signature path or client signature photo, skips
            // the remaining signature cells; cells already added stay, and the document goes on to
            // the photo and observation tables.
            try {
                tableSignature.addCell(pdf.newCelda8(R.string.consultants_signature, 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_DARK));
                // The consultant signature URL is the fixed base plus the trimmed stored path.
                tableSignature.addCell(pdf.image_logo(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(), 1, pdf.BASE_GRAY_LIGHT, this.context));

                //space
                tableSignature.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_LIGHT));
                tableSignature.addCell(pdf.newCelda8(R.string.client_signature, 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_DARK));


                String urlThumbnail = order.getClient_signature_photo().trim();
                // Inserts a path segment after signature/, so .../signature/a.png becomes
                // .../signature/100/a.png; every occurrence in the string is replaced.
                urlThumbnail = urlThumbnail.replace("signature/", "signature/100/");
                tableSignature.addCell(pdf.image_logo(urlThumbnail.trim(), 1, pdf.BASE_GRAY_LIGHT, this.context));
            } catch (Exception ex) {
                //will hit exception if does have not signature yet
            }

            /*--------------------------------------------
            *                   photo car
            * ------------------------------------------*/
            PdfPTable tablePhot = new PdfPTable(1);
            tablePhot.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablePhot.setWidthPercentage(100);

            // The photo panel is a fixed drawable above a caption and does not depend on the order
            // data.
            tablePhot.addCell(pdf.image_drawable(R.drawable.bmw_ceiling, 1, pdf.BASE_GRAY_LIGHT));
            tablePhot.addCell(pdf.newCelda8(R.string.check_the_damages_here, 1, Element.ALIGN_CENTER));


            /*--------------------------------------------
             *             Damages
             * ------------------------------------------*/
            PdfPTable table_obs = new PdfPTable(1);
            table_obs.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_obs.setWidthPercentage(100);

            // Observation headings have no border, so the grey background of the enclosing layout
            // cell shows through.
            PdfPCell celda1 = pdf.newCelda(R.string.prompt_reception_of_observations, 1, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            celda1.setBorder(PdfPCell.NO_BORDER);
            table_obs.addCell(celda1);
            // Damages and the client message come straight from the order, with no empty check.
            table_obs.addCell(pdf.newCelda8(order.getDamages(), 1, Element.ALIGN_LEFT));

            celda1 = pdf.newCelda(R.string.client_notes, 1, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            celda1.setBorder(PdfPCell.NO_BORDER);
            table_obs.addCell(celda1);
            table_obs.addCell(pdf.newCelda8(order.getMessage(), 1, Element.ALIGN_LEFT));

            /*--------------------------------------------
             *              Main layout
             * ------------------------------------------*/
            PdfPTable mainLayOut = new PdfPTable(56);
            // Fifty-six columns split as 24 for observations, 1 gap, 22 for the photo, 1 gap and 8
            // for signatures, which totals exactly 56 and fills one row.
            mainLayOut.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainLayOut.setWidthPercentage(100);

            PdfPCell cellMainLayOut = new PdfPCell(table_obs);
            cellMainLayOut.setColspan(24);
            cellMainLayOut.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            cellMainLayOut.setBorderWidth(0);
            mainLayOut.addCell(cellMainLayOut);

            mainLayOut.addCell(pdf.newCeldaEmpty(1));

            cellMainLayOut = new PdfPCell(tablePhot);
            cellMainLayOut.setColspan(22);
            cellMainLayOut.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            cellMainLayOut.setBorderWidth(0);
            mainLayOut.addCell(cellMainLayOut);
            mainLayOut.addCell(pdf.newCeldaEmpty(1));


            cellMainLayOut = new PdfPCell(tableSignature);
            cellMainLayOut.setColspan(8);
            cellMainLayOut.setBorderWidth(0);
            mainLayOut.addCell(cellMainLayOut);

            document.add(mainLayOut);

            /*--------------------------------------------
             *          Check status Vehicle Online
             * ------------------------------------------*/
            if (PermissionUser.isPermission("show_qr_tracking")) {
                switch (Config.SERVICE_TYPE) {
                    case 1:
                    case 3:
                        getHash_key(document, R.string.check_status_vehicle_online);
                        break;
                    case 5:
                    case 6:
                        getHash_key(document, R.string.check_status_motorcycle_online);
                        break;
                    case 2:
                    case 4:
                        getHash_key(document, R.string.check_status_bike_online);
                        break;
                }
            }
            // Closing flushes the last page, including its footer, before success is reported.
            document.close();
            // If getReviewSuccess itself throws, the generic catch below also calls getReviewFail.
            listener.getReviewSuccess(this.order);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            // A FileNotFoundException is reported as a permission problem rather than a generic
            // failure.
            listener.getOrderListenerPermissionDenied();
        } catch (Exception ex) {
            // Releases the file before reporting; close() also throws when no page was written.
            try { document.close(); } catch (Exception ignored) { }
            listener.getReviewFail();
            ex.printStackTrace();
        }


        return null;
    }


    /**
     * Appends a clickable title linking to the client diagnostic URL (base constant plus the
     * order's hash key), then a five-column QR row: a fixed drawable (1), a QR code of the same
     * URL (1) and the message (3). A blue rule offset by -5 and a closing line with the company
     * name follow. A DocumentException propagates to doInBackground's generic catch, ending in
     * getReviewFail.
     */
    private void getHash_key(Document document, int title) throws DocumentException {

        String urlWebHashKey = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

        Paragraph pr = new Paragraph();
        pr.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor a = new Anchor(pdf.getTextView(title).toUpperCase(), pdf.helveticaBlue_12);
        // setReference turns the title text into a link to the same URL that the QR code below
        // encodes.
        a.setReference(urlWebHashKey);
        a.setFont(pdf.helveticaBlue_12);
        pr.add(a);
        document.add(pr);

        PdfPTable qr = new PdfPTable(5);
        qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        qr.setWidthPercentage(100);

        qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        qr.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, urlWebHashKey, this.context));
        qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        document.add(qr);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        // The closing line takes the company from Config.getCompany(), not the company passed to
        // the constructor.
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }


    /**
     * Page event that draws the footer text as each page is finished; it reads only its own
     * fields.
     */
    class PdfFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The x coordinate is the middle of the text area. On A4 with iText's default 36-point
            // margins, (559 − 36) / 2 + 36 = 297.5, half of the 595-point width; y is 10 points
            // below the bottom margin, at 26.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }

    }

    /**
     * Adds two label/value pairs per row to a six-column table: year and plaque, colour and
     * distance, fuel level and model, fuel type and brand, style and transmission, then chassis
     * with either colour code or a three-column blank that keeps the sixth row complete.
     * Everything is read through order.getVehicle(), so a null vehicle, fuel type or transmission
     * throws, and doInBackground reports getReviewFail.
     */
    private void vehicleDetail(PdfPTable tableVehicle) {
        //year
        tableVehicle.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));


        //plaque
        tableVehicle.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        //Color
        tableVehicle.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

        //km/Miles
        tableVehicle.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

        //fuel quantity
        tableVehicle.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // Fuel is printed with a percent sign; for example, 75 becomes 75%.
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

        //model
        tableVehicle.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

        //fuel type
        tableVehicle.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

        //brand
        tableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

        //style
        tableVehicle.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

        //transmition
        tableVehicle.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

        //chassis
        tableVehicle.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));


        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            tableVehicle.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
            tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
        } else {
            tableVehicle.addCell(pdf.newCeldaEmpty(3));
        }
    }


    /**
     * Linear search by id that keeps scanning after a match, so with duplicate ids the last match
     * wins. A null list or no match returns a new, empty Service rather than null.
     */
    public Service getService(ArrayList<Service> serviceItems, int idService) {
        Service serviceRequest = new Service();
        if (serviceItems != null) {
            for (Service service_ext : serviceItems) {
                if (service_ext.getId() == idService) {
                    serviceRequest = service_ext;
                }
            }
        }
        return serviceRequest;
    }


    /**
     * Outcome callbacks, called from the worker thread inside doInBackground. Permission denied is
     * called when the output file cannot be opened, success is called with the same order after
     * the document closes, and failure is called for any other exception.
     */
    public interface OnOrdeReview {
        void getOrderListenerPermissionDenied();

        void getReviewSuccess(RepairOrder order);

        void getReviewFail();
    }
}
