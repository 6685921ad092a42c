/*
 * Renders one repair order as an A4 PDF with iText, as either a pre-invoice or a proforma order
 * depending on the option byte, and runs this on an AsyncTask background thread. doInBackground
 * lays the document out from top to bottom: company and order header, client block, vehicle block,
 * an optional parts-condition grid, the priced item table with its totals, optional damages and
 * client notes, an optional tracking link with QR code, and a signature block. vehicleDetail and
 * getHash_key append rows to the same table or document, and PdfFooter stamps the order number on
 * each page. Global settings, preferences and permissions decide which sections appear, and the
 * outcome is reported through the OnCreateOrderProforma listener.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.OnCreateOrderProforma;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.Vehicle.VehicleAsset;
import com.teltevo.tallermoto.model.client.Client;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.company.UserSignature;
import com.teltevo.tallermoto.model.invoice.InvoiceItem;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.GenerateQR;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.PreferenceUtil;
import com.teltevo.tallermoto.utility.Utility;
import com.itextpdf.text.Anchor;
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
import java.util.Objects;

/**
 * Everything the PDF needs is captured at construction and only read afterwards. The exception is
 * the order object, which gets its two group subtotals written back during rendering.
 */
public class CreateOrderProforma_PDF_Task extends AsyncTask {
    private RepairOrder order;
    private Company company;
    private PDF_HelperUtility pdf;
    private Client client;
    private OnCreateOrderProforma listener;
    /**
     * Line items for the price table. When this is null, the whole price table and totals section
     * is skipped rather than printed empty.
     */
    private ArrayList<InvoiceItem> invoiceItem;
    /**
     * When false, every money cell prints the lines string resource instead of an amount. The
     * totals are still computed and stored on the order.
     */
    private Boolean seePrices;
    private UserSignature userSignature;
    private Context context;
    /**
     * When true, every tax cell in the item table prints the exempt label and the tax total is
     * forced to zero, whatever each item's own tax flag says.
     */
    private boolean isExonerated;
    /**
     * A value of 9 selects the pre-invoice file name and title, whose header has no order-number
     * line. Any other value produces the proforma order.
     */
    private byte option;

    public CreateOrderProforma_PDF_Task(RepairOrder order, Company company, ArrayList<InvoiceItem> invoiceItem, byte option,
                                        OnCreateOrderProforma listener, UserSignature userSignature, boolean isExonerated, Context context) {

        this.order = order;
        this.company = company;
        // A missing client is replaced by an empty Client so the client block can call getters
        // without null checks. The exemption check near the totals reads order.getClient()
        // directly, so it still sees the null.
        this.client = order.getClient() == null ? new Client() : order.getClient();
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.invoiceItem = invoiceItem;
        // The permission is sampled once here, so a permission change after construction does not
        // affect this task.
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.option = option;
        this.userSignature = userSignature;
        this.isExonerated = isExonerated;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A4 with iText's default margins. The footer position in PdfFooter is derived from these
        // margins.
        Document document = new Document(PageSize.A4);
        try {
            File mediaFile;
            // Both variants are created through FileUtility.newFile, so only the file name differs
            // between them.
            if (this.option == 9) {
                mediaFile = FileUtility.newFile("prefactura.pdf");
            } else {
                mediaFile = FileUtility.newFile("orden_proforma.pdf");
            }

            // Location to save
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(mediaFile));
            // Open to write
            document.open();
            // The page event is registered before any content is added, so onEndPage fires for
            // every page, including the first, and each page carries the order-number footer.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            // Start our pdf setting
            PdfPTable tb = new PdfPTable(5);
            tb.setHorizontalAlignment(Element.ALIGN_LEFT);
            tb.setWidthPercentage(100);

            // Grand table header and table content
            PdfPCell celdaLogo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            // Borders are set per side so the logo, company and order cells draw one frame
            // together: the left edge comes from this cell, the right edge from the order cell,
            // and all three supply top and bottom.
            celdaLogo.setBorderWidthBottom(1f);
            celdaLogo.setBorderWidthTop(1f);
            celdaLogo.setBorderWidthLeft(1f);
            celdaLogo.setBorderWidthRight(0);
            tb.addCell(celdaLogo);

            PdfPTable detallecompany = new PdfPTable(1);
            detallecompany.setHorizontalAlignment(Element.ALIGN_CENTER);
            detallecompany.setWidthPercentage(100); // Width 100%
            detallecompany.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            detallecompany.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The "|" separator and the second phone appear only when a second phone exists.
            detallecompany.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|"), (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone())), Element.ALIGN_CENTER));

            // Cell phone, website, email and slogan lines are added only when non-empty, so the
            // company column's height varies. The address line is always added.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                detallecompany.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                detallecompany.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                detallecompany.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }
            detallecompany.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                detallecompany.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));
            }

            // The company sub-table is wrapped in a cell so it can sit inside the outer header row
            // with its own border settings.
            PdfPCell detllecompanyCell = new PdfPCell(detallecompany);
            detllecompanyCell.setColspan(3); // Column number
            detllecompanyCell.setBorderWidthBottom(1f);
            detllecompanyCell.setBorderWidthTop(1f);
            detllecompanyCell.setBorderWidthLeft(0f);
            detllecompanyCell.setBorderWidthRight(0f);
            detllecompanyCell.setBorderColor(pdf.BASE_BLUE);
            detllecompanyCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            tb.addCell(detllecompanyCell);

            PdfPTable order_data = new PdfPTable(1);
            order_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            order_data.setWidthPercentage(100); // Width 100%

            //if preinvoice
            if (option == 9) {
                order_data.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.preinvoice).toUpperCase(), Element.ALIGN_RIGHT));
            } else {
                order_data.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.proforma_order).toUpperCase(), Element.ALIGN_RIGHT));
                order_data.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));
            }
            // Date and time both come from the order's creation timestamp, formatted separately.
            order_data.addCell(pdf.newCelda8(R.string.creation_date_proforma, ": " + PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), Element.ALIGN_RIGHT));
            order_data.addCell(pdf.newCelda8(R.string.time, ": " + PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), Element.ALIGN_RIGHT));

            PdfPCell detalleOrderCell = new PdfPCell(order_data);
            detalleOrderCell.setBorderWidthBottom(1f);
            detalleOrderCell.setBorderWidthTop(1f);
            detalleOrderCell.setBorderWidthLeft(0f);
            detalleOrderCell.setBorderWidthRight(1f);
            detalleOrderCell.setColspan(2); // Column number
            detalleOrderCell.setBorderColor(pdf.BASE_BLUE);
            detalleOrderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            tb.addCell(detalleOrderCell);

            // Add to document
            document.add(tb);

            //starts detail of client--------------
            PdfPTable detailClient = new PdfPTable(6);
            detailClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            detailClient.setWidthPercentage(100);

            // Title row spanning all six columns, with empty value text.
            detailClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));

            detailClient.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            detailClient.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));

            // Chooses the client identification label by configured country id. Country 73 uses
            // the nit string, the Honduras constant reuses the juridical label from the company
            // header, 59 uses the nif string, and any other id uses the generic identification
            // prompt.
            switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                case 73:
                    detailClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                case ViewPdfActivity.COUNTRY_HONDURAS:
                    detailClient.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                    break;
                case 59:
                    detailClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                default:
                    detailClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }

            detailClient.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT));

            detailClient.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            detailClient.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));

            detailClient.addCell(pdf.newCelda8(R.string.exempt, 1, Element.ALIGN_LEFT));
            detailClient.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT));


            detailClient.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            //order phone
            String cel = Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number();
            detailClient.addCell(pdf.newCeldaBorderBottom(cel, 2, Element.ALIGN_LEFT));
            detailClient.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            detailClient.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));
            document.add(detailClient);
            //ends of detail client ---------------

            PdfPTable vehicledetail = new PdfPTable(6);
            vehicledetail.setHorizontalAlignment(Element.ALIGN_LEFT);
            vehicledetail.setWidthPercentage(100);
            // fixed vehicle type
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    vehicledetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(vehicledetail);
                    break;
                case 5:
                case 6:
                    vehicledetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(vehicledetail);
                    break;
                case 2:
                case 4:
                    vehicledetail.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6,Element.ALIGN_LEFT));
                    //brand
                    vehicledetail.addCell(pdf.newCelda8(R.string.brand,1,Element.ALIGN_LEFT));
                    vehicledetail.addCell(pdf.newCeldaBorderBottom(order.getBrand(),2,Element.ALIGN_LEFT));
                    //model
                    vehicledetail.addCell(pdf.newCelda8(R.string.prompt_model,1,Element.ALIGN_LEFT));
                    vehicledetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(),2,Element.ALIGN_LEFT));
                    //style
                    vehicledetail.addCell(pdf.newCelda8(R.string.style,1,Element.ALIGN_LEFT));
                    vehicledetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
                    //color code
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        vehicledetail.addCell(pdf.newCelda8(R.string.color_code,1,Element.ALIGN_LEFT));
                        vehicledetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        // color vehicle
                        vehicledetail.addCell(pdf.newCelda8(R.string.color,1,Element.ALIGN_LEFT));
                        vehicledetail.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }
                    break;
            }
            // The optional notice-number pair is followed by a 3-column empty cell, so it fills a
            // whole 6-column row on its own.
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                vehicledetail.addCell(pdf.newCelda8(String.format("%s:",pdf.getTextView(R.string.notice_number)),1,Element.ALIGN_LEFT));
                vehicledetail.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                vehicledetail.addCell(pdf.newCeldaEmpty(3));
            }
            document.add(vehicledetail);

            // The switch has only a default branch, so this section is evaluated for every service
            // type.
            switch (Config.SERVICE_TYPE) {
                default:
                    //state of the vehicle parts
                    if (PreferenceUtil.readBooleanFromPreferences("show_parts_vehicle") && order.getAssets().size() > 0) {

                        // Forty columns give the legend fine spacing: three icon-plus-label pairs
                        // of 1+8 columns take 27, and the 13-column empty cell fills the rest of
                        // the row.
                        PdfPTable panel  = new PdfPTable(40);
                        panel.setHorizontalAlignment(Element.ALIGN_LEFT);
                        panel.setWidthPercentage(100); // Width 100%

                        panel.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_motorcycle, "", 40, Element.ALIGN_LEFT));
                        //good
                        panel.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                        panel.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));
                        //regular
                        panel.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                        panel.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));
                        //bad
                        panel.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                        panel.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));
                        //only for space
                        panel.addCell(pdf.newCeldaEmpty(13));

                        document.add(panel);
                        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0f));
                        document.add(new Paragraph(" "));

                        // Each asset becomes one cell of a 3-column grid. iText does not render an
                        // incomplete last row of a PdfPTable, so the loop below pads it.
                        PdfPTable tableParts = new PdfPTable(3);
                        tableParts.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableParts.setWidthPercentage(100);

                        for (VehicleAsset asset : order.getAssets()) {
                            tableParts.addCell(pdf.loadVehicleAsset(asset, Element.ALIGN_BASELINE));
                        }

                        // Adds blank cells until the count is a multiple of 3. With 7 assets the
                        // remainder is 1, so two blanks are added (8, then 9) and the loop stops.
                        // With 6 assets, no blank is added.
                        int list_size = order.getAssets().size();
                        int remainder = list_size % 3;
                        while (remainder != 0) {
                            list_size += 1;
                            remainder = list_size % 3;
                            tableParts.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                        }
                        document.add(tableParts);

                        document.add(new Paragraph(" "));
                    } else {
                        document.add(new Paragraph(" "));
                    }
                    break;
            }


            // Running sums for the price section. total collects line totals of items flagged
            // apply_iva, sub_total collects the other lines, has_iva collects tax on the
            // discounted taxed lines, and total_e is their combined sum.
            Double total_e = 0.0;
            Double has_iva = 0.0;
            Double sub_total = 0.0;
            Double total = 0.0;
            Double discount, subtotal_discount;


            if (invoiceItem != null) {

                // Column spans per row are 2 quantity, 1 code, 4 description, an optional 1 for
                // tax, 2 unit price and 2 total. That makes 11 or 12, and the width chosen here
                // uses the same showTaxesOnProform check.
                PdfPTable tableProduct = new PdfPTable(Utility.showTaxesOnProform() ? 12 : 11);
                tableProduct.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableProduct.setWidthPercentage(100); // Width 100%
                tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT));
                tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT));
                tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));
                if (Utility.showTaxesOnProform()) {
                    tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER));
                }
                tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT));
                tableProduct.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT));

                for (InvoiceItem i : invoiceItem) {
                    // The unit price shown and used for line totals is what CALCULATE_PRICE_IVA
                    // returns for the item's tax list, price and flag, rounded by
                    // NUMBER_FORMAT_ROUND.
                    Double price_use = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_PRICE_IVA(i.getTax_list(), i.getPrice(), i.isApply_iva()));
                    tableProduct.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(i.getQuantity()), 2, Element.ALIGN_LEFT));
                    tableProduct.addCell(pdf.newCelda8(i.getCode(), 1, Element.ALIGN_LEFT));
                    tableProduct.addCell(pdf.newCelda8(i.getDescription().toUpperCase(), 4, Element.ALIGN_LEFT));

                    // This check must match the one that sized the table, or every following cell
                    // would shift by one column.
                    if (Utility.showTaxesOnProform()) {
                        if (isExonerated) {
                            tableProduct.addCell(pdf.newCelda8(pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));
                        } else {
                            tableProduct.addCell(pdf.newCelda8(i.isApply_iva() ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));
                        }
                    }

                    tableProduct.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(price_use, order.getSymbol()) : pdf.getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));
                    // The line total is computed even when prices are hidden, so the sums stored
                    // on the order are unaffected by the permission.
                    Double i_total = price_use * i.getQuantity();
                    tableProduct.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(i_total, order.getSymbol()) : pdf.getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

                    // Tax on taxed items is computed per line, on the discounted amount. Example
                    // with a 10% order discount and a line total of 200: the discount is 20,
                    // subtotal_discount rounds to 180, and CALCULATE_IVA receives 180.
                    if (i.isApply_iva()) {
                        total += i_total;
                        discount = i_total * (order.getDiscount() / 100.0);
                        subtotal_discount = PatternFormatUtility.NUMBER_FORMAT_ROUND(i_total - discount);
                        has_iva += Utility.CALCULATE_IVA(i.getTax_list(), subtotal_discount);
                    } else {
                        sub_total += i_total;
                    }
                }

                // Exoneration discards the accumulated tax after the loop. The per-item tax cells
                // were already printed with the exempt label.
                if (isExonerated) {
                    has_iva = 0.0;
                }

                // Combined pre-discount total of taxed and untaxed lines, printed in the subtotal
                // row.
                total_e = sub_total + total;


                document.add(tableProduct);
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5f));
                document.add(new Paragraph(" "));


                // Continuing the example with one untaxed line of 50 at 10%: discounted is 200*0.1
                // + 50*0.1 = 25. total_e_discount is 200 - 20 = 180, sub_total_discount is 50 - 5
                // = 45, and amount is 180 + 45 + has_iva. The displayed discount is unrounded,
                // while the two subtracted parts are each rounded.
                Double percent_discount = order.getDiscount() / 100.0;
                Double discounted = total * percent_discount + sub_total * percent_discount;
                Double total_e_discount = total - PatternFormatUtility.NUMBER_FORMAT_ROUND(total * percent_discount);
                Double sub_total_discount = sub_total - PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total * percent_discount);
                // Zeroes tax a second way, when the order's client is present and exempt. This
                // reads the order directly, not the client field defaulted in the constructor.
                has_iva = (order.getClient()!=null&&order.getClient().isExempt()) ? 0.0 : has_iva;
                Double amount = total_e_discount + sub_total_discount + has_iva;
                // Stores the untaxed sum as sub_total_e and the taxed sum as sub_total_g on the
                // order, rounded and before discount and tax. Code holding the same order sees
                // these values after the task.
                order.setSub_total_e(PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total));
                order.setSub_total_g(PatternFormatUtility.NUMBER_FORMAT_ROUND(total));
                // Every summary row adds up to 23 columns: 11 text + 3 + 3 + 1 divider + 2 + 3. The
                // last row is 11 + 4 + 3 + 5.
                PdfPTable detailAmount = new PdfPTable(23);
                detailAmount.setHorizontalAlignment(Element.ALIGN_LEFT);
                detailAmount.setWidthPercentage(100); // Width 100%

                // Each summary row starts with an 11-column centered text cell: thank-you, price
                // notice, company trade number, then empty. The amount pairs sit to its right.
                detailAmount.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));

                detailAmount.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
                // Other charges are always printed as zero.
                detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0f, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                // This 1-column cell has only a left border; it draws the vertical divider between
                // the two amount columns of the summary.
                PdfPCell celdaOther = pdf.newCeldaEmpty(1);
                celdaOther.setBorderWidthLeft(1f);
                celdaOther.setBorderColor(pdf.BASE_BLUE);
                detailAmount.addCell(celdaOther);

                detailAmount.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT));
                //subtotal
                detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_e, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                //Prices subject
                detailAmount.addCell(pdf.newCelda8(pdf.getTextView(R.string.prices_subject_to_change_without_notice).toUpperCase(), 11, Element.ALIGN_CENTER));

                // When taxes are hidden, the total_g pair and the tax pair are replaced by empty
                // cells of the same spans, so each row still adds up to 23 columns.
                if (Utility.showTaxesOnProform()) {
                    detailAmount.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                    detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                } else {
                    detailAmount.addCell(pdf.newCeldaEmpty(3));
                    detailAmount.addCell(pdf.newCeldaEmpty(3));
                }

                PdfPCell celdaOther2 = pdf.newCeldaEmpty(1);
                celdaOther2.setBorderWidthLeft(1f);
                celdaOther2.setBorderColor(pdf.BASE_BLUE);
                detailAmount.addCell(celdaOther2);
                detailAmount.addCell(pdf.newCelda8(R.string.discount, "", 2, Element.ALIGN_LEFT));

                // Shows the unrounded discounted amount computed above.
                detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(discounted, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                detailAmount.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));
                //Total e
                detailAmount.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
                // The total_e label is paired with sub_total, the untaxed-line sum before
                // discount. The subtotal row above shows total_e, the combined sum.
                detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(sub_total, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                PdfPCell celdaOther3 = pdf.newCeldaEmpty(1);
                celdaOther3.setBorderWidthLeft(1f);
                celdaOther3.setBorderColor(pdf.BASE_BLUE);
                detailAmount.addCell(celdaOther3);
                //Taxes

                if (Utility.showTaxesOnProform()) {
                    detailAmount.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
                    detailAmount.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(has_iva, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                } else {
                    detailAmount.addCell(pdf.newCeldaEmpty(2));
                    detailAmount.addCell(pdf.newCeldaEmpty(3));
                }
                detailAmount.addCell(pdf.newCeldaEmpty(11));
                detailAmount.addCell(pdf.newCeldaEmpty(4));
                // The grand-total box spans 3 + 5 columns with red borders. The shared edge
                // between label and value is removed so they read as one framed cell.
                PdfPCell total2 = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 3, Element.ALIGN_LEFT);
                total2.setBorderWidthRight(0f);
                total2.setPadding(6f);
                detailAmount.addCell(total2);

                // amount is the discounted taxed sum plus the discounted untaxed sum plus tax. Tax
                // is zero when the order is exonerated or its client is exempt.
                PdfPCell total3 = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(amount, order.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                total3.setBorderWidthRight(1f);
                total3.setBorderWidthLeft(0f);
                total3.setPadding(6f);
                detailAmount.addCell(total3);
                document.add(detailAmount);
            }

            // Damages and client notes each need both non-empty text on the order and their
            // preference enabled. Each starts with a blank paragraph, and the text is prefixed
            // with a newline so it sits under the bordered label.
            if (!Utility.IS_EMPTY_OR_NULL(order.getDamages()) && PreferenceUtil.readBooleanFromPreferences("show_damages")) {
                document.add(new Paragraph(" "));
                PdfPTable tableDamages = new PdfPTable(1);
                tableDamages.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableDamages.setWidthPercentage(100); // Width 100%
                String aux = "\n" + order.getDamages();
                tableDamages.addCell(pdf.newCeldaBorder_8(R.string.prompt_reception_of_observations, aux));
                document.add(tableDamages);
            }

            if (!Utility.IS_EMPTY_OR_NULL(order.getMessage()) && PreferenceUtil.readBooleanFromPreferences("show_messages")) {
                document.add(new Paragraph(" "));
                PdfPTable tableMessages = new PdfPTable(1);
                tableMessages.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableMessages.setWidthPercentage(100); // Width 100%
                String aux = "\n" + order.getMessage();
                tableMessages.addCell(pdf.newCeldaBorder_8(R.string.client_notes, aux));
                document.add(tableMessages);
            }

            //will check if have permission to print qr link (Track order)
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

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // The signature block has its own catch. Any exception while building it, such as a
            // null userSignature, leaves the signature out while the document is still closed and
            // success reported.
            try {
                PdfPTable signature = new PdfPTable(3);
                signature.setHorizontalAlignment(Element.ALIGN_LEFT);
                signature.setWidthPercentage(100); // Width 100%

                // The image URL is the signature endpoint plus the trimmed stored path. The image
                // sits in the middle column of a 3-column row, with the company-name caption
                // directly below it.
                String signatureURL = ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim();
                signature.addCell(pdf.newCeldaEmpty(1));
                signature.addCell(pdf.newCeldaImage(signatureURL.trim(), context));
                signature.addCell(pdf.newCeldaEmpty(1));
                signature.addCell(pdf.newCeldaEmpty(1));
                String dt = pdf.getTextView(R.string.signature_by) + " " + company.getName();
                signature.addCell(pdf.newCelda8(dt, 1, Element.ALIGN_CENTER));
                signature.addCell(pdf.newCeldaEmpty(1));
                document.add(signature);
            } catch (Exception ignored) {
                //silent exception
            }


            // Close all DocumentListeners
            document.close();
            // Success is reported only after close, so the file is complete when the listener
            // runs.
            listener.onOrderProformaSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onOrderProformaFail();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception closes the document as far as possible, ignoring errors from
            // close itself, before reporting failure.
            try { document.close(); } catch (Exception ignored) { }
            listener.onOrderProformaFail();
        }
        // The task produces no result value; callers learn the outcome only through the listener.
        return null;
    }


    /**
     * Appends the tracking section: a clickable uppercase link, then a 5-column row holding a
     * static QR image (1), a QR generated for the same URL (1) and an explanatory message (3),
     * then a separator and a footer line. message is the string resource for the link text.
     */
    private void getHash_key(Document document, int message) throws DocumentException {

        // The link and the generated QR both point to the diagnostic URL constant followed by the
        // order's hash key.
        String aux = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph p = new Paragraph();
        // The empty phrase carries no text; the anchor supplies the visible content.
        Phrase title = new Phrase("", pdf.helveticaBlue_12);
        p.add(title);
        Anchor anchor = new Anchor(pdf.getTextView(message).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(aux);
        anchor.setFont(pdf.helveticaBlue_12);
        p.add(anchor);
        document.add(p);

        PdfPTable order_qr = new PdfPTable(5);
        order_qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        order_qr.setWidthPercentage(100);

        order_qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        order_qr.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, aux,context));
        order_qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));

        document.add(order_qr);
        //line before rights reserved
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5f));
        //add rights_reserved
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }

    //vehicle detail
    private void vehicleDetail(PdfPTable table) {
        // Appends twelve label/value pairs (1 + 2 columns each) to a 6-column table, which makes
        // exactly six full rows. The last pair is either the color code under module 3 or a
        // 3-column empty cell, so the final row is always complete.
        table.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

        //plaque
        table.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        // color vehicle
        table.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

        //kilometer
        table.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

        //fuel
        table.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // Fuel is printed as the stored value with a percent sign appended.
        table.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

        //model
        table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

        //fuel
        table.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
        // Fuel type and transmission names come from objects nested in the vehicle.
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

        //brand
        table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

        //style
        table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

        //transmission
        table.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

        //chassis
        table.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));
        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            table.addCell(pdf.newCelda8(R.string.color_code,1,Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
        } else {
            table.addCell(pdf.newCeldaEmpty(3));
        }

    }

    /**
     * Page event that draws the given text centered near the bottom of every page.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;

        /**
         * Footer font: 7-point italic in an undefined family.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String _footer_text) {
            footer_text = _footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x is the middle of the content area. With A4 width 595 and iText's default 36-point
            // margins, (559 - 36) / 2 + 36 = 297.5, the page center. y is 10 points below the
            // bottom margin line, so the text sits inside the margin.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }


    /**
     * Only defers to AsyncTask's default, which does nothing.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
