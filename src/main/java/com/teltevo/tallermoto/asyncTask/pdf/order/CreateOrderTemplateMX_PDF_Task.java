/*
 * Builds a repair-order PDF on an AsyncTask worker thread. doInBackground opens an A4 iText
 * Document on the file FileUtility.newFile("orden.pdf") returns and adds the sections in a fixed
 * order: company header, client, vehicle, photos, part states, repairs, paint, observations,
 * notes, terms, signatures, and a link with a QR code. It then closes the document and reports
 * through GetOrderListener. The fields set in the constructor are read by doInBackground and by
 * its helpers vehicleDetail and getHash_key, and the shared PDF_HelperUtility builds the cells and
 * supplies the fonts and colors. A PdfFooter page event, registered right after open, stamps the
 * order number at the bottom of each page as it ends, and many sections are added only when their
 * data exists.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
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
 * Raw AsyncTask. doInBackground ignores its arguments and returns null, so callers learn the
 * outcome only through the listener.
 */
public class CreateOrderTemplateMX_PDF_Task extends AsyncTask {

    /**
     * Order being printed. Its vehicle, photos, assets, reparation states, signature path and hash
     * key feed the sections, and its client is cached in client at construction.
     */
    private RepairOrder order;
    private Client client;

    /**
     * Private list filled in the constructor, so adding or removing items in the caller's list
     * afterwards does not change what is printed; the item objects themselves are shared.
     */
    private ArrayList<ServiceItem> serviceItems;


    /**
     * Receives the outcome. Its methods are called from doInBackground, so they run on the worker
     * thread.
     */
    GetOrderListener listener;


    private Company company;
    /**
     * Helper created per task. The cell factories, image loaders, fonts and colors used below come
     * from it.
     */
    private PDF_HelperUtility pdf;


    /**
     * Supplies the staff signature path printed in the signature block.
     */
    private UserSignature userSignature;
    /**
     * Read once at construction. When false, repair and paint rows print the lines resource text
     * in place of amounts, while repair items with an empty price still show the pending text.
     */
    private Boolean seePrices;
    /**
     * Passed to the helper's image loaders for the logo, photos, signatures and QR code.
     */
    private Context context;

    /**
     * Precondition: order, its client and itemArrayList must be non-null, because
     * order.getClient() and addAll dereference them here. company, userSignature and the listener
     * are dereferenced only later, in doInBackground.
     */
    public CreateOrderTemplateMX_PDF_Task(RepairOrder order, Company company, ArrayList<ServiceItem> itemArrayList
            , UserSignature userSignature, GetOrderListener getOrderListener, Context context) {


        this.order = order;
        this.client = order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(itemArrayList);

        listener = getOrderListener;
        pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        // The permission is checked when the task is built, not when the PDF is generated, so a
        // permission change in between is not reflected.
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;

    }

    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14f, Font.NORMAL, BaseColor.BLUE);

    @Override
    protected Object doInBackground(Object[] objects) {
        // A4 page with iText's default margins, which the footer position in PdfFooter builds on.
        Document document = new Document(PageSize.A4);
        try {


            File file = FileUtility.newFile("orden.pdf");
            // If opening this stream throws FileNotFoundException, the first catch sends it to
            // getOrderListenerPermissionDenied, not to the failure callback.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));


            // open must come before any add, because iText rejects content added to a document
            // that is not open.
            document.open();

            // The footer text is the localized order-number string filled with the order number.
            // Registering it with the writer makes onEndPage run as each page ends, the first one
            // included.
            PdfFooter event = new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number())));
            writer.setPageEvent(event);

            /*START - HEADER*/
            //creamos la tabla principal
            PdfPTable mainTable = new PdfPTable(5);
            mainTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTable.setWidthPercentage(100);

            //Celda con logo
            PdfPCell celdaLogo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(),
                    1, pdf.BASE_TRANSPARENT, context);
            // The logo URL is the 250 logo base URL plus the company photo path. The borders give
            // this cell top, bottom and left edges only, so it joins the info cell with no line
            // between them.
            celdaLogo.setBorderWidthBottom(1f);
            celdaLogo.setBorderWidthTop(1f);
            celdaLogo.setBorderWidthLeft(1f);
            celdaLogo.setBorderWidthRight(0f);


            mainTable.addCell(celdaLogo);

            //Celda con informacion empresa
            PdfPTable tableInfoCompany = new PdfPTable(1);
            tableInfoCompany.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInfoCompany.setWidthPercentage(100);
            // Rows stack vertically in this one-column table. The cell phone, website, email and
            // slogan rows are added only when their value is non-empty, so the header's height
            // follows the company record.
            tableInfoCompany.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            //cedula jurídica
            tableInfoCompany.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() +
                    " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));

            // The second phone and its "|" separator appear only when that phone is present. For
            // example, main 2222 with no second phone gives " 2222    ", and with second 3333 it
            // gives " 2222  |  3333".
            tableInfoCompany.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", company.getSecond_phone() == null ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                tableInfoCompany.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }

            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                tableInfoCompany.addCell(pdf.newCelda8(company.getWebsite(), 1, Element.ALIGN_CENTER));
            }

            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                tableInfoCompany.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }
            tableInfoCompany.addCell(pdf.newCelda8(R.string.address_company,
                    company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                tableInfoCompany.addCell(pdf.newCeldaBold_10(R.string.our_slogan
                        , ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));
            }
            // Wraps the nested info table in a cell spanning three columns, with top and bottom
            // borders only, drawn in the helper's blue.
            PdfPCell celdaInfoCompany = new PdfPCell(tableInfoCompany);
            celdaInfoCompany.setColspan(3);
            celdaInfoCompany.setBorderWidthBottom(1f);
            celdaInfoCompany.setBorderWidthTop(1f);
            celdaInfoCompany.setBorderWidthLeft(0f);
            celdaInfoCompany.setBorderWidthRight(0f);
            celdaInfoCompany.setBorderColor(pdf.BASE_BLUE);
            celdaInfoCompany.setHorizontalAlignment(Element.ALIGN_CENTER);

            mainTable.addCell(celdaInfoCompany);

            //Celda orden de servicio
            PdfPTable tableInfoServiceOrder = new PdfPTable(1);
            tableInfoServiceOrder.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInfoServiceOrder.setWidthPercentage(100);

            // Right-aligned column: the title in upper case, the order number in red, then date
            // and 12-hour time, both formatted from created_at.
            tableInfoServiceOrder.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.service_order).toUpperCase(), Element.ALIGN_RIGHT));
            tableInfoServiceOrder.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));
            tableInfoServiceOrder.addCell(pdf.newCelda8(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT));
            tableInfoServiceOrder.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));

            PdfPCell celdaInfoServiceOrder = new PdfPCell(tableInfoServiceOrder);
            celdaInfoServiceOrder.setBorderWidthBottom(1f);
            celdaInfoServiceOrder.setBorderWidthTop(1f);
            celdaInfoServiceOrder.setBorderWidthLeft(0f);
            celdaInfoServiceOrder.setBorderWidthRight(1f);
            // Spans two columns and has a right border, closing the frame the logo cell opens on
            // the left.
            celdaInfoServiceOrder.setColspan(2);
            celdaInfoServiceOrder.setBorderColor(pdf.BASE_BLUE);
            celdaInfoServiceOrder.setHorizontalAlignment(Element.ALIGN_CENTER);

            mainTable.addCell(celdaInfoServiceOrder);
            //fin mainTable

            document.add(mainTable);

            /*END - HEADER*/

            /*START - INFORMACION CLIENTE*/

            PdfPTable mainTableClient = new PdfPTable(6);
            mainTableClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTableClient.setWidthPercentage(100);

            //START Información del cliente
            mainTableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));
            // Six columns hold two label/value pairs per row: each label spans 1 and each
            // underlined value 2. The four client pairs therefore fill exactly two rows.
            mainTableClient.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            mainTableClient.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));

            mainTableClient.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            mainTableClient.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));

            mainTableClient.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // The WhatsApp number is preferred. When it is empty or null, the phone stored on the
            // order is printed instead.
            mainTableClient.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() :
                    client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));

            mainTableClient.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            mainTableClient.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));


            // The insurance block appears only for a nonzero policy id. Its title spans all six
            // columns, and its six pairs fill three more rows.
            if (order.getVehicle().getInsurance_policy_id() != 0) {
                mainTableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
                // When the deductible flag is set, the yes-text and the number-formatted amount
                // are joined with two spaces; otherwise only the no-text prints. The demerit row
                // below follows the same rule.
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_deductible() ? String.format("%s  %s"
                                , pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) :
                        pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));

                mainTableClient.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_demerito() ? String.format("%s  %s",
                                pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) :
                        pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));
            }

            // The notice number pair takes three columns, so an empty three-column cell closes the
            // row.
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {

                mainTableClient.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                mainTableClient.addCell(pdf.newCeldaEmpty(3));
            }


            //END Información del cliente

            document.add(mainTableClient);
            /*END - INFORMACION CLIENTE*/

            /*START #1 - INFORMACION DETALLE VEHICULO*/

            PdfPTable mainTableVehicle = new PdfPTable(6);
            mainTableVehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTableVehicle.setWidthPercentage(100);

            //categoría de vehículo fija
            switch (Config.SERVICE_TYPE) {
                // Service types 1 and 3 get the car header and the rows of vehicleDetail. Types 5
                // and 6 get the motorcycle header with the same rows. Types 2 and 4 get a shorter
                // brand/model/style/color list, and any other value adds no vehicle rows.
                case 1:
                case 3:

                    mainTableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(mainTableVehicle);
                    break;

                case 2:
                case 4:

                    mainTableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                    // Four label/value pairs, twelve cells, fill two rows of the six-column table.
                    mainTableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    mainTableVehicle.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

                    mainTableVehicle.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

                    // With module 3 enabled, the color code text is printed. Otherwise the
                    // helper's color cell, built from the vehicle color, spans the two value
                    // columns.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        mainTableVehicle.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        mainTableVehicle.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        mainTableVehicle.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }

                    break;

                case 5:
                case 6:

                    mainTableVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(mainTableVehicle);

                    break;

            }


            document.add(mainTableVehicle);

            /*END - #1 INFORMACION DETALLE VEHICULO*/

            document.add(new Paragraph(" "));//Espacio en blanco


            /*START - INFORMACION FOTOS*/

            PdfPTable mainTablePhotos = new PdfPTable(2);
            mainTablePhotos.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTablePhotos.setWidthPercentage(100);

            //Información de fotos
            int cantFotos = 0;
            // Counts only enabled photos that have a URL. A photo whose image fails to load still
            // takes its slot as an empty cell, so the count stays in step with the cells added.
            for (Photo photo : order.getPhotos()) {
                if (photo.is_enable() && !Utility.IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                    try {
                        mainTablePhotos.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));

                    } catch (Exception e) {
                        mainTablePhotos.addCell(pdf.newCeldaEmpty(1));
                    }
                    cantFotos++;
                }
            }
            //si la cantida de fotos es impar agregamos una celda vacia para que se vean bien las imagenes

            if ((cantFotos % 2) != 0) {
                // Padding an odd count completes the last two-column row; for example, three
                // photos give four cells, two full rows. iText leaves out a final row whose cells
                // are not all filled, so without this the last photo would not appear.
                mainTablePhotos.addCell(pdf.newCeldaEmpty(1));
            }
            document.add(mainTablePhotos);
            document.add(new Paragraph(" "));//Espacio en blanco

            /*END - INFORMACION FOTOS*/

            /*START - #2  ESTADO DE PARTES y RUEDAS*/
            switch (Config.SERVICE_TYPE) {

                // Only a default branch exists, so this section is evaluated for every service
                // type.
                default:

                    //TABLA PARA MOSTRAR LOS ESTADOS DE PARTES Y RUEDAS
                    if (order.is_assets_enable() && order.getAssets().size() > 0) {
                        // Forty narrow columns lay out the legend. The header spans 40, each of
                        // the three icon/label pairs takes 1 + 8 = 9, and 13 empty columns finish
                        // the row (3 × 9 + 13 = 40).
                        PdfPTable mainTableStatePartsAndWheels = new PdfPTable(40);
                        mainTableStatePartsAndWheels.setHorizontalAlignment(Element.ALIGN_LEFT);
                        mainTableStatePartsAndWheels.setWidthPercentage(100);

                        mainTableStatePartsAndWheels.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_motorcycle, "", 40, Element.ALIGN_LEFT));

                        mainTableStatePartsAndWheels.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                        mainTableStatePartsAndWheels.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));

                        mainTableStatePartsAndWheels.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                        mainTableStatePartsAndWheels.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));

                        mainTableStatePartsAndWheels.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                        mainTableStatePartsAndWheels.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));

                        mainTableStatePartsAndWheels.addCell(pdf.newCeldaEmpty(13));

                        document.add(mainTableStatePartsAndWheels);
                        // A thin blue full-width rule separates the legend from the asset cells.
                        LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0);
                        document.add(line);
                        document.add(new Paragraph(" "));


                        //TABLA PARA MOSTRAR LOS DETALLES DE LAS PARTES Y RUEDAS
                        PdfPTable mainTableDetailsPartsAndWheels = new PdfPTable(3);
                        mainTableDetailsPartsAndWheels.setHorizontalAlignment(Element.ALIGN_LEFT);
                        mainTableDetailsPartsAndWheels.setWidthPercentage(100);

                        //corre la lista de partes y ruedas

                        for (VehicleAsset asset : order.getAssets()) {
                            // One cell per asset, three per row.
                            mainTableDetailsPartsAndWheels.addCell(pdf.loadVehicleAsset(asset, Element.ALIGN_BASELINE));
                        }


                        int cantAssets = order.getAssets().size();
                        // Pads up to the next multiple of three. With 7 assets the loop adds cells
                        // at i = 7 and 8, giving 9; with 6 assets it adds none.
                        for (int i = cantAssets; i % 3 != 0; i++) {
                            mainTableDetailsPartsAndWheels.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                        }
                        document.add(mainTableDetailsPartsAndWheels);

                        document.add(new Paragraph(" "));
                    }
                    break;
            }


            /*END - #2 ESTADO DE PARTES y RUEDAS*/

            /*START - #3 REPARACIÓN DEL VEHÍCULOS*/

            int cantServiceRepair = 0;
            // The repair section appears only if some item is a repair with service type id 1, 3
            // or 4. The same test picks the rows printed below.
            for (ServiceItem serviceItem : serviceItems) {
                if (serviceItem.is_repair() &&
                        (serviceItem.getService_type_id() == 1 ||
                                serviceItem.getService_type_id() == 3 ||
                                serviceItem.getService_type_id() == 4)) {
                    if (serviceItem.is_repair()) {
                        cantServiceRepair++;

                    }
                }
            }
            if (cantServiceRepair != 0) {
                // Four columns: each name spans 3 and its price 1, matching the three-column title
                // and the one-column total label of the header.
                PdfPTable mainTableRepairVehicle = new PdfPTable(4);
                mainTableRepairVehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
                mainTableRepairVehicle.setWidthPercentage(100);


                mainTableRepairVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.repair_vehicle, "", 3, Element.ALIGN_LEFT));
                mainTableRepairVehicle.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.total, "", 1, Element.ALIGN_RIGHT));


                //agrega los servicios y los precios
                for (ServiceItem serviceItem : serviceItems) {
                    if (serviceItem.is_repair() &&
                            (serviceItem.getService_type_id() == 1 ||
                                    serviceItem.getService_type_id() == 3 ||
                                    serviceItem.getService_type_id() == 4)) {
                        mainTableRepairVehicle.addCell(pdf.newCelda8(serviceItem.getName(), 3, Element.ALIGN_LEFT));
                        // The price text is chosen in order. An empty or null price prints the
                        // pending text; otherwise seePrices selects either the currency format
                        // with the order's symbol or the lines text.
                        mainTableRepairVehicle.addCell(pdf.newCelda8(Utility.IS_EMPTY_OR_NULL(serviceItem.getPrice()) ? pdf.getTextView(R.string.pending, "") :
                                seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(serviceItem.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines), 1, Element.ALIGN_RIGHT));
                    }
                }

                document.add(mainTableRepairVehicle);

            }

            /*END - #3 REPARACIÓN DEL VEHÍCULO*/


            if (GlobalContext.getInstance().getCompany().isModule(2)) {

                /*START - #4 PINTURA DEL VEHÍCULO*/
                //contamos la cantidad de servicios de pintura
                int cantPaintService = 0;
                // Counts items with service type id 2 to decide whether the paint block is printed
                // at all.
                for (ServiceItem serviceItem : serviceItems) {
                    if (serviceItem.getService_type_id() == 2) {
                        //agregar la cantidad de servicios
                        cantPaintService++;
                    }
                }
                //si la cantidad de servicio es diferente de cero creamos el proceso de enderezado y pintura
                if (cantPaintService != 0) {

                    document.add(new Paragraph(" "));//Espacio en blanco

                    // A rule between blank paragraphs sets the paint block apart from the repair
                    // list above.
                    LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
                    document.add(line);
                    document.add(new Paragraph(" "));


                    // Twenty columns per row. With N reparation states on the order, the name
                    // spans 16 − N and the price 4, leaving N columns for the state cell, which is
                    // passed N. With N = 5 that is 11 + 5 + 4 = 20.
                    PdfPTable mainTableServiceOptionalPaint = new PdfPTable(20);
                    mainTableServiceOptionalPaint.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mainTableServiceOptionalPaint.setWidthPercentage(100);

                    for (ServiceItem serviceItem : serviceItems) {
                        if (serviceItem.getService_type_id() == 2) {

                            // Type-2 items without reparation data are counted above but get no
                            // row here, so the block can print with its headers only.
                            if (serviceItem.getReparation() != null) {
                                mainTableServiceOptionalPaint.addCell(pdf.newCeldaBorder_10(
                                        serviceItem.getName(), (16 - order.getService_reparation_state().size())));

                                mainTableServiceOptionalPaint.addCell(pdf.newCeldaPaintItemOrder(
                                        order.getService_reparation_state(), serviceItem.getReparation(), order.getService_reparation_state().size()));

                                // Paint prices show the currency amount or the lines text. Unlike
                                // repair rows, an empty price gets no pending text here.
                                mainTableServiceOptionalPaint.addCell(pdf.newCeldaBorder_10(seePrices ?
                                        PatternFormatUtility.CURRENCY_FORMAT_POS(serviceItem.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines), 4));
                            }

                        }
                    }

                    // Built after the item rows but added before them. The order is description,
                    // then the state header row, then the items, so the headers print above the
                    // rows they label.
                    PdfPTable mainTableDescriptionPaint = new PdfPTable(1);
                    mainTableDescriptionPaint.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mainTableDescriptionPaint.setWidthPercentage(100);

                    mainTableDescriptionPaint.addCell(pdf.newCeldaBorder_10(
                            pdf.getTextView(R.string.description_of_workforce), 1));

                    PdfPTable mainTableReparationState = new PdfPTable(20);
                    mainTableReparationState.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mainTableReparationState.setWidthPercentage(100);

                    // The header row mirrors the item rows: the title spans 16 − N, the state
                    // header cell is passed N, and the total label takes 4.
                    mainTableReparationState.addCell(pdf.newCeldaBotton(R.string.straightening_painting, (16 - order.getService_reparation_state().size())
                            , pdf.helvetica_10));

                    mainTableReparationState.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state()
                            , order.getService_reparation_state().size()));

                    mainTableReparationState.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10));


                    document.add(mainTableDescriptionPaint);
                    document.add(mainTableReparationState);
                    document.add(mainTableServiceOptionalPaint);

                    document.add(new Paragraph(" "));//Espacio en blanco

                }


                /*END - #4 PINTURA DEL VEHÍCULO*/
            }

            /*START - #5 ENDEREZADO Y PINTURA */
            PdfPTable mainTableStraighteningAndPainting = new PdfPTable(1);
            mainTableStraighteningAndPainting.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTableStraighteningAndPainting.setWidthPercentage(100);

            // Any failure while loading the straightening/painting image is swallowed. The table
            // then has no cells, and generation continues.
            try {
                if (!Utility.IS_EMPTY_OR_NULL(order.getStraightening_painting_url())) {
                    String urlPhoto = order.getStraightening_painting_url();
                    mainTableStraighteningAndPainting.addCell(pdf.newCeldaImage(urlPhoto, context));
                }

            } catch (Exception e) {
            }

            document.add(mainTableStraighteningAndPainting);

            /*END #5 ENDEREZADO Y PINTURA */

            /*START #6 OBSERVACIONES */

            if (serviceItems != null) {
                if (serviceItems.size() > 0) {
                    // Two observations per row. The table is added only when at least one item is
                    // an observation, and an odd count gets one empty cell; for example, three
                    // observations give four cells.
                    PdfPTable mainTableOfObservations = new PdfPTable(2);
                    mainTableOfObservations.setHorizontalAlignment(Element.ALIGN_LEFT);
                    mainTableOfObservations.setWidthPercentage(100);
                    mainTableOfObservations.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, Element.ALIGN_LEFT));

                    int cantObservations = 0;
                    for (ServiceItem serviceItem : serviceItems) {
                        if (serviceItem.is_observation()) {
                            mainTableOfObservations.addCell(pdf.newCelda8(serviceItem.getName(), 1, Element.ALIGN_LEFT));
                            cantObservations++;
                        }
                    }

                    if ((cantObservations % 2) != 0) {
                        mainTableOfObservations.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                    }

                    if (cantObservations != 0) {
                        document.add(mainTableOfObservations);
                    }

                }

            }

            document.add(new Paragraph(" "));//Espacio en blanco

            /*END #6 OBSERVACIONES */

            /*START #7 DAÑOS O ABOLLADURAS / PERTENENCIAS */


            if (!Utility.IS_EMPTY_OR_NULL(order.getDamages())) {
                PdfPTable mainTableDamages = new PdfPTable(1);
                mainTableDamages.setHorizontalAlignment(Element.ALIGN_LEFT);
                mainTableDamages.setWidthPercentage(100);
                // The damages text goes under its label after a line break, in a bordered cell.
                // The client-notes block below uses the same layout.
                mainTableDamages.addCell(pdf.newCeldaBorder_8(R.string.prompt_reception_of_observations,
                        "\n" + order.getDamages()));

                document.add(mainTableDamages);
            }

            if (!Utility.IS_EMPTY_OR_NULL(order.getMessage())) {
                PdfPTable mainTableMessage = new PdfPTable(1);
                mainTableMessage.setHorizontalAlignment(Element.ALIGN_LEFT);
                mainTableMessage.setWidthPercentage(100);
                mainTableMessage.addCell(pdf.newCeldaBorder_8(R.string.client_notes,
                        "\n" + order.getMessage()));
                document.add(mainTableMessage);
            }


            /*END #7 DAÑOS O ABOLLADURAS / PERTENENCIAS */


            /*START #8 TERMÍNOS Y CONDICIONES */

            if (company.getTerms_conditions() != null) {

                // The terms start on a fresh page, and each term gets its own one-column table.
                document.newPage();

                for (TermsConditions term : company.getTerms_conditions()) {
                    PdfPTable conditionsTable = new PdfPTable(1);
                    conditionsTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                    conditionsTable.setWidthPercentage(100);

                    // The title row is shown only when a title is present. The same check later
                    // adds a trailing empty cell as spacing.
                    if (!Utility.IS_EMPTY_OR_NULL(term.getTerms_title())) {
                        conditionsTable.addCell(pdf.newCeldaBold_10(term.getTerms_title(), Element.ALIGN_CENTER));
                    }

                    if (!Utility.IS_EMPTY_OR_NULL(term.getDescription())) {
                        // Fifteen trailing spaces let the scanner below read seven or eight
                        // characters ahead with substring without running past the end. The outer
                        // loop stops 15 characters short, so the padding itself is never copied
                        // into a cell.
                        String tok = term.getDescription() + "               ";
                        // A null address, civil status or identification is left blank. A null name
                        // throws here, and the outer catch then reports failure instead of producing
                        // a document.
                        String newDocument = tok.replace("<name>", client.getName().toUpperCase());
                        newDocument = newDocument.replace("<address>", client.getAddress() == null ? "" : client.getAddress().toUpperCase());
                        newDocument = newDocument.replace("<civil_status>", client.getCivil_status() == null ? "" : client.getCivil_status().toUpperCase());
                        newDocument = newDocument.replace("<id>", client.getIdentification() == null ? "" : client.getIdentification());
                        // The day, month and year placeholders are each formatted from the order's
                        // created_at.
                        newDocument = newDocument.replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()));
                        newDocument = newDocument.replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()));
                        newDocument = newDocument.replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                        String bodyCell = "";
                        String title = "";
                        // Splits the text into cells. Text between line breaks becomes one
                        // justified cell, and each <title>…</title> span becomes a bold centered
                        // cell, after the body read so far (possibly empty) is flushed.
                        for (int i = 0; i < newDocument.length() - 15; i++) {
                            String letter = newDocument.substring(i, i + 1);
                            String letterForEnter = newDocument.substring(i, i + 7);
                            // Example with "A<title>B</title>C": A is at index 0, the opening tag
                            // at 1 to 7, B at 8, and the closing tag at 9 to 16. At i = 1 the
                            // inner loop collects B and finds the closing tag at l = 9. It then
                            // emits body "A" and title "B" and sets i = 16, so the outer i++
                            // resumes at C (17).
                            if (letterForEnter.equals("<title>")) {
                                for (int l = i + 7; l < newDocument.length() - 7; l++) {
                                    // The bound l < length − 7 keeps l + 8 within the string.
                                    String tt = newDocument.substring(l, l + 8);
                                    if (tt.equals("</title>")) {
                                        conditionsTable.addCell(pdf.newCelda8(bodyCell, 1, Element.ALIGN_JUSTIFIED));
                                        conditionsTable.addCell(pdf.newCeldaBold_10(title, Element.ALIGN_CENTER));
                                        bodyCell = "";
                                        title = "";
                                        // l + 7 is the closing tag's '>', so the outer loop's
                                        // increment lands on the first character after the tag.
                                        i = l + 7;
                                        break;
                                    } else {
                                        letter = newDocument.substring(l, l + 1);
                                        title += letter;
                                    }
                                }

                            } else if (letter.equals("\n")) {
                                // A newline flushes the current body with its newlines stripped,
                                // then starts the next body with that newline. That newline is
                                // stripped in turn when the body is flushed here, but the final
                                // flush after the loop keeps it.
                                conditionsTable.addCell(pdf.newCelda8(bodyCell.replace("\n", ""), 1, Element.ALIGN_JUSTIFIED));
                                bodyCell = "";
                                bodyCell += letter;

                            } else {
                                bodyCell += letter;
                            }
                        }
                        // Flushes whatever follows the last newline or title.
                        conditionsTable.addCell(pdf.newCelda8(bodyCell, 1, Element.ALIGN_JUSTIFIED));

                    }
                    if (!Utility.IS_EMPTY_OR_NULL(term.getTerms_title())) {
                        // The trailing empty cell adds space under titled terms; untitled terms
                        // run straight into the next table.
                        conditionsTable.addCell(pdf.newCeldaEmpty(1));
                    }
                    document.add(conditionsTable);

                }

            }

            /*END #8 TERMÍNOS Y CONDICIONES */

            /*START - #FIRMAS */

            try {


                // Three columns: client signature, gap, staff signature, then a second row with
                // their labels.
                PdfPTable mainTableFirm = new PdfPTable(3);
                mainTableFirm.setHorizontalAlignment(Element.ALIGN_LEFT);
                mainTableFirm.setWidthPercentage(100);

                // The client signature path is rewritten to its 200 variant by inserting "200/"
                // after "signature/". The staff signature uses the 200 base URL. Any exception in
                // this block, such as a null path, drops the whole signature block, because the
                // table is added only after every cell is built.
                String signature = order.getClient_signature_photo().trim().replace("signature/", "signature/200/");
                mainTableFirm.addCell(pdf.newCeldaImage(signature.trim(), context));

                // The empty middle cell keeps the two signatures apart in the outer columns.
                mainTableFirm.addCell(pdf.newCeldaEmpty(1));
                mainTableFirm.addCell(pdf.newCeldaImage(ApiConstant.URL_GET_SIGNATURE_200 +
                        userSignature.getPath_signature().trim(), context));

                mainTableFirm.addCell(pdf.newCelda8(R.string.firm, 1, Element.ALIGN_CENTER));
                mainTableFirm.addCell(pdf.newCeldaEmpty(1));
                mainTableFirm.addCell(pdf.newCelda8(R.string.pdf_user_signature, 1, Element.ALIGN_CENTER));

                document.add(mainTableFirm);

                LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
                document.add(line);
            } catch (Exception e) {
            }
            /*END - #FIRMAS */


            document.add(new Paragraph(" "));//Espacio en blanco

            /*START FOOTER*/

            Paragraph footer1 = new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(),
                    pdf.helvetica_6);
            // Trade number of the company held by GlobalContext, in the 6-point font.
            document.add(footer1);


            // The link text is chosen by service type, with the same grouping as the vehicle
            // header. Any other value adds no link, QR code or closing message.
            switch (Config.SERVICE_TYPE) {
                case 2:
                case 4: {
                    getHash_key(document, R.string.check_status_bike_online);
                    break;
                }
                case 5:
                case 6: {
                    getHash_key(document, R.string.check_status_motorcycle_online);
                    break;
                }
                case 1:
                case 3: {
                    getHash_key(document, R.string.check_status_vehicle_online);
                    break;
                }
            }

            // Closing finishes the file before the success callback, so the PDF is complete when
            // the listener is told.
            document.close();
            listener.getOrderListener(order);


        } catch (FileNotFoundException fileEx) {
            fileEx.printStackTrace();
            // Reported as a permission problem because the output file could not be opened.
            listener.getOrderListenerPermissionDenied();

        } catch (Exception e) {
            // Releases the file before reporting; close() also throws when no page was written.
            try { document.close(); } catch (Exception ignored) { }
            // Every other exception lands here, so a single missing value in any section aborts
            // the whole document and reports failure.
            listener.getOrderListenerFail();
            e.printStackTrace();
        }

        // The result is always null; the outcome goes only through the listener.
        return null;
    }

    /**
     * Adds the closing block: an upper-case link to the client diagnostic URL built from the
     * order's hash key, and a five-column row holding the app QR image (1 column), a QR code
     * encoding the same URL (1 column) and the explanatory message (3 columns). It then adds a
     * blue rule and the footer message, which is filled with the name of the company from Config.
     * DocumentException propagates to doInBackground, whose general catch reports failure.
     */
    private void getHash_key(Document document, int mensaje) throws DocumentException {

        String path = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph phrase = new Paragraph();
        // An empty phrase is added first; the anchor then carries the visible text in the blue
        // font.
        phrase.add(new Phrase("", pdf.helveticaBlue_12));


        Anchor anchor = new Anchor(pdf.getTextView(mensaje).toUpperCase(), pdf.helveticaBlue_12);
        // setReference turns the text into a clickable link to the URL inside the PDF.
        anchor.setReference(path);
        anchor.setFont(pdf.helveticaBlue_12);

        phrase.add(anchor);

        document.add(phrase);



        PdfPTable mainTableHashKey = new PdfPTable(5);
        mainTableHashKey.setHorizontalAlignment(Element.ALIGN_LEFT);
        mainTableHashKey.setWidthPercentage(100);

        mainTableHashKey.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        // The generated QR encodes the same URL as the link, so scanning the code and clicking the
        // text lead to the same address.
        mainTableHashKey.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, path,context));

        //qr code
        mainTableHashKey.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));

        document.add(mainTableHashKey);


        LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
        document.add(line);

        // The footer resource is used as a format string whose placeholder receives the company
        // name.
        Paragraph footer2 = new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer),
                Config.getCompany().getName()),
                pdf.helvetica_8);
        document.add(footer2);

    }


    /**
     * Page event holding one footer string, fixed at construction and drawn in a 7-point italic
     * font.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x is the middle of the content area. With A4 width 595 and iText's default 36-point
            // margins, right() − left() = 559 − 36 = 523, so x = 261.5 + 36 = 297.5, the page
            // center. y sits 10 points below the bottom margin (36 − 10 = 26).
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);

        }
    }

    //DATA VEHICLE
    private void vehicleDetail(PdfPTable mainTableVehicle) {
        // Fills the six-column vehicle table. Year and plaque make the first row, and each branch
        // then pads with empty cells so its last row is complete.
        mainTableVehicle.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        mainTableVehicle.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

        mainTableVehicle.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        // Car-wash orders print only brand, model and style: three pairs (9 cells) plus 3 empty
        // cells, two full rows.
        if (order.is_carwash()) {

            mainTableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCeldaEmpty(3));
        } else {

            // Nine label/value pairs make 27 cells, and the 3 empty cells bring the total to 30,
            // five full rows. The module-3 color-code pair plus 3 empty cells, or 6 empty cells
            // without it, adds one more full row either way.
            mainTableVehicle.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

            // The label follows the order's miles flag, but the value is the same kilometers field
            // either way, number-formatted.
            mainTableVehicle.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
            // Fuel prints as the raw value with a percent sign; for example, 75 gives "75%".
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
            // Precondition: the vehicle must have a fuel type and a transmission. Otherwise the
            // exception reaches the general catch in doInBackground and the fail callback runs.
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
            mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));

            mainTableVehicle.addCell(pdf.newCeldaEmpty(3));
            if (GlobalContext.getInstance().getCompany().isModule(3)) {
                mainTableVehicle.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                mainTableVehicle.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                mainTableVehicle.addCell(pdf.newCeldaEmpty(3));
            } else {
                mainTableVehicle.addCell(pdf.newCeldaEmpty(6));
            }


        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Outcome callbacks, invoked from doInBackground on the worker thread. Success receives the
     * order after the file is closed, fail follows any exception other than FileNotFoundException,
     * and permission-denied follows a FileNotFoundException from opening the output file.
     */
    public interface GetOrderListener {

        void getOrderListener(RepairOrder order);

        void getOrderListenerFail();

        void getOrderListenerPermissionDenied();
    }
}
