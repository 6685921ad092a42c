/*
 * Builds an invoice PDF on an AsyncTask worker thread and reports the outcome through a listener.
 * doInBackground takes the invoice given to the constructor, plus company and settings data from
 * GlobalContext, and adds sections in page order: a framed header, the client and vehicle block,
 * item tables, a totals grid, country-specific tax or exoneration data, notes, terms, signatures
 * and optional QR sections. vehicleDetails and getHash_key append fixed parts of that flow, and
 * PdfFooter stamps the invoice number on each page when a setting asks for it. The run also moves
 * some painting items into a second list on the invoice, so the invoice object changes. The
 * document is closed before onCreatePdf is called, and any exception ends in onCreatePdfError
 * instead.
 */
package com.teltevo.tallermoto.asyncTask.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.invoice.Invoice;
import com.teltevo.tallermoto.model.invoice.InvoiceItem;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.GenerateQR;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.Utility;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Untyped AsyncTask whose doInBackground always returns null. The result travels only through the
 * listener, and both callbacks are called from inside doInBackground, so they run on the worker
 * thread rather than the UI thread.
 */
public class CreateInvoice_PDF_Task extends AsyncTask {

    /**
     * Define the listener.
     */
    private OnCreateInvoice_PDF_Listener listener;

    /**
     * Objets to creat pdf.
     */
    private PDF_HelperUtility pdf;
    /**
     * Its fields and item lists drive every section. doInBackground rewrites its painting lists,
     * so the caller sees them changed afterwards.
     */
    private Invoice invoice;
    /**
     * Read once in the constructor from the seepricespdf permission. When it is false, every money
     * cell that checks it shows the R.string.lines text instead of an amount.
     */
    private final boolean seePrices;
    /**
     * QR generator for the electronic-billing QR only. getHash_key creates its own GenerateQR for
     * the tracking code.
     */
    private GenerateQR qr;
    /**
     * Object Context.
     */
    private Context context;

    /**
     * Only stores the arguments and creates helpers; no document work starts until the task
     * executes. The context is used later for Glide loads and image cells, so it must still be
     * usable when doInBackground runs.
     */
    public CreateInvoice_PDF_Task(OnCreateInvoice_PDF_Listener listener, Invoice invoice, Context context) {
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.invoice = invoice;
        seePrices = PermissionUser.isPermission("seepricespdf");
        qr = new GenerateQR();
        this.context = context;
    }

    /**
     * One long try block. Sections are appended to the document in page order, so moving a
     * document.add call moves that section on the page.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // A4 with iText's default margins. PdfFooter computes the footer position from these
        // margins.
        Document document = new Document(PageSize.A4);
        try {
            // The output file name depends only on the configured country: COUNTRY_SALE gets
            // venta.pdf and every other country gets factura.pdf.
            File path = FileUtility.newFile(GlobalContext.getInstance().getSetting().getCountry_id() == ViewPdfActivity.COUNTRY_SALE ? "venta.pdf" : "factura.pdf");

            // The writer has to be attached before document.open. The footer event is registered
            // after open but before the first page ends, so it still reaches page one.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
            document.open();

            // Printed number for the header and footer. For Honduras the number passes through
            // INVOICE_FORMAT before the company prefix is added; other countries append the raw
            // number to the prefix.
            String management;
            if (GlobalContext.getInstance().getSetting().getCountry_id() == ViewPdfActivity.COUNTRY_HONDURAS) {
                management = GlobalContext.getInstance().getCompany().getInvoice_prefix() + PatternFormatUtility.INVOICE_FORMAT(invoice.getInvoice_number());
            } else {
                management = GlobalContext.getInstance().getCompany().getInvoice_prefix() + invoice.getInvoice_number();
            }

            // The footer with the number is registered only when
            // print_electronic_billing_data_on_invoice is 0 or 2. Any other value gives pages
            // without a footer.
            if (GlobalContext.getInstance().getSetting().getPrint_electronic_billing_data_on_invoice() == 0 ||
                    GlobalContext.getInstance().getSetting().getPrint_electronic_billing_data_on_invoice() == 2) {
                writer.setPageEvent(new PdfFooter(management));
            }

            /**
             * Margen CABECERA.
             */
            PdfPTable table = new PdfPTable(4);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);

            // The logo comes from the company photo path appended to the logo URL constant. Its
            // left, top and bottom borders start the header frame, and its right border stays at 0
            // so it joins the company cell.
            PdfPCell cell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + GlobalContext
                    .getInstance().getCompany().getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            cell.setBorderWidthBottom(1);
            cell.setBorderWidthTop(1);
            cell.setBorderWidthLeft(1);
            cell.setBorderWidthRight(0);
            table.addCell(cell);

            // Nested one-column table that stacks the company lines. Cell phone, website, email
            // and legend are added only when non-empty, so its height varies from company to
            // company.
            PdfPTable tableCompany = new PdfPTable(1);
            tableCompany.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableCompany.setWidthPercentage(100);

            tableCompany.addCell(pdf.newCeldaBold_10(GlobalContext.getInstance().getCompany().getName(), Element.ALIGN_CENTER));
            tableCompany.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + GlobalContext.getInstance().getCompany().getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The "|" separator and the second phone are printed only when a second phone
            // exists, so a single phone shows no trailing bar.
            tableCompany.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s",
                    GlobalContext.getInstance().getCompany().getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone()) ? "" : "|",
                    Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone()) ? "" : GlobalContext.getInstance().getCompany().getSecond_phone()), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone())) {
                tableCompany.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, GlobalContext.getInstance().getCompany().getCell_phone(), Element.ALIGN_CENTER));
            }

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getWebsite())) {
                tableCompany.addCell(pdf.newCelda8(R.string.company_web, GlobalContext.getInstance().getCompany().getWebsite(), 1, Element.ALIGN_CENTER));
            }

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
                tableCompany.addCell(pdf.newCelda8(R.string.company_email, GlobalContext.getInstance().getCompany().getEmail(), 1, Element.ALIGN_CENTER));
            }

            // The address line is always added, even when the company address is empty.
            tableCompany.addCell(pdf.newCelda8(R.string.address_company, GlobalContext.getInstance().getCompany().getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getInvoice_legend())) {
                tableCompany.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + GlobalContext.getInstance().getCompany().getInvoice_legend(), 1, Element.ALIGN_CENTER));
            }

            // Wraps the company stack in a two-column cell with only top and bottom borders. This
            // forms the middle of the header frame.
            PdfPCell celdaOrden = new PdfPCell(tableCompany);
            celdaOrden.setColspan(2);
            celdaOrden.setBorderWidthBottom(1);
            celdaOrden.setBorderWidthTop(1);
            celdaOrden.setBorderWidthLeft(0);
            celdaOrden.setBorderWidthRight(0);
            celdaOrden.setBorderColor(pdf.BASE_BLUE);
            celdaOrden.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaOrden);

            // Right-aligned stack holding the document title, the number, the date and time, and
            // the optional due date, maker and seller rows.
            PdfPTable tableInvoice = new PdfPTable(1);
            tableInvoice.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableInvoice.setWidthPercentage(100);

            // Electronic billing needs both a nonzero document type on the invoice and the setting
            // enabled. In that case the title names the electronic type, and the number row shows
            // the Hacienda number instead of management.
            if (invoice.getElectronic_billing_document_type() != 0
                    && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                // Only types 1 and 4 add a title line; any other nonzero type shows just the
                // number row. Payment type 2 picks the credit wording and every other value picks
                // the cash wording.
                switch (invoice.getElectronic_billing_document_type()) {
                    case 1:
                        tableInvoice.addCell(pdf.newCeldaBold_10((pdf.getTextView(R.string.electronic_bill) + " " + pdf.getTextView(invoice.getPayment_type_id() == 2 ? R.string.invoice_credit : R.string.invoice_conted)).toUpperCase(), Element.ALIGN_RIGHT));
                        break;
                    case 4:
                        tableInvoice.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.electronic_ticket) + " " + pdf.getTextView(invoice.getPayment_type_id() == 2 ? R.string.invoice_credit : R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                        break;
                }
                tableInvoice.addCell(pdf.newCeldaRedBol_8(String.format("%s:%s", pdf.getTextView(R.string.number), invoice.getInvoice_number_hacienda()), 1, Element.ALIGN_RIGHT));
            } else {
                // The non-electronic title joins the configured invoice label with the credit or
                // cash word. The number row uses management as built above.
                tableInvoice.addCell(pdf.newCeldaBold_10(GlobalContext.getInstance().getSetting().getLbl_invoice_number() + " " + pdf.getTextView(
                        invoice.getPayment_type_id() == 2 ? R.string.invoice_credit : R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                tableInvoice.addCell(pdf.newCeldaRedBol_10(String.format("%s %s", pdf.getTextView(R.string.number), management), 1, Element.ALIGN_RIGHT));
            }

            // The date row and the time row format the same invoice date value, once as a date and
            // once as a 12-hour time.
            tableInvoice.addCell(pdf.newCelda8(R.string.prompt_date, PatternFormatUtility.GET_DATE_FORMAT(invoice.getDate()), 1, Element.ALIGN_RIGHT));
            tableInvoice.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(invoice.getDate()), 1, Element.ALIGN_RIGHT));
            // The due date appears only on credit invoices (payment type 2) that carry a non-empty
            // end date.
            if (invoice.getPayment_type_id() == 2 && !Utility.IS_EMPTY_OR_NULL(invoice.getEnd_date_payment_credit())) {
                tableInvoice.addCell(pdf.newCelda8(R.string.due_date_short, PatternFormatUtility.GET_DATE_FORMAT_LA(invoice.getEnd_date_payment_credit()), 1, Element.ALIGN_RIGHT));
            }

            // The maker row and the seller row each need their show setting equal to 1 and a
            // non-empty name.
            if (GlobalContext.getInstance().getSetting().getShow_made_by() == 1 && !Utility.IS_EMPTY_OR_NULL(invoice.getMake_by())) {
                tableInvoice.addCell(pdf.newCelda8(R.string.made_by, invoice.getMake_by(), 1, Element.ALIGN_RIGHT));
            }
            if (GlobalContext.getInstance().getSetting().getShow_seller() == 1 && !Utility.IS_EMPTY_OR_NULL(invoice.getAgent_name())) {
                tableInvoice.addCell(pdf.newCelda8(R.string.seller, invoice.getAgent_name(), 1, Element.ALIGN_RIGHT));
            }

            /**
             * Margen CLIENTE.
             */

            PdfPCell cellTableInvoice = new PdfPCell(tableInvoice);
            // The right border closes the frame opened by the logo cell. The left border stays at
            // 0 so this cell merges with the company cell.
            cellTableInvoice.setBorderWidthBottom(1);
            cellTableInvoice.setBorderWidthTop(1);
            cellTableInvoice.setBorderWidthLeft(0);
            cellTableInvoice.setBorderWidthRight(1);
            cellTableInvoice.setColspan(2);
            cellTableInvoice.setBorderColor(pdf.BASE_BLUE);
            cellTableInvoice.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellTableInvoice);
            // The header table goes into the document only after all three nested parts are
            // complete.
            document.add(table);

            // Six columns hold two label/value pairs per row. Each label spans 1 and each value 2,
            // so 1+2+1+2 = 6. Headings span all 6.
            PdfPTable tableHeader = new PdfPTable(6);
            tableHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableHeader.setWidthPercentage(100);

            PdfPCell celdaBorder10 = pdf.newCeldaBorderBottomBoll_10(R.string.client_information, "", 6, Element.ALIGN_LEFT);
            tableHeader.addCell(celdaBorder10);

            tableHeader.addCell(pdf.newCelda8(String.format("%s :", pdf.getTextView(R.string.prompt_bill_to)), 1, Element.ALIGN_LEFT));
            // A null or empty bill-to falls back to the dear_customer text.
            tableHeader.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(invoice.getBill_to()) ? pdf.getTextView(R.string.dear_customer) : invoice.getBill_to(), 2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.client_email, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getClient().getEmail(), 2, Element.ALIGN_LEFT));
            // The identification and phone row is printed when at least one of the two values is
            // present. The other value is then shown as it is, possibly blank.
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification()) || !Utility.IS_EMPTY_OR_NULL(invoice.getClient().getWhatsapp_number())) {
                // The identification label depends on the country id. Countries 59 and 73 use
                // their own string resources, Honduras reuses the configured legal-id label, and
                // every other country uses client_ced.
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                    case 59:
                        tableHeader.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                        break;
                    case 73:
                        tableHeader.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                        break;
                    case ViewPdfActivity.COUNTRY_HONDURAS:
                        tableHeader.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                        break;
                    default:
                        tableHeader.addCell(pdf.newCelda8(pdf.getTextView(R.string.client_ced), 1, Element.ALIGN_LEFT));
                        break;
                }
                tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getClient().getIdentification(), 2, Element.ALIGN_LEFT));
                tableHeader.addCell(pdf.newCelda8(R.string.client_phone, 1, Element.ALIGN_LEFT));
                tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getClient().getWhatsapp_number(), 2, Element.ALIGN_LEFT));
            }
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                tableHeader.addCell(pdf.newCelda8(R.string.address_company, 1, Element.ALIGN_LEFT));
                // The address value spans 5 columns, so the label and value fill a whole row (1+5
                // = 6).
                tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getClient().getAddress(), 5, Element.ALIGN_LEFT));
            }

            // The vehicle type is fixed at 5, the motorcycle layout
            switch (Config.SERVICE_TYPE) {
                // Service types 1 and 3 print the car heading followed by the full vehicleDetails
                // rows. An invoice without a vehicle gets no vehicle block at all.
                case 1:
                case 3:
                    if (invoice.getVehicle() != null) {
                        tableHeader.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                        vehicleDetails(tableHeader);
                    }
                    break;
                // Types 2 and 4 get a shorter block: brand and model pairs, then the colour
                // followed by an empty 4-column filler to finish the row.
                case 2:
                case 4:
                    if (invoice.getVehicle() != null) {
                        tableHeader.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        tableHeader.addCell(pdf.getColorVehicle(1, invoice.getVehicle().getColor(), pdf.helvetica_8));
                        tableHeader.addCell(pdf.newCeldaEmpty(4));
                    }
                    break;
                // Types 5 and 6 share vehicleDetails with the car layout and differ only in the
                // heading. Any other type adds nothing.
                case 5:
                case 6:
                    if (invoice.getVehicle() != null) {
                        tableHeader.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                        vehicleDetails(tableHeader);
                    }
                    break;
                default:
                    break;
            }

            document.add(tableHeader);

            // Honduras-only exemption rows on a 12-column grid. The first row is order 2+2,
            // registry 3+2, and the SAG label 2 with an empty underlined cell 1, for 12 in all.
            // The second row is the percentage pair 2+2 plus an 8-column filler.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == ViewPdfActivity.COUNTRY_HONDURAS) {
                PdfPTable tableExeneracion = new PdfPTable(12);
                tableExeneracion.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableExeneracion.setWidthPercentage(100);

                tableExeneracion.addCell(pdf.newCelda8(pdf.getTextView(R.string.no_oc_exempt).toUpperCase(), 2, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCeldaBorderBottom(invoice.getExoneration_order(), 2, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCelda8(pdf.getTextView(R.string.no_exempt_registration).toUpperCase(), 3, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCeldaBorderBottom(invoice.getExoneration_registry(), 2, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCelda8(pdf.getTextView(R.string.no_reg_sag).toUpperCase(), 2, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCeldaEmptyBorderBottom(1));
                tableExeneracion.addCell(pdf.newCelda8(pdf.getTextView(R.string.percentage_exonerated).toUpperCase(), 2, Element.ALIGN_LEFT));
                // The percentage is formatted with NUMBER_FORMAT and a literal percent sign is
                // appended.
                tableExeneracion.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", 2, Element.ALIGN_LEFT));
                tableExeneracion.addCell(pdf.newCeldaEmpty(8));

                document.add(tableExeneracion);
            }

            document.add(new Paragraph(" "));

            // Item header grid: quantity 2 + code 1 + description 4 + unit price 2 + discount 2 +
            // total 2 = 13 columns. Showing taxes adds a 1-column tax heading, which gives 14.
            int mod = 13;
            if (Utility.showTaxesOnInvoice()) {
                mod = 14;
            }

            PdfPTable tableItems = new PdfPTable(mod);
            tableItems.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableItems.setWidthPercentage(100);

            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT));
            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT));
            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));

            if (Utility.showTaxesOnInvoice()) {
                // Country 47 labels the tax column with the iva string; every other country uses
                // the generic tax string.
                tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(GlobalContext.getInstance().getSetting().getCountry_id() == 47 ? R.string.iva : R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER));
            }

            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT));

            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.discount).toUpperCase(), 2, Element.ALIGN_RIGHT));
            tableItems.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT));

            // These sums are taken before the painting list is split further down, so they cover
            // every painting item whatever its repair state.
            Double total_tax = 0.0;
            Double otherCharges = 0.0;
            // Five identical loops, one per item list. Items with apply_iva add their rounded
            // price times quantity to total_tax, and the others add to otherCharges. Example: an
            // iva item at 10 with quantity 3 and a non-iva item at 5 with quantity 2 give
            // total_tax 30 and otherCharges 10. No discount is taken off here.
            for (InvoiceItem i : invoice.getItems_product()) {
                if (i.isApply_iva()) {
                    total_tax += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                } else {
                    otherCharges += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                }
            }

            for (InvoiceItem i : invoice.getItems_repair()) {
                if (i.isApply_iva()) {
                    total_tax += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                } else {
                    otherCharges += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                }
            }

            for (InvoiceItem i : invoice.getItems_painting()) {
                if (i.isApply_iva()) {
                    total_tax += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                } else {
                    otherCharges += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                }
            }

            for (InvoiceItem i : invoice.getItems_review()) {
                if (i.isApply_iva()) {
                    total_tax += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                } else {
                    otherCharges += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                }
            }

            for (InvoiceItem i : invoice.getItems_carwash()) {
                if (i.isApply_iva()) {
                    total_tax += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                } else {
                    otherCharges += PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice()) * i.getQuantity();
                }
            }

            // Only the header row is added here. Each category then follows as its own element
            // built by newCeldadItemized, and empty lists are skipped.
            document.add(tableItems);

            // Categories appear in a fixed order: products, repairs, painting items with an empty
            // state, reviews and car wash. Each has its own caption and the invoice currency
            // symbol.
            if (invoice.getItems_product().size() > 0)
                document.add(pdf.newCeldadItemized(invoice.getItems_product(), R.string.product, invoice.getSymbol()));
            if (invoice.getItems_repair().size() > 0)
                document.add(pdf.newCeldadItemized(invoice.getItems_repair(), R.string.repaired_replacement, invoice.getSymbol()));

            // Painting items whose repair state is an empty string (but not null) move to the Aux
            // list and are itemized like the other categories. Items with a null or non-empty
            // state stay for the repair-state grid below. The Aux list is replaced on every run.
            invoice.setItems_paintingAux(new ArrayList<InvoiceItem>());
            for (int i = 0; i < invoice.getItems_painting().size(); i++) {
                if (invoice.getItems_painting().get(i).getReparation_state() != null) {
                    if (invoice.getItems_painting().get(i).getReparation_state().isEmpty()) {
                        invoice.getItems_paintingAux().add(invoice.getItems_painting().get(i));
                        // After remove shifts the later items left, i-- makes the next pass check
                        // the same index again. Example: with empty states at indexes 1 and 2,
                        // removing index 1 moves the second item to index 1, which is then checked
                        // rather than skipped.
                        invoice.getItems_painting().remove(i);
                        i--;
                    }
                }
            }

            if (invoice.getItems_paintingAux().size() > 0)
                document.add(pdf.newCeldadItemized(invoice.getItems_paintingAux(), R.string.straightening_painting, invoice.getSymbol()));
            if (invoice.getItems_review().size() > 0)
                document.add(pdf.newCeldadItemized(invoice.getItems_review(), R.string.review, invoice.getSymbol()));
            if (invoice.getItems_carwash().size() > 0)
                document.add(pdf.newCeldadItemized(invoice.getItems_carwash(), R.string.carwash, invoice.getSymbol()));

            /**
             * #################################################################################
             * AGREGAR ITEMS PINTURA
             */
            if (invoice.getItems_painting().size() > 0) {
                // Reached only when painting items with a null or non-empty repair state remain
                // after the split above.
                PdfPTable tableTitulo = new PdfPTable(1);
                tableTitulo.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableTitulo.setWidthPercentage(100);
                tableTitulo.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce), 1));

                document.add(tableTitulo);

                // Painting grid: the description spans 15 minus the number of service repair
                // states, the state cells span that number, and the total spans 4. That gives 19
                // columns, or 20 with the tax column. Example: 3 states give 12 + 3 + 4 = 19.
                int mod_paint = 19;
                if (Utility.showTaxesOnInvoice()) {
                    mod_paint = 20;
                }
                //#################################################################################
                //CABECERAS ITEMS PINTURA
                PdfPTable tableHeaderPainting = new PdfPTable(mod_paint);
                tableHeaderPainting.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableHeaderPainting.setWidthPercentage(100);

                // The heading cells use the same spans as the item rows below, so the state
                // columns line up with each item's state cells.
                tableHeaderPainting.addCell(pdf.newCeldaBotton(R.string.straightening_painting, 15 - invoice.getService_reparation_state().size(), pdf.helvetica_10));
                tableHeaderPainting.addCell(pdf.newCeldaPaintHeader(invoice.getService_reparation_state(), invoice.getService_reparation_state().size()));
                if (Utility.showTaxesOnInvoice()) {
                    tableHeaderPainting.addCell(pdf.newCeldaHeaderRotate_90(GlobalContext.getInstance().getSetting().getCountry_id() == 47 ? R.string.iva : R.string.tax, 1));
                }
                tableHeaderPainting.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10, Element.ALIGN_RIGHT));

                document.add(tableHeaderPainting);

                //#################################################################################
                //Items
                PdfPTable tableItemsPainting = new PdfPTable(mod_paint);
                tableItemsPainting.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableItemsPainting.setWidthPercentage(100);

                for (InvoiceItem i : invoice.getItems_painting()) {

                    tableItemsPainting.addCell(pdf.newCeldaBorder_10(i.getDescription(), 15 - invoice.getService_reparation_state().size()));
                    // newCeldaPaintItem sets this item's repair state against the invoice's list
                    // of service states, using the same span as the header cell.
                    tableItemsPainting.addCell(pdf.newCeldaPaintItem(invoice.getService_reparation_state(), i.getReparation_state(), invoice.getService_reparation_state().size()));
                    if (Utility.showTaxesOnInvoice()) {
                        // The tax cell shows the taxed text when apply_iva is set, and the exe
                        // text otherwise.
                        tableItemsPainting.addCell(pdf.newCeldaBorder_6(i.isApply_iva() ? pdf.getTextView(R.string.taxed) : pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));
                    }
                    // A null or empty total prints excluded_value whatever seePrices is. Otherwise
                    // the cell shows the formatted amount or the lines text.
                    if (Utility.IS_EMPTY_OR_NULL(i.getTotal())) {
                        tableItemsPainting.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.excluded_value), 4, Element.ALIGN_RIGHT));
                    } else {
                        tableItemsPainting.addCell(pdf.newCeldaBorder_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(i.getTotal(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 4, Element.ALIGN_RIGHT));
                    }
                }

                document.add(tableItemsPainting);
            }//End if pintura

            // A thin separator line marks the end of the item sections and the start of the
            // totals.
            document.add(new LineSeparator(0.5f, 100f, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            document.add(new Paragraph(" "));

            // Totals grid of 24 columns. Outside Honduras each row is an 11-column text cell
            // (signature, thanks, trade number or filler), a 3+3 label/amount pair, a 1-column
            // spacer and another 3+3 pair: 11+6+1+6 = 24.
            PdfPTable tableESTotal = new PdfPTable(24);
            tableESTotal.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableESTotal.setWidthPercentage(100);

            // A one-column spacer with a blue left border, placed between the amount pairs so that
            // a dividing line runs down the Honduras totals.
            PdfPCell celdaEsEmpty = pdf.newCeldaEmpty(1);
            celdaEsEmpty.setBorderWidthLeft(1);
            celdaEsEmpty.setBorderColor(pdf.BASE_BLUE);

            // Honduras shows exonerated, exempt and taxed amounts taken from the loop sums, plus
            // ISV rows. The two rows labelled 18 % always print zero.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == ViewPdfActivity.COUNTRY_HONDURAS) {
                tableESTotal.addCell(pdf.newCeldaBorderBottom("", 10, Element.ALIGN_CENTER));

                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.exonerated_amount), 4, Element.ALIGN_LEFT));
                // The exonerated amount is total_tax + otherCharges when the invoice applies
                // exoneration, and 0 otherwise. Example: sums of 30 and 10 with exoneration give
                // 40.
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration() ? total_tax + otherCharges : 0.0, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(celdaEsEmpty);

                // The percent label comes from Utility.GET_TAX(), but the amount is the invoice's
                // own total_tax value, not the loop sum.
                tableESTotal.addCell(pdf.newCelda8(String.format("%s %s", pdf.getTextView(R.string.isv), Utility.GET_TAX()), 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_tax(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + GlobalContext.getInstance().getCompany().getName(), 10, Element.ALIGN_CENTER));

                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.exempt_amount), 4, Element.ALIGN_LEFT));
                // The exempt amount is otherCharges, or 0 when exoneration applies.
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration() ? 0.0 : otherCharges) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(celdaEsEmpty);

                tableESTotal.addCell(pdf.newCelda8(String.format("%s %s", pdf.getTextView(R.string.isv), "18 %"), 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0.0f, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 10, Element.ALIGN_CENTER));

                tableESTotal.addCell(pdf.newCelda8(String.format("%s %s", pdf.getTextView(R.string.engraving_amount), Utility.GET_TAX()), 4, Element.ALIGN_LEFT));
                // The taxed amount is the loop's total_tax unless exoneration applies. In that
                // case it prints 0, because the full amount is already reported as exonerated
                // above.
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration() ? 0.0 : total_tax, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(celdaEsEmpty);

                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.discount), 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getDiscount(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(pdf.newCeldaEmpty(10));

                tableESTotal.addCell(pdf.newCelda8(String.format("%s %s", pdf.getTextView(R.string.engraving_amount), "18 %"), 4, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0.0f, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(celdaEsEmpty);

                tableESTotal.addCell(pdf.newCelda8(R.string.exonerated, "", 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_exonerate(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(pdf.newCeldaEmpty(15));
                tableESTotal.addCell(pdf.newCeldaRedBorderBoll_10(R.string.total_pay, "", 4, Element.ALIGN_LEFT));
                // The final total comes straight from invoice.getTotal(); nothing here recomputes
                // it from the rows above.
                PdfPCell celdaTotalFinal = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                celdaTotalFinal.setBorderWidthRight(1);
                celdaTotalFinal.setPadding(6f);
                celdaTotalFinal.setBorderWidthLeft(0);
                celdaTotalFinal.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(celdaTotalFinal);
            } else {
                // Same role as celdaEsEmpty: a left-bordered spacer between the two amount
                // columns.
                PdfPCell celdaMenosDerecho = pdf.newCeldaEmpty(1);
                celdaMenosDerecho.setBorderWidthLeft(1);
                celdaMenosDerecho.setBorderColor(pdf.BASE_BLUE);

                // First row: a blank underlined cell 11 + other charges 3+3 + spacer 1 + subtotal
                // 3+3 = 24.
                tableESTotal.addCell(pdf.newCeldaBorderBottom("", 11, Element.ALIGN_CENTER));
                tableESTotal.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
                // Other charges always print 0 in this layout. The non-iva sum appears under
                // total_e instead.
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0.0f, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                tableESTotal.addCell(celdaMenosDerecho);
                tableESTotal.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getSubtotal(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + GlobalContext.getInstance().getCompany().getName(), 11, Element.ALIGN_CENTER));

                if (Utility.showTaxesOnInvoice()) {
                    tableESTotal.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                    // total_g shows the loop's total_tax, the base of the iva items, while the tax
                    // row below shows invoice.getTotal_tax(). When taxes are hidden, both pairs
                    // become empty 3-column cells so each row still adds up to 24.
                    tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_tax, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                } else {
                    tableESTotal.addCell(pdf.newCeldaEmpty(3));
                    tableESTotal.addCell(pdf.newCeldaEmpty(3));
                }

                tableESTotal.addCell(celdaMenosDerecho);
                tableESTotal.addCell(pdf.newCelda8(R.string.discount, "", 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getDiscount(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));

                tableESTotal.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));

                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(otherCharges, invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                tableESTotal.addCell(celdaMenosDerecho);
                if (Utility.showTaxesOnInvoice()) {
                    tableESTotal.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getCountry_id() == 47 ? R.string.iva : R.string.proforma_tax, "", 3, Element.ALIGN_LEFT));
                    tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_tax(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                } else {
                    tableESTotal.addCell(pdf.newCeldaEmpty(3));
                    tableESTotal.addCell(pdf.newCeldaEmpty(3));
                }

                // An 18-column filler pushes the exonerated pair to the right edge (18+3+3 = 24).
                tableESTotal.addCell(pdf.newCeldaEmpty(18));
                tableESTotal.addCell(pdf.newCelda8(R.string.exonerated, "", 3, Element.ALIGN_LEFT));
                tableESTotal.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_exonerate(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                // Last row: trade number 11, filler 4, then the total label 4 and the amount 5,
                // for 11+4+4+5 = 24. The two total cells share their borders so they form one box.
                tableESTotal.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));
                tableESTotal.addCell(pdf.newCeldaEmpty(4));

                PdfPCell celdaTotalLeft = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 4, Element.ALIGN_LEFT);
                celdaTotalLeft.setBorderWidthRight(0);
                celdaTotalLeft.setPadding(6f);
                celdaTotalLeft.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(celdaTotalLeft);

                PdfPCell celdaTotalRight = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                celdaTotalRight.setBorderWidthRight(1);
                celdaTotalRight.setPadding(6f);
                celdaTotalRight.setBorderWidthLeft(0);
                celdaTotalRight.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(celdaTotalRight);
            }

            /*
             * Margen cuota inicial
             */
            if (invoice.getPayment_type_id() == 2) {
                // Credit invoices add two more rows, each a 15-column filler plus a 4+5
                // label/amount pair (15+4+5 = 24). The first shows the initial payment and the
                // second the remaining credit balance, whose bottom border closes the box.
                tableESTotal.addCell(pdf.newCeldaEmpty(15));

                PdfPCell cuota = pdf.newCelda8(R.string.initial_payment, "", 4, Element.ALIGN_LEFT);
                cuota.setBorderWidthLeft(1);
                cuota.setBorderWidthBottom(0);
                cuota.setPadding(6f);
                cuota.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(cuota);

                PdfPCell quota = pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getInitial_payment(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                quota.setBorderWidthRight(1);
                quota.setBorderWidthBottom(0);
                quota.setPadding(6f);
                quota.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(quota);

                tableESTotal.addCell(pdf.newCeldaEmpty(15));

                PdfPCell balance = pdf.newCeldaRedBorderBoll_10(R.string.balance, "", 4, Element.ALIGN_LEFT);
                balance.setBorderWidthLeft(1);
                balance.setBorderWidthRight(0);
                balance.setBorderWidthBottom(1);
                balance.setBorderWidthTop(0);
                balance.setPadding(6f);
                balance.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(balance);

                PdfPCell balance2 = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getCurrent_credit_balance(), invoice.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                balance2.setBorderWidthLeft(0);
                balance2.setBorderWidthRight(1);
                balance2.setBorderWidthBottom(1);
                balance2.setBorderWidthTop(0);
                balance2.setPadding(6f);
                balance2.setBorderColor(pdf.BASE_BLUE);
                tableESTotal.addCell(balance2);
            }
            // Added only after the optional credit rows, so those rows are part of the same grid.
            document.add(tableESTotal);

            // Honduras prints CAI data on a 23-column grid, but every line spans all 23 columns.
            // The range line formats both bounds with INVOICE_FORMAT after the company prefix, the
            // same way management is built.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == ViewPdfActivity.COUNTRY_HONDURAS) {

                PdfPTable tableCAI = new PdfPTable(23);
                tableCAI.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableCAI.setWidthPercentage(100);

                tableCAI.addCell(pdf.newCelda8(R.string.cai, GlobalContext.getInstance().getCompany().getCai(), 23, Element.ALIGN_LEFT));
                tableCAI.addCell(pdf.newCelda8(String.format("%s %s%s %s %s%s",
                        pdf.getTextView(R.string.authorized_range_of).toUpperCase(),
                        GlobalContext.getInstance().getCompany().getInvoice_prefix(),
                        PatternFormatUtility.INVOICE_FORMAT(GlobalContext.getInstance().getCompany().getRank_from()),
                        pdf.getTextView(R.string.to_the).toUpperCase(),
                        GlobalContext.getInstance().getCompany().getInvoice_prefix(),
                        PatternFormatUtility.INVOICE_FORMAT(GlobalContext.getInstance().getCompany().getRank())), 23, Element.ALIGN_LEFT));
                // The deadline date is formatted with GET_DATE_FORMAT_LA and placed after the
                // upper-cased label and a colon.
                tableCAI.addCell(pdf.newCelda8(String.format("%s%s %S",
                        pdf.getTextView(R.string.authorization_deadline).toUpperCase(), ":",
                        PatternFormatUtility.GET_DATE_FORMAT_LA(GlobalContext.getInstance().getCompany().getInvoice_deadline())), 23, Element.ALIGN_LEFT));

                document.add(tableCAI);

            } else if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {

                // Country 47 shows a fuller exoneration block with type, issue date, document
                // number and institution. Other countries outside Honduras show only the
                // percentage, order and registry. Both blocks appear only when exoneration
                // applies.
                if (invoice.isApply_exoneration()) {
                    PdfPTable tableExoneration = new PdfPTable(1);
                    tableExoneration.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableExoneration.setWidthPercentage(100f);

                    tableExoneration.addCell(pdf.newCeldaBold_8(R.string.exoneration, 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.percentage_exonerated), PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%"), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.exoneration_type), invoice.getExoneration_type()), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.issue_date_view), PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration())), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.document_number), invoice.getExoneration_registry()), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.institution_name), invoice.getCompany_name()), 1, Element.ALIGN_LEFT));

                    document.add(tableExoneration);
                }

            } else {

                if (invoice.isApply_exoneration()) {
                    PdfPTable tableExoneration = new PdfPTable(1);
                    tableExoneration.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableExoneration.setWidthPercentage(100f);

                    tableExoneration.addCell(pdf.newCeldaBold_8(R.string.exoneration, 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.percentage_exonerated), PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%"), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.no_oc_exempt), invoice.getExoneration_order()), 1, Element.ALIGN_LEFT));
                    tableExoneration.addCell(pdf.newCelda8(String.format("%s: %s", pdf.getTextView(R.string.no_exempt_registration), invoice.getExoneration_registry()), 1, Element.ALIGN_LEFT));

                    document.add(tableExoneration);
                }
            }

            // Recommendations are laid out two per row in a 2-column table. A null or empty list
            // skips the block.
            if (invoice.getRecommendations() != null && invoice.getRecommendations().size() > 0) {

                int cont = 0;
                PdfPTable tableRecomendations = new PdfPTable(2);
                tableRecomendations.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableRecomendations.setWidthPercentage(100);

                tableRecomendations.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, Element.ALIGN_LEFT));
                for (InvoiceItem i : invoice.getRecommendations()) {
                    tableRecomendations.addCell(pdf.newCelda8(i.getDescription(), 1, Element.ALIGN_LEFT));
                    ++cont;
                }
                // An odd count gets one blank cell so the last row is complete, since iText leaves
                // out an incomplete final row. Example: 3 recommendations plus 1 blank make 2 full
                // rows.
                if (cont % 2 != 0) {

                    tableRecomendations.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                }

                if (cont != 0) {
                    document.add(tableRecomendations);
                }
            }

            // The observations box appears only when the text is non-empty, with a blank paragraph
            // before it.
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getObservations())) {
                document.add(new Paragraph(" "));

                int modObservations = 1;
                PdfPTable tableObservations = new PdfPTable(modObservations);
                tableObservations.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableObservations.setWidthPercentage(100);
                // The leading newline puts the observation text on its own line below the label.
                tableObservations.addCell(pdf.newCeldaBorder_8(R.string.observation, "\n" + invoice.getObservations()));

                document.add(tableObservations);
            }

            // Terms appear only when show_terms_and_conditions is 1. The text is the company's
            // terms in 8-point Helvetica.
            if (GlobalContext.getInstance().getSetting().getShow_terms_and_conditions() == 1) {
                document.add(new Paragraph(" "));

                int modTerms = 1;
                PdfPTable tableTerms = new PdfPTable(modTerms);
                tableTerms.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableTerms.setWidthPercentage(100);

                tableTerms.addCell(pdf.newCeldaBorderBottom(R.string.terms_and_conditions, 1, Element.ALIGN_LEFT));

                PdfPCell celdaTerms = pdf.newCelda(GlobalContext.getInstance().getCompany().getTerms(), 1, Element.ALIGN_LEFT, pdf.helvetica_8);
                tableTerms.addCell(celdaTerms);
                document.add(tableTerms);
            }

            // Signature grid of 7 columns: client image 3, gap 1 and employee image 3, then a
            // label row in the same 3+1+3 pattern.
            int mod_signatures = 7;
            PdfPTable tableSignatures = new PdfPTable(mod_signatures);
            tableSignatures.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableSignatures.setWidthPercentage(100);
            PdfPCell celdaImageSignatures;

            // Bitmaps are requested at 100 by 50 pixels, and each image is drawn at 15 percent
            // width inside its cell.
            int widthImage = 100;
            int heightImage = 50;
            int widthHiPer = 15;
            int colspanSignature = 3;

            //Imagen
            try {
                // Glide's submit().get() blocks until the bitmap is ready, which works here
                // because doInBackground runs off the UI thread. Any load failure goes to the
                // catch, which fills the 3 columns with an empty cell.
                Bitmap bit = Glide.with(context).asBitmap().load(ApiConstant.URL_GET_SIGNATURE + invoice.getClient_signature()).submit(widthImage, heightImage).get();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 has no effect. The encoded bytes go
                // straight into iText's Image.
                bit.compress(Bitmap.CompressFormat.PNG, 90, stream);
                Image image = Image.getInstance(stream.toByteArray());
                image.setWidthPercentage(widthHiPer);
                celdaImageSignatures = new PdfPCell(image, false);
                celdaImageSignatures.setColspan(colspanSignature);
                celdaImageSignatures.setBorder(Rectangle.BOTTOM);
                tableSignatures.addCell(celdaImageSignatures);
            } catch (Exception ex) {
                tableSignatures.addCell(pdf.newCeldaEmpty(3));
            }
            // The 1-column gap is added before the load. If the load then fails, the catch fills
            // the employee slot with 3 empty columns, keeping the row at 3+1+3 = 7.
            try {
                tableSignatures.addCell(pdf.newCeldaEmpty(1));

                //Imagen
                Bitmap bit = Glide.with(context).asBitmap().load(ApiConstant.URL_GET_SIGNATURE + invoice.getEmployee_signature()).submit(widthImage, heightImage).get();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.PNG, 90, stream);
                Image image = Image.getInstance(stream.toByteArray());
                image.setWidthPercentage(widthHiPer);
                celdaImageSignatures = new PdfPCell(image, false);
                celdaImageSignatures.setColspan(colspanSignature);
                celdaImageSignatures.setBorder(Rectangle.BOTTOM);
                tableSignatures.addCell(celdaImageSignatures);

                // The label row sits inside this try, so it is printed only when the employee
                // signature loads.
                tableSignatures.addCell(pdf.newCeldaBold_10(R.string.prompt_client_signature, "", 3, Element.ALIGN_CENTER));
                tableSignatures.addCell(pdf.newCeldaEmpty(1));
                tableSignatures.addCell(pdf.newCeldaBold_10(R.string.prompt_boss_signature, "", 3, Element.ALIGN_CENTER));
            } catch (Exception ex) {
                tableSignatures.addCell(pdf.newCeldaEmpty(colspanSignature));
            }

            document.add(tableSignatures);

            // Electronic-billing block, under the same two conditions as the header title. It
            // shows a QR built from the reference text next to that same text.
            if (invoice.getElectronic_billing_document_type() != 0
                    && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                try {
                    // The reference text holds the document type name, the Hacienda number and
                    // key, then fixed legal and version lines. It is both printed and encoded in
                    // the QR.
                    String referance = String.format("%s N\u00b0: %s\nClave: %s\nAutorizada mediante resoluci\u00f3n No DGT-R-48-2016 del 7 de octubre de 2016\nVersi\u00f3n del Documento Electr\u00f3nico: 4.3",
                            invoice.getElectronic_billing_document_type() == 1 ? pdf.getTextView(R.string.electronic_bill) : pdf.getTextView(R.string.electronic_ticket),
                            invoice.getInvoice_number_hacienda(),
                            invoice.getKey_number_hacienda());

                    if (invoice.getElectronic_billing_document_type() != 0
                            && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                        switch (invoice.getElectronic_billing_document_type()) {
                            case 1:
                                tableInvoice.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.electronic_bill) + " " + pdf.getTextView(invoice.getPayment_type_id() == 2 ? R.string.invoice_credit : R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                                break;
                            case 4:
                                tableInvoice.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.electronic_ticket) + " " + pdf.getTextView(invoice.getPayment_type_id() == 2 ? R.string.invoice_credit : R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                                break;
                        }
                    }
                    // Six columns: the QR takes 1 and the text 5. Three leading newlines push the
                    // text down beside the QR image.
                    PdfPTable tableQR = new PdfPTable(6);
                    tableQR.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableQR.setWidthPercentage(100);

                    PdfPCell celdaQR = pdf.image_qr(qr, 1, pdf.BASE_TRANSPARENT, referance, context);
                    tableQR.addCell(celdaQR);
                    tableQR.addCell(pdf.newCelda8("\n\n\n" + referance, 5, Element.ALIGN_LEFT));

                    document.add(tableQR);
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }

            // The tracking section needs the show_qr_tracking permission. The service type picks
            // the link caption, and types outside 1 to 6 add nothing.
            if (PermissionUser.isPermission("show_qr_tracking")) {
                switch (Config.SERVICE_TYPE) {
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
                    default:
                        break;
                }
            }

            /**
             * Agregar espacio
             */
            document.add(new Paragraph(" "));
            // Two blank paragraphs leave some space after the last section.
            document.add(new Paragraph(" "));

            // Closing flushes and ends the file before the listener is notified, so anything
            // opened from onCreatePdf sees a finished PDF.
            document.close();
            listener.onCreatePdf();
        } catch (Exception e) {
            // Any exception in the build lands here. The message uses the cause when there is one
            // and the exception itself otherwise. onCreatePdf is not called on this path. Closing
            // the document releases the file.
            try { document.close(); } catch (Exception ignored) { }
            listener.onCreatePdfError(e.getCause() != null ? e.getCause().toString() : e.toString());
            e.printStackTrace();
        }
        // Always null; callers learn the outcome only through the listener.
        return null;
    }

    /**
     * Appends the tracking section. First comes a link whose text is the given string resource and
     * whose target is the diagnostic URL plus the order hash key. Then a 5-column row holds the
     * app QR drawable 1, a QR of the same URL 1 and a message 3, followed by a separator and a
     * footer message.
     */
    private void getHash_key(Document document, int route) throws DocumentException {
        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + invoice.getHash_key_order();

        Paragraph p1 = new Paragraph();
        p1.add(new Phrase("", pdf.helveticaBlue_12));

        Anchor anchor = new Anchor(pdf.getTextView(route).toUpperCase(), pdf.helveticaBlue_12);
        // setReference turns the anchor text into a clickable external link to the tracking URL.
        anchor.setReference(url);
        anchor.setFont(pdf.helveticaBlue_12);

        p1.add(anchor);

        document.add(p1);

        PdfPTable tableQR = new PdfPTable(5);
        tableQR.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableQR.setWidthPercentage(100);

        tableQR.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        PdfPCell celdaQR = pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, url, context);

        tableQR.addCell(celdaQR);
        tableQR.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));

        document.add(tableQR);
        document.add(new LineSeparator(0.5f, 100f, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));

        String message_footer = pdf.getTextView(R.string.ds_message_footer);
        // ds_message_footer is a format string filled with the company name from
        // Config.getCompany(), while the rest of the document reads the company from
        // GlobalContext.
        message_footer = String.format(message_footer, Config.getCompany().getName());
        document.add(new Paragraph(message_footer, pdf.helvetica_8));
    }

    /**
     * Fills the vehicle rows of the 6-column client table with label/value pairs: plate and year,
     * brand and model, colour with a spacer and the distance, then optional fleet, insurance and
     * notice rows. Each optional row is padded to a full 6 so later rows stay aligned.
     */
    private void vehicleDetails(PdfPTable tableHeader) {
        tableHeader.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        tableHeader.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 prints as a blank value instead of the number.
        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

        tableHeader.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT));

        tableHeader.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

        tableHeader.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        tableHeader.addCell(pdf.getColorVehicle(1, invoice.getVehicle().getColor(), pdf.helvetica_8));

        tableHeader.addCell(pdf.newCeldaEmpty(1));
        // The label follows invoice.is_miles. The value is always the invoice's kilometers field
        // formatted with NUMBER_FORMAT.
        tableHeader.addCell(pdf.newCelda8(invoice.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        tableHeader.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers()), 2, Element.ALIGN_LEFT));

        // Fleet row: label 1 + value 2 + a 3-column filler = 6.
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
            tableHeader.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.activo_fleet)), 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getFleet(), 2, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaEmpty(3));
        }

        // The insurance section appears only with a nonzero policy id: a full-width heading, then
        // six label/value pairs, two per row.
        if (invoice.getVehicle().getInsurance_policy_id() != 0) {
            tableHeader.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
            // When is_deductible is set, the cell shows the yes_true_no_false text with the
            // formatted amount, and otherwise the yes_false_no_true text. The demerit cell below
            // follows the same rule with its own flag and amount.
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().is_deductible() ?
                            String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(invoice.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true),
                    2, Element.ALIGN_LEFT));

            tableHeader.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().is_demerito() ?
                            String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(invoice.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true),
                    2, Element.ALIGN_LEFT));
        }

        // Notice row: label 1 + value 2 + a 3-column filler = 6, and only when the notice number
        // is non-empty.
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
            tableHeader.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaBorderBottom(invoice.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
            tableHeader.addCell(pdf.newCeldaEmpty(3));
        }
    }


    /**
     * Replaces the object notified at the end of doInBackground. The field is read only there, so
     * a listener set before the build finishes is the one that gets the callback.
     */
    public void setListener(OnCreateInvoice_PDF_Listener listener) {
        this.listener = listener;
    }

    /**
     * Page footer showing the invoice number.
     */
    class PdfFooter extends PdfPageEventHelper {

        /**
         * 7-point italic font used for the footer text.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7f, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * iText calls this at the end of every page, so each page gets the number. x is the
         * midpoint between the margins: on A4 with 36-point margins, left() is 36 and right() is
         * 559, so (559 - 36) / 2 + 36 = 297.5. y is 10 points below the bottom margin.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0
            );
        }
    }

    /**
     * Define Listener.
     */
    public interface OnCreateInvoice_PDF_Listener {
        /**
         * Called once the document is closed and the file is complete, on the worker thread.
         */
        void onCreatePdf();

        /**
         * Called instead of onCreatePdf when the build throws, also on the worker thread.
         */
        void onCreatePdfError(String message);
    }
}
