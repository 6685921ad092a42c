/*
 * Renders a repair order to an A4 PDF file named orden.pdf on a background thread with iText, then
 * reports one of three outcomes through GetOrderListener. The constructor captures the order, its
 * client, the company, a private copy of the service items and the user signature. doInBackground
 * then adds the sections top to bottom: company and order header, client and insurance data,
 * vehicle details chosen by Config.SERVICE_TYPE, photos, condition assets, repair and paint work,
 * observations, notes, terms with filled placeholders, signatures and an optional QR tracking
 * block. Cells, fonts, colours and strings come from PDF_HelperUtility, and a PdfFooter page event
 * stamps the order number on every page as it ends. Most grids pad short rows with empty cells so
 * that each row is complete.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.Photo;
import com.teltevo.tallermoto.model.Vehicle.VehicleAsset;
import com.teltevo.tallermoto.model.client.Client;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.company.TermsConditions;
import com.teltevo.tallermoto.model.company.UserSignature;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.service.ServiceItem;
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

/**
 * Raw AsyncTask: the params passed to execute are ignored and the result is always null. Every
 * outcome goes through the listener, which is called from doInBackground and so runs on the worker
 * thread, not the UI thread.
 */
public class CreateOrderTemplateDefaul_PDF_Task extends AsyncTask {

    /**
     * Nearly every section reads this order and its vehicle; a null vehicle throws on the header's
     * plaque lookup and the run ends in the failure callback.
     */
    private RepairOrder order;
    /**
     * Supplies the logo path, contact data, legend and terms. The trade number and module flags
     * are read from GlobalContext's company, not from this field.
     */
    private Company company;
    private ArrayList<ServiceItem> serviceItems;
    /**
     * Read once from the order in the constructor; used for the client block and for the terms
     * placeholders.
     */
    private Client client;
    /**
     * Builds every styled cell, image cell and string resource used below.
     */
    private PDF_HelperUtility pdf;
    private Boolean seePrices;
    /**
     * Passed to every call that loads a remote image (logo, photos, signatures) and to QR
     * generation.
     */
    private Context context;

    /**
     * Provides the path for the right-hand signature; a null object or a null path throws inside
     * the signature block, which then leaves the whole block out.
     */
    private UserSignature userSignature;

    /**
     * Receives one of three callbacks: success after the file is closed, permission denied when
     * the output stream cannot be opened, or failure for any other exception.
     */
    GetOrderListener listener;


    public interface GetOrderListener {
        /**
         * Called after document.close() with the order given to the constructor, so the file on
         * disk is complete when this runs.
         */
        void getOrderListener(RepairOrder order);

        /**
         * Called when any exception other than FileNotFoundException escapes the build, after a
         * best-effort close of the document.
         */
        void getOrderListenerFail();

        /**
         * Called when creating the output stream throws FileNotFoundException, which is reported
         * as a permission problem.
         */
        void getOrderListenerPermissionDenied();

    }

    /**
     * order must be non-null because its client is read here, and serviceItems must be non-null
     * because addAll copies from it. Because of that copy, later changes to the caller's list do
     * not change the rendered rows.
     */
    public CreateOrderTemplateDefaul_PDF_Task(RepairOrder order, Company company, ArrayList<ServiceItem> serviceItems,
                                              UserSignature userSignature, GetOrderListener listener, Context context) {
        super();

        this.order = order;
        this.client = order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<ServiceItem>();
        this.serviceItems.addAll(serviceItems);
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;

    }


    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds the whole PDF in one pass. The order of the document.add calls is the order on the
     * page, which is why some tables built earlier are added later.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Created outside the try so that the generic catch can still close it. The default iText
        // margins are 36 points on each side.
        Document document = new Document(PageSize.A4);
        try {

            // Every run asks FileUtility for the same file name.
            File file = FileUtility.newFile("orden.pdf");

            // A FileNotFoundException from this stream skips everything below and lands in the
            // dedicated catch.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // The footer holds the formatted order number. It is attached before any content is
            // added, so onEndPage stamps it on each page that ends, including the last one, which
            // ends in document.close().
            String order_number = pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()));
            writer.setPageEvent(new PdfFooter(order_number));

            // Header band. The logo cell has no right border, the company cell no side borders and
            // the order cell no left border, so with top and bottom borders on all three they read
            // as one framed box.
            PdfPTable table = new PdfPTable(5);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);

            //---------------------------------------------------------------------------addCell(logo)
            PdfPCell imageCell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            imageCell.setBorderWidthBottom(1);
            imageCell.setBorderWidthTop(1);
            imageCell.setBorderWidthLeft(1);
            imageCell.setBorderWidthRight(0);
            table.addCell(imageCell);

            //--------------------------------------------------------------------------addCell(company)
            PdfPTable tableCompany = new PdfPTable(1);
            // A nested one-column table stacked inside the header. The optional lines (cell phone,
            // website, email, legend) are added only when non-empty, so no blank lines appear.
            tableCompany.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableCompany.setWidthPercentage(100);
            tableCompany.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));

            tableCompany.addCell(pdf.newCelda8((GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical()), 1, Element.ALIGN_CENTER));

            // For example, main "2222" and second "3333" give " 2222  |  3333". With no second
            // phone the separator is dropped and only trailing spaces remain. The separator tests
            // empty-or-null while the value tests only null, so an empty second phone also yields
            // blanks.
            String phones = String.format(" %s  %s  %s", company.getMain_phone(),
                    (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())) ? "" : "|",
                    company.getSecond_phone() == null ? "" : company.getSecond_phone()
            );
            tableCompany.addCell(pdf.newCelda8(R.string.company_phone, phones, Element.ALIGN_CENTER));


            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                tableCompany.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }


            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                tableCompany.addCell(pdf.newCelda8(R.string.company_web,
                        company.getWebsite(), 1, Element.ALIGN_CENTER));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                tableCompany.addCell(pdf.newCelda8(R.string.company_email,
                        ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }

            tableCompany.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                String text = ": " + company.getInvoice_legend();
                tableCompany.addCell(pdf.newCeldaBold_10(R.string.our_slogan,
                        text,
                        1, Element.ALIGN_CENTER));
            }

            // Wrapping the nested table in a cell lets it span several header columns and take the
            // blue border.
            PdfPCell companyCell = new PdfPCell(tableCompany);
            companyCell.setColspan(3);
            companyCell.setBorderWidthBottom(1);
            companyCell.setBorderWidthTop(1);
            companyCell.setBorderWidthLeft(0);
            companyCell.setBorderWidthRight(0);
            companyCell.setBorderColor(pdf.BASE_BLUE);
            companyCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(companyCell);


            //----------------------------------------------------------------------------addCell(type_service table)
            PdfPTable table1 = new PdfPTable(1);
            // Right-aligned order block: plaque and order number in red bold, then the creation
            // date and its 12-hour time, both formatted from order.getCreated_at().
            table1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.setWidthPercentage(100);

            table1.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.diagnosis_motorcycle).toUpperCase(), Element.ALIGN_RIGHT));
            table1.addCell(pdf.newCeldaRedBol_10(R.string.plaque_vehicle,
                    order.getVehicle().getPlaque(), 1, Element.ALIGN_RIGHT));


            table1.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order).toUpperCase(), Element.ALIGN_RIGHT));
            table1.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));

            table1.addCell(pdf.newCelda8(R.string.date,
                    PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT));
            table1.addCell(pdf.newCelda8(R.string.time,
                    PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));

            PdfPCell orderCell = new PdfPCell(table1);
            orderCell.setBorderWidthBottom(1);
            orderCell.setBorderWidthTop(1);
            orderCell.setBorderWidthLeft(0);
            orderCell.setBorderWidthRight(1);
            orderCell.setColspan(2);
            orderCell.setBorderColor(pdf.BASE_BLUE);
            orderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(orderCell);



            // The header is written only here; nothing is on the page before this call.
            document.add(table);

            //--------------------------------------------------------------
            PdfPTable table2 = new PdfPTable(6);
            // Six-column grid. Each field is a one-column label plus a two-column value, so two
            // fields fill a row, and section headings span all six columns.
            table2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table2.setWidthPercentage(100);

            //-------------------------------------------------------------addCelda(client_name)
            table2.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));
            // Only the label of the identification field changes. Honduras uses the juridical-id
            // label from settings, country ids 59 and 73 use the nif and nit strings, and any
            // other id uses the generic identification prompt. The value cell that follows is the
            // same in every case.
            switch (GlobalContext.getInstance().getSetting().getCountry_id()) {


                case ViewPdfActivity.COUNTRY_HONDURAS:
                    table2.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                    break;
                case 59:
                    table2.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                case 73:
                    table2.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                default:
                    table2.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }

            table2.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCelda8(R.string.exempt, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom((client.isExempt()) ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // Prefers the client's WhatsApp number and falls back to the phone stored on the order
            // when that number is empty or null.
            table2.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));


            // The insurance section appears only for a nonzero policy id. Its six label/value
            // pairs make exactly three full rows.
            if (order.getVehicle().getInsurance_policy_id() != 0) {
                table2.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));

                table2.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));

                table2.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));

                table2.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));

                table2.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));


                // When is_deductible is true this gives the yes-label, two spaces and
                // NUMBER_FORMAT of the amount; otherwise it gives only the no-label and no amount.
                String deductible = ((order.getVehicle().is_deductible() ? String.format("%s  %s",
                        pdf.getTextView(R.string.yes_true_no_false),
                        PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) :
                        pdf.getTextView(R.string.yes_false_no_true)));
                table2.addCell(pdf.newCeldaBorderBottom(deductible, 2, Element.ALIGN_LEFT));


                table2.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
                // Same yes-with-amount versus no-label rule as the deductible, applied to the
                // demerito flag and amount.
                String demerito = ((order.getVehicle().is_demerito() ? String.format("%s  %s",
                        pdf.getTextView(R.string.yes_true_no_false),
                        PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) :
                        pdf.getTextView(R.string.yes_false_no_true)));
                table2.addCell(pdf.newCeldaBorderBottom(demerito, 2, Element.ALIGN_LEFT));

            }

            // The notice number row is label, two-column value and a three-column blank. iText
            // drops an incomplete final row of a PdfPTable, so without this padding the field
            // would not print.
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {

                String data = String.format("%s:", pdf.getTextView(R.string.notice_number));

                table2.addCell(pdf.newCelda8(data, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaEmpty(3));
            }

            document.add(table2);

            PdfPTable tableVehicle = new PdfPTable(6);
            tableVehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableVehicle.setWidthPercentage(100);

            // Config.SERVICE_TYPE selects the heading and fields. 1 and 3 use the car heading and
            // 5 and 6 the motorcycle heading, both filled by vehicleDetail. 2 and 4 print only
            // brand, model, style and colour. Any other value leaves the table without cells.
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    // cars
                    tableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tableVehicle);
                    break;
                case 2:
                case 4:
                    // bike
                    tableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                    tableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    tableVehicle.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

                    tableVehicle.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));


                    // Company module 3 replaces the colour swatch with the textual colour code.
                    // Either cell spans two columns, so the second row still fills all six.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        tableVehicle.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        tableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));

                    } else {
                        tableVehicle.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        tableVehicle.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

                    }
                    break;
                case 5:
                case 6:
                    //moto
                    tableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tableVehicle);

                    break;
            }

            document.add(tableVehicle);
            document.add(new Paragraph(" "));

            // Two photos per row.
            PdfPTable tableImages = new PdfPTable(2);
            tableImages.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableImages.setWidthPercentage(100);

            // Counts every eligible photo, including those whose image failed and became an empty
            // cell, so the parity check below matches the number of cells actually added.
            int photosCount = 0;
            for (Photo photo : order.getPhotos()) {
                if (photo.is_enable() && !Utility.IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                    try {
                        // A failed image load becomes an empty cell instead of aborting the PDF.
                        tableImages.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));
                    } catch (Exception e) {
                        tableImages.addCell(pdf.newCeldaEmpty(1));
                    }

                    photosCount++;
                }
            }
            // For example, three photos add three cells, so one blank completes the second row; an
            // even count needs no blank.
            if (photosCount % 2 != 0)
                tableImages.addCell(pdf.newCeldaEmpty(1));

            document.add(tableImages);
            document.add(new Paragraph(" "));

            //------------------------------------assets
            switch (Config.SERVICE_TYPE) {
                // The condition legend and asset grid exist only for service types 5 and 6, and
                // only when assets are enabled and the list is non-empty.
                case 5:
                case 6:
                    if (order.is_assets_enable()) {
                        if (order.getAssets().size() > 0) {

                            // Forty-column legend. A full-width heading comes first, then three
                            // groups of one icon column plus eight label columns (27 columns),
                            // then a 13-column blank, for 40 in total.
                            PdfPTable tableAssets = new PdfPTable(40);
                            tableAssets.setHorizontalAlignment(Element.ALIGN_LEFT);
                            tableAssets.setWidthPercentage(100);

                            tableAssets.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_motorcycle, "", 40, Element.ALIGN_LEFT));
                            tableAssets.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                            tableAssets.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));

                            tableAssets.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                            tableAssets.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));

                            tableAssets.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                            tableAssets.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));

                            tableAssets.addCell(pdf.newCeldaEmpty(13));

                            document.add(tableAssets);
                            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));
                            document.add(new Paragraph(" "));


                            // Three assets per row.
                            PdfPTable tableAssets2 = new PdfPTable(3);
                            tableAssets2.setHorizontalAlignment(Element.ALIGN_LEFT);
                            tableAssets2.setWidthPercentage(100);

                            for (VehicleAsset asset : order.getAssets()) {
                                tableAssets2.addCell(pdf.loadVehicleAsset(asset, Element.ALIGN_BASELINE));
                            }

                            // Pads to a multiple of three. With 7 assets, index starts at 7, cells
                            // are added at 7 and 8, and the loop stops at 9. With 6 assets the
                            // body never runs.
                            for (int index = order.getAssets().size(); index % 3 != 0; index++) {
                                tableAssets2.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                            }

                            document.add(tableAssets2);
                            document.add(new Paragraph(" "));
                        }
                    }
                    break;
            }


            // Repair rows are items with is_repair set and service type id 1, 3 or 4. This first
            // pass only decides whether the table is needed, and the row loop below repeats the
            // same test.
            int repair = 0;
            for (ServiceItem repairServiceItem : this.serviceItems) {
                if ((repairServiceItem.is_repair()) &&
                        (repairServiceItem.getService_type_id() == 1
                                || repairServiceItem.getService_type_id() == 3 ||
                                repairServiceItem.getService_type_id() == 4)) {
                    repair++;
                }
            }


            if (repair != 0) {

                // Eight columns. The header is quantity 1, description 4, mechanic 2 and duration
                // 1. Each body row is 1 + 4 + a three-column mechanic cell, which covers both the
                // mechanic and duration headings.
                PdfPTable tableServiceItem = new PdfPTable(8);
                tableServiceItem.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableServiceItem.setWidthPercentage(100);

                tableServiceItem.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.quantity, "", 1, Element.ALIGN_LEFT));
                tableServiceItem.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.description, "", 4, Element.ALIGN_LEFT));
                tableServiceItem.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.mechanic, "", 2, Element.ALIGN_LEFT));
                tableServiceItem.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.duration, "", 1, Element.ALIGN_LEFT));


                BaseColor backgroundRow = pdf.BASE_WHITE;
                int count = 0;
                for (ServiceItem serviceItem : this.serviceItems) {
                    if ((serviceItem.is_repair())
                            && (serviceItem.getService_type_id() == 1
                            || serviceItem.getService_type_id() == 3 ||
                            serviceItem.getService_type_id() == 4)) {
                        count++;

                        // count is incremented before this test, so the first row is white, the
                        // second light gray, and so on alternately.
                        if (count % 2 == 0)
                            backgroundRow = pdf.BASE_GRAY_LIGHT;
                        else
                            backgroundRow = pdf.BASE_WHITE;


                        tableServiceItem.addCell(pdf.newCelda8(
                                PatternFormatUtility.NUMBER_FORMAT(serviceItem.getQuantity()),
                                1, Element.ALIGN_LEFT, backgroundRow));
                        tableServiceItem.addCell(pdf.newCelda8(serviceItem.getName(), 4, Element.ALIGN_LEFT, backgroundRow));

                        tableServiceItem.addCell(pdf.loadMechanic(serviceItem.getMechanics(), 3, backgroundRow));
                    }
                }

                document.add(tableServiceItem);

            }

            // The paint and bodywork section needs company module 2 and at least one item of
            // service type 2 with a non-null reparation.
            if (GlobalContext.getInstance().getCompany().isModule(2)) {

                int paint = 0;
                for (ServiceItem paintServiceItem : this.serviceItems) {
                    if ((paintServiceItem.getReparation() != null)
                            && (paintServiceItem.getService_type_id() == 2)) {
                        paint++;
                    }
                }

                if (paint != 0) {

                    document.add(new Paragraph(" "));
                    document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                    document.add(new Paragraph(" "));


                    // Thirty-column rows. With n the number of reparation states on the order, the
                    // name spans 24 - n, the state cells span n and the mechanic cell spans 6. For
                    // example, 4 states give 20 + 4 + 6 = 30. n must stay below 24 for the name
                    // colspan to be positive.
                    PdfPTable tableServiceItemPaint = new PdfPTable(30);
                    tableServiceItemPaint.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableServiceItemPaint.setWidthPercentage(100);

                    for (ServiceItem serviceItem : this.serviceItems) {
                        if ((serviceItem.getService_type_id() == 2)) {

                            if (serviceItem.getReparation() != null) {
                                // Each item gets the order's state list along with its own
                                // reparation, so every row lines up with the same state columns as
                                // the header.
                                tableServiceItemPaint.addCell(pdf.newCeldaBorder_8(serviceItem.getName(), 24 - order.getService_reparation_state().size()));
                                tableServiceItemPaint.addCell(pdf.newCeldaPaintItemOrder(order.getService_reparation_state(),
                                        serviceItem.getReparation(), order.getService_reparation_state().size()));
                                tableServiceItemPaint.addCell(pdf.loadMechanicBorder(serviceItem.getMechanics(), 6, pdf.BASE_WHITE));

                            }
                        }
                    }


                    // The header tables are built after the body rows but added before them, so
                    // the page shows the description heading, then the column headings, then the
                    // item rows.
                    PdfPTable tableServiceItemPaintHeader = new PdfPTable(1);
                    tableServiceItemPaintHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableServiceItemPaintHeader.setWidthPercentage(100);

                    tableServiceItemPaintHeader.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce),
                            1));


                    PdfPTable tableServiceItemPaintHeader1 = new PdfPTable(30);
                    tableServiceItemPaintHeader1.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableServiceItemPaintHeader1.setWidthPercentage(100);

                    // The header widths mirror the body: 24 - n + n + 4 + 2 = 30, with mechanic
                    // and duration together matching the body's six-column mechanic cell.
                    tableServiceItemPaintHeader1.addCell(pdf.newCeldaBotton(R.string.straightening_painting,
                            24 - this.order.getService_reparation_state().size(), pdf.helvetica_8));
                    tableServiceItemPaintHeader1.addCell(pdf.newCeldaPaintHeader(this.order.getService_reparation_state(), this.order.getService_reparation_state().size()));
                    tableServiceItemPaintHeader1.addCell(pdf.newCeldaBotton(R.string.mechanic, 4, pdf.helvetica_6));
                    tableServiceItemPaintHeader1.addCell(pdf.newCeldaBotton(R.string.duration, 2, pdf.helvetica_6));

                    document.add(tableServiceItemPaintHeader);
                    document.add(tableServiceItemPaintHeader1);
                    document.add(tableServiceItemPaint);

                    document.add(new Paragraph(" "));
                }
            }


            // Optional straightening and painting image. A load failure is swallowed and the table
            // is still added, possibly with no cells.
            PdfPTable tablePhoto = new PdfPTable(1);
            tablePhoto.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablePhoto.setWidthPercentage(100);

            try {
                if (!Utility.IS_EMPTY_OR_NULL(order.getStraightening_painting_url())) {
                    String url = order.getStraightening_painting_url();
                    tablePhoto.addCell(pdf.newCeldaImage(url, context));
                }
            } catch (Exception e) {
            }

            document.add(tablePhoto);

            // Observations are laid out two per row. The table is added only when at least one
            // item is an observation, so a list without observations shows no empty heading.
            if (serviceItems != null) {
                if (serviceItems.size() > 0) {

                    PdfPTable tableObservation = new PdfPTable(2);
                    tableObservation.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableObservation.setWidthPercentage(100);

                    tableObservation.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, Element.ALIGN_LEFT));

                    int obs = 0;

                    for (ServiceItem serviceItem : this.serviceItems) {
                        if (serviceItem.is_observation()) {
                            tableObservation.addCell(pdf.newCelda8(serviceItem.getName(), 1, Element.ALIGN_LEFT));
                            obs++;
                        }


                    }

                    // An odd count gets one blank cell so the last observation's row is complete.
                    if (obs % 2 != 0)
                        //celdas vacias
                        tableObservation.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));

                    if (obs != 0)
                        document.add(tableObservation);


                }
            }

            // Damages and client notes each get a framed one-column cell. The text is prefixed
            // with a newline so it starts on the line under the label.
            if (!Utility.IS_EMPTY_OR_NULL(order.getDamages())) {
                document.add(new Paragraph(" "));

                PdfPTable tableDamages = new PdfPTable(1);
                tableDamages.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableDamages.setWidthPercentage(100);

                String damages = "\n" + order.getDamages();
                tableDamages.addCell(pdf.newCeldaBorder_8(R.string.prompt_reception_of_observations,
                        damages));
                document.add(tableDamages);
            }


            if (!Utility.IS_EMPTY_OR_NULL(order.getMessage())) {
                document.add(new Paragraph(" "));

                PdfPTable tableClientNotes = new PdfPTable(1);
                tableClientNotes.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableClientNotes.setWidthPercentage(100);


                String message_notes = "\n" + order.getMessage();

                tableClientNotes.addCell(pdf.newCeldaBorder_8(R.string.client_notes,
                        message_notes));
                document.add(tableClientNotes);

            }



            // Any exception inside this block, such as a null client name during placeholder
            // replacement, abandons the remaining terms and is swallowed, so the PDF continues
            // without them.
            try {

                if (company.getTerms_conditions() != null)
                    for (TermsConditions termsConditions : company.getTerms_conditions()) {

                        // Each terms entry gets its own one-column table.
                        PdfPTable tableTerms = new PdfPTable(1);
                        tableTerms.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableTerms.setWidthPercentage(100);


                        if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title())) {
                            tableTerms.addCell(pdf.newCeldaBold_10(termsConditions.getTerms_title(), Element.ALIGN_CENTER));
                        }

                        if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getDescription())) {
                            String info = termsConditions.getDescription();
                            // The fifteen trailing spaces give the scanner below room to look
                            // ahead. The outer loop stops 15 characters before the end, so every
                            // original character is visited, substring(i, i + 7) and substring(i,
                            // i + 8) stay in range, and the padding is never emitted.
                            info = (info + "               ");

                            // Placeholders are filled from the client and the order date. Name,
                            // address and civil status are uppercased. A null address, civil status
                            // or identification becomes an empty string.
                            info = info.replace("<name>", client.getName().toUpperCase());
                            info = info.replace("<address>", (client.getAddress() == null) ? "" : client.getAddress().toUpperCase());
                            info = info.replace("<civil_status>", (client.getCivil_status() == null) ? "" : client.getCivil_status().toUpperCase());
                            info = info.replace("<id>", (client.getIdentification() == null) ? "" : client.getIdentification());

                            // The date placeholders come from the order's creation date, split
                            // into day, month and year by PatternFormatUtility.
                            info = info.replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()));
                            info = info.replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()));
                            info = info.replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));


                            // text_term collects body text up to the next line break or title tag;
                            // title collects the text between <title> and </title>.
                            String text_term = "";
                            String title = "";
                            for (int i = 0; i < info.length() - 15; i++) {

                                // An opening tag causes the pending body text to be emitted
                                // justified, and the tag's content bold and centred. For example,
                                // in "A<title>T</title>B" the tag is at index 1, i jumps to 8 and
                                // collects "T", the closing tag is found at 9, i becomes 16, and
                                // the outer i++ resumes at 17 with "B".
                                if (info.substring(i, i + 7).equals("<title>")) {
                                    i += 7;
                                    for (; i < info.length() - 7; i++) {
                                        if (info.substring(i, i + 8).equals("</title>")) {
                                            // Adds 7, not 8, because after the break the outer
                                            // loop's increment moves past the last character of
                                            // the closing tag.
                                            i += 7;
                                            tableTerms.addCell(pdf.newCelda8(text_term, 1, Element.ALIGN_JUSTIFIED));
                                            tableTerms.addCell(pdf.newCeldaBold_10(title, Element.ALIGN_CENTER));

                                            text_term = "";
                                            title = "";
                                            break;
                                        } else {
                                            title = title + info.charAt(i);
                                        }
                                    }
                                } else {

                                    // Each line break flushes the collected text as one justified
                                    // cell with its newlines removed. The break character is then
                                    // appended and starts the next chunk, and it is stripped when
                                    // a later break flushes that chunk.
                                    if (info.substring(i, i + 1).equals("\n")) {
                                        String text_term2 = text_term.replace("\n", "");//limpiar el line break
                                        tableTerms.addCell(pdf.newCelda8(text_term2, 1,
                                                Element.ALIGN_JUSTIFIED));
                                        text_term = "";
                                    }

                                    text_term = text_term + info.charAt(i);
                                }

                            }
                            // Flushes whatever follows the last break or title, stopping before
                            // the padding.
                            tableTerms.addCell(pdf.newCelda8(text_term, 1, Element.ALIGN_JUSTIFIED));

                        }

                        // A blank cell after a titled entry separates it from the next terms
                        // table.
                        if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title())) {
                            tableTerms.addCell(pdf.newCeldaEmpty(1));
                        }


                        document.add(tableTerms);
                    }
            } catch (Exception e) {

            }


            // The signature block is built completely before it is added. Any exception, from a
            // null client signature path, a null userSignature or an image load, therefore leaves
            // out the whole block and its separator line instead of printing part of it.
            try {

                PdfPTable tableFirmas = new PdfPTable(3);
                tableFirmas.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableFirmas.setWidthPercentage(100);

                // Rewrites the client signature path to its signature/200/ variant; for example, a
                // path ending in signature/a.png becomes signature/200/a.png. The user signature
                // uses the separate 200 base URL below.
                String client_sign_url = order.getClient_signature_photo().trim().replace("signature/", "signature/200/");
                tableFirmas.addCell(pdf.newCeldaImage(client_sign_url.trim(), context));
                tableFirmas.addCell(pdf.newCeldaEmpty(1));
                tableFirmas.addCell(pdf.newCeldaImage(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(), context));


                tableFirmas.addCell(pdf.newCelda8(R.string.firm, 1, Element.ALIGN_CENTER));
                tableFirmas.addCell(pdf.newCeldaEmpty(1));
                tableFirmas.addCell(pdf.newCelda8(R.string.pdf_user_signature, 1, Element.ALIGN_CENTER));

                document.add(tableFirmas);

                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));

            } catch (Exception e) {
                e.printStackTrace();
            }

            document.add(new Paragraph(" "));
            // The trade number comes from GlobalContext's company and is printed in the 6-point
            // font under a blank line.
            document.add(new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(),
                    pdf.helvetica_6));

            // The QR tracking block needs the show_qr_tracking permission. The service type only
            // selects the link caption, and types outside 1 to 6 get no block.
            if (PermissionUser.isPermission("show_qr_tracking")) {
                switch (Config.SERVICE_TYPE){
                    case 1:
                    case 3:
                        getHash_key(document, R.string.check_status_vehicle_online);
                        break;
                    case 2:
                    case 4:
                        getHash_key(document, R.string.check_status_bike_online);
                        break;
                    case 5:
                    case 6:
                        getHash_key(document, R.string.check_status_motorcycle_online);
                        break;
                }
            }
            // Closing writes the last page and its footer and finishes the file before the success
            // callback runs.
            document.close();
            listener.getOrderListener(order);
        } catch (FileNotFoundException e) {
            // The output file could not be opened for writing; this is reported as missing
            // permission.
            e.printStackTrace();
            listener.getOrderListenerPermissionDenied();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the file before reporting; close() also throws when no page was written.
            try { document.close(); } catch (Exception ignored) { }
            listener.getOrderListenerFail();
        }
        return null;
    }

    /**
     * Writes the tracking section. It adds a caption linked to the diagnostic URL for the order's
     * hash key, then a row of static logo, QR code of the same link and a message (1 + 1 + 3 = 5
     * columns), then a separator and a closing line with the company name. p is the caption's
     * string resource. DocumentException propagates to doInBackground and becomes the failure
     * callback.
     */
    private void getHash_key(Document document, int p) throws DocumentException {
        String link = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase("", pdf.helveticaBlue_12));

        Anchor link_dowload = new Anchor(pdf.getTextView(p).toUpperCase(), pdf.helveticaBlue_12);
        // setReference turns the caption into a clickable link in PDF viewers. The QR cell encodes
        // the same URL so the link can also be scanned from a printout.
        link_dowload.setReference(link);
        link_dowload.setFont(pdf.helveticaBlue_12);
        paragraph.add(link_dowload);

        document.add(paragraph);

        PdfPTable tableImage = new PdfPTable(5);
        tableImage.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableImage.setWidthPercentage(100);

        tableImage.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        tableImage.addCell(pdf.image_qr(
                new GenerateQR(), 1, pdf.BASE_TRANSPARENT, link, context));
        tableImage.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        document.add(tableImage);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));

        // ds_message_footer is used as a format string filled with the company name from
        // Config.getCompany(), a different source from the company field used in the header.
        document.add(new Paragraph(
                String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()),
                pdf.helvetica_8));
    }


    /**
     * Page event that draws one line of italic 7-point text below the content area when each page
     * ends. It is an inner, non-static class, so it keeps a reference to the enclosing task.
     */
    class PdfFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // x is the centre of the content area: on A4, 595 points wide with 36-point margins,
            // (559 - 36) / 2 + 36 = 297.5. y is 10 points below the bottom margin, 36 - 10 = 26.
            ColumnText.showTextAligned(
                    writer.getDirectContent(),
                    Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    ((document.right() - document.left()) / 2) + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }


    /**
     * Fills car or motorcycle details into the given six-column table, two fields per row. Carwash
     * orders get a short form of year, plaque, brand, model and style plus a three-column blank.
     * Other orders get 11 fields plus a blank, then either a colour-code field with a blank or a
     * six-column blank, so every branch ends on a full row.
     */
    private void vehicleDetail(PdfPTable table2) {

        table2.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        table2.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));


        table2.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        if (order.is_carwash()) {
            table2.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaEmpty(3));
        } else {
            table2.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

            // Only the label follows the order's unit flag; the value is the same kilometers field
            // in both cases, with no conversion.
            table2.addCell(pdf.newCelda8((order.is_miles()) ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
            // The fuel value is printed as stored with a percent sign appended, so 50 prints as
            // "50%".
            table2.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
            // The fuel and transmission lookups must be non-null; a null one throws and ends the
            // run in the failure callback.
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

            table2.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));
            table2.addCell(pdf.newCeldaEmpty(3));

            if (GlobalContext.getInstance().getCompany().isModule(3)) {
                table2.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                table2.addCell(pdf.newCeldaEmpty(3));
            } else {
                table2.addCell(pdf.newCeldaEmpty(6));
            }
        }
    }

}
