/*
 * Builds an A4 PDF for a credit payment on a background thread and reports the outcome through the
 * listener. The constructor captures the credit, the listener and a context, and reads the company
 * from the global singleton. doInBackground writes the file in order: a header row with the logo,
 * company details and payment numbers, then the client name, a breakdown by payment method with
 * its sum, a balance block with a signature area, and optional observations. A footer page event
 * stamps the payment number under each page. The document is closed before either callback fires.
 */
package com.teltevo.tallermoto.asyncTask.pdf.credit;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.credit.OnCredit_pdf;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.credit.Credit;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.Utility;
import com.itextpdf.text.Document;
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
import java.io.FileOutputStream;

public class CreditPayment_pdf_task extends AsyncTask {

    /**
     * Source of every amount, date, number and name printed in the document.
     */
    private Credit credit;
    private Company company;
    private PDF_HelperUtility pdf;
    private OnCredit_pdf listener;
    private Context context;

    public CreditPayment_pdf_task(Credit credit, OnCredit_pdf listener, Context context) {
        this.credit = credit;
        // The company is read once, when the task is created, so a company set on GlobalContext
        // afterwards is not used for this document.
        this.company = GlobalContext.getInstance().getCompany();
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.context = context;
    }// end constructor

    @Override
    protected Object doInBackground(Object[] objects) {
        Document document = new Document(PageSize.A4);
        try {

            // The file name is fixed, so every run writes to the same name.
            File someFile = FileUtility.newFile("credito.pdf");

            PdfWriter write = PdfWriter.getInstance(document, new FileOutputStream(someFile));
            document.open();
            // The footer is registered right after open(). onEndPage fires when a page ends, so
            // the first page still gets its footer.
            write.setPageEvent(new PdfFooter(pdf.getTextView(R.string.payment_number, String.valueOf(credit.getBalance_id()))));

            // addHeader stores a name/content pair as document metadata, not as text drawn on the
            // page.
            document.addHeader(pdf.getTextView(R.string.invoice_number, String.valueOf(credit.getInvoice_number())),
                    pdf.getTextView(R.string.order_number_pdf, String.valueOf(credit.getInvoice_number())));

            PdfPTable table = new PdfPTable(5);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);

            // Company logo
            PdfPCell image = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            // The logo cell has no right border, and the company block beside it has no left
            // border, so the two read as one framed area.
            image.setBorderWidthBottom(1f);
            image.setBorderWidthTop(1f);
            image.setBorderWidthLeft(1f);
            image.setBorderWidthRight(0f);

            table.addCell(image);

            PdfPTable headerTable = new PdfPTable(1);
            headerTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            headerTable.setWidthPercentage(100);

            headerTable.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            headerTable.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(),
                    1, Element.ALIGN_CENTER));

            // The separator and second phone are both blanked when the second phone is empty. With
            // only "2222" the text is " 2222    ", and with a second "3333" it becomes " 2222  |
            // 3333".
            headerTable.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));

            // Cell phone, website, email and slogan rows are added only when non-empty, so the
            // header block's height changes with the company data.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                headerTable.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                headerTable.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                headerTable.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));

            headerTable.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                headerTable.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));

            PdfPCell headers = new PdfPCell(headerTable);
            headers.setColspan(3);
            headers.setBorderWidthBottom(1f);
            headers.setBorderWidthTop(1f);
            headers.setBorderWidthLeft(0f);
            headers.setBorderWidthRight(0f);
            headers.setBorderColor(pdf.BASE_BLUE);
            headers.setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(headers);

            // Sales numbers table
            PdfPTable number = new PdfPTable(1);
            number.setHorizontalAlignment(Element.ALIGN_CENTER);
            number.setWidthPercentage(100);

            // Label and value rows alternate: payment number, invoice number, then date and
            // 12-hour time, all taken from the credit.
            number.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.payment_number).toUpperCase(), Element.ALIGN_RIGHT));
            number.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(credit.getBalance_id()), 1, Element.ALIGN_RIGHT));

            number.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.invoice_number).toUpperCase(), Element.ALIGN_RIGHT));
            number.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(credit.getInvoice_number()), 1, Element.ALIGN_RIGHT));

            number.addCell(pdf.newCelda8(R.string.date_pdf, PatternFormatUtility.GET_DATE_FORMAT(credit.getDate()), Element.ALIGN_RIGHT));
            number.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(credit.getDate()), 1, Element.ALIGN_RIGHT));

            // number table has own cell
            PdfPCell numbers = new PdfPCell(number);
            numbers.setBorderWidthBottom(1f);
            numbers.setBorderWidthTop(1f);
            numbers.setBorderWidthLeft(0f);
            numbers.setBorderWidthRight(1f);
            numbers.setColspan(2);
            numbers.setBorderColor(pdf.BASE_BLUE);
            numbers.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(numbers);

            document.add(table);

            // A single-space paragraph is used only as vertical spacing between blocks.
            document.add(new Paragraph(" "));
            document.add(new Paragraph(pdf.getTextView(R.string.client_name, credit.getClient_name())));
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            document.add(new Paragraph(" "));

            // Payment Methods
            PdfPTable payment = new PdfPTable(5);
            payment.setHorizontalAlignment(Element.ALIGN_LEFT);
            payment.setWidthPercentage(100);

            payment.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.cash).toUpperCase(), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.card).toUpperCase(), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.transfer).toUpperCase(), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.check).toUpperCase(), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 1, Element.ALIGN_LEFT));

            payment.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCash_amount(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCard_amount(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getAmount_transaction(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getAmount_check(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
            payment.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCash_amount() + credit.getCard_amount()
                    + credit.getAmount_transaction() + credit.getAmount_check(), credit.getSymbol()), 1, Element.ALIGN_LEFT));

            document.add(payment);
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            document.add(new Paragraph(" "));

            // Balance Table
            PdfPTable balance = new PdfPTable(12);
            balance.setHorizontalAlignment(Element.ALIGN_LEFT);
            balance.setWidthPercentage(100);

            // This blank cell has only a bottom border and acts as the signature line. The label
            // for it sits in the next row, and the trade number in the row after.
            balance.addCell(pdf.newCeldaBorderBottom("", 6, Element.ALIGN_CENTER));
            balance.addCell(pdf.newCeldaEmpty(1));
            balance.addCell(pdf.newCeldaBold_10(R.string.previous_balance, "", 2, Element.ALIGN_LEFT));
            balance.addCell(pdf.newCeldaBold_10(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getLast_balance(), credit.getSymbol()), 3, Element.ALIGN_RIGHT));

            balance.addCell(pdf.newCeldaBold_10(R.string.signature_and_identification_of_the_client, "", 6, Element.ALIGN_CENTER));
            balance.addCell(pdf.newCeldaEmpty(1));
            balance.addCell(pdf.newCeldaBold_10(R.string.payment, "", 2, Element.ALIGN_LEFT));
            // Repeats the four-method sum from the payment table, using the formatter overload
            // that takes no currency symbol.
            balance.addCell(pdf.newCeldaBold_10(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCash_amount() + credit.getCard_amount()
                    + credit.getAmount_transaction() + credit.getAmount_check()), 3, Element.ALIGN_RIGHT));

            balance.addCell(pdf.newCelda8(company.getTrade_number(), 6, Element.ALIGN_CENTER));
            balance.addCell(pdf.newCeldaEmpty(1));
            // The current balance is drawn as a red bordered pair. The label cell drops its right
            // border and the amount cell drops its left border, so they form one box. Both get 6
            // points of padding.
            PdfPCell balance_left = pdf.newCeldaRedBorderBoll_10(R.string.current_balance, "", 2, Element.ALIGN_LEFT);
            balance_left.setBorderWidthRight(0f);
            balance_left.setPadding(6f);
            balance.addCell(balance_left);
            PdfPCell balance_right = pdf.newCeldaRedBorderBoll_10(PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCurrent_credit_balance(), credit.getSymbol()), 3, Element.ALIGN_RIGHT);
            balance_right.setBorderWidthRight(1f);
            balance_right.setBorderWidthLeft(0f);
            balance_right.setPadding(6f);
            balance.addCell(balance_right);
            document.add(balance);

            // Observations, with their separator line, are printed only when present.
            if (!Utility.IS_EMPTY_OR_NULL(credit.getObservations())) {
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                document.add(new Paragraph(pdf.getTextView(R.string.observation, credit.getObservations())));
            }

            // Closing writes out the remaining content and the file before success is signalled,
            // so the listener sees a complete file.
            document.close();
            listener.onSussesCredit_PDF();

        } catch (Exception e) {
            e.printStackTrace();
            // The close is wrapped in its own try, so a second failure while closing cannot skip
            // the failure callback.
            try { document.close(); } catch (Exception ignored) { }
            // Both callbacks run on the AsyncTask worker thread, not the UI thread.
            listener.onFailCredit_PDF();
        }

        // Nothing is returned because results are delivered only through the listener.
        return null;
    }// end doInBackground

    /**
     * Page event that draws one fixed line of text below the content area of every finished page.
     */
    class PdfFooter extends PdfPageEventHelper {
        /**
         * Small 7-point italic font for the footer text.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7,
                Font.ITALIC);

        String footer_text = "";

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // The x position is half the content width plus the left margin, which is the page's
            // horizontal centre. For A4 (595 wide) with iText's default 36-point margins: (559 −
            // 36) / 2 + 36 = 297.5. The y position is 10 points below the bottom margin, 36 − 10 =
            // 26.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER,
                    new Phrase(footer_text
                            , ffont), (document.right() - document.left()) / 2
                            + document.leftMargin(), document.bottom() - 10, 0);
        }
    }

    @Override
    protected void onPreExecute() {
        // No setup is done before the background work beyond the base class behaviour.
        super.onPreExecute();
    }// end onPreExecute

}// end class
