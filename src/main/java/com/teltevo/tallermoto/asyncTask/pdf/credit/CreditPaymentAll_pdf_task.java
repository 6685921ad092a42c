/*
 * Builds a PDF receipt that lists several credit payments for one client and writes it to
 * creditoglobal.pdf on a background thread. The constructor stores the main credit, the list of
 * payment records, the detail holding the current balance, and a callback. doInBackground then
 * lays out, in order: a company header table, the client line, an optional reference number, one
 * row per payment, the summed total with the current balance, and optional observations. Company
 * data is read from GlobalContext once, when the task object is created. The outcome is reported
 * only through the callback: success after the document is closed, failure after any exception.
 */
package com.teltevo.tallermoto.asyncTask.pdf.credit;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.credit.OnCreditAll_pdf;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.credit.Credit;
import com.teltevo.tallermoto.model.credit.CreditDetail;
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
import java.util.ArrayList;

/**
 * Raw AsyncTask: execute arguments are never read and doInBackground always returns null, so
 * onPostExecute receives nothing useful.
 */
public class CreditPaymentAll_pdf_task extends AsyncTask
{
   


    private Context context;
    private OnCreditAll_pdf listener;
    private Credit credit;
    private CreditDetail creditDetail;
    /**
     * Payment records shown as table rows; the rows, the card check and the total all come from
     * this list, while client name, currency symbol, reference and observations come from credit.
     */
    private ArrayList<Credit> creditList;
    /**
     * Set to true during doInBackground as soon as any record in creditList has a positive card
     * amount; it decides whether the reference line is printed.
     */
    private boolean is_payment_card;
    /**
     * Running sum of the rounded payments, built up in doInBackground and printed in the totals
     * table; the constructor sets it to zero.
     */
    private float total_payemet;
    /**
     * Field initialisers run before the constructor body, so the company shown is whatever
     * GlobalContext holds when the task is created, not when it executes.
     */
    private Company company =GlobalContext.getInstance().getCompany();
    private PDF_HelperUtility pdf;

    public CreditPaymentAll_pdf_task(Credit credit, ArrayList<Credit> crdList, CreditDetail creditDetail, OnCreditAll_pdf listener, Context context)
    {
        this.listener = listener;
        this.credit = credit;
        this.creditList = crdList;
        this.is_payment_card = false;
        this.creditDetail = creditDetail;
        this.total_payemet = 0f;
        this.pdf = new PDF_HelperUtility();
        this.context =context;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Created outside the try so the catch block can still close it after a failure.
        Document document = new Document(PageSize.A4);
        try
        {

            File file = FileUtility.newFile("creditoglobal.pdf");
            // The writer is bound to the document before open(), so everything added afterwards
            // streams into this file.
            PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();

            // Header table; the logo cell, the company cell and the date cell are placed across it
            // from left to right.
            PdfPTable tablemain = new PdfPTable(5); // 5 columns.

            tablemain.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablemain.setWidthPercentage(100f);


            PdfPCell cell;

            PdfPTable cellTable;

            /*START COLUMN LOGO*/
            cell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, this.context);

            // The logo cell keeps its left border and drops its right one, so it joins the company
            // cell beside it into one framed header.
            cell.setBorderWidthBottom(1f);
            cell.setBorderWidthTop(1f);
            cell.setBorderWidthLeft(1f);
            cell.setBorderWidthRight(0f);
            tablemain.addCell(cell);
            
            // info de la empresa
            cellTable = new PdfPTable(1);
            cellTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTable.setWidthPercentage(100f);


            cellTable.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));

            cellTable.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical()+" "+company.getCed_juridical(), 1, Element.ALIGN_CENTER));

            cellTable.addCell(pdf.newCelda8(R.string.company_phone,String.format(" %s  %s  %s",company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())? "" : "|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())? "" : company.getSecond_phone()), Element.ALIGN_CENTER));

            if(!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                cellTable.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long,company.getCell_phone(), Element.ALIGN_CENTER));
            if(!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                cellTable.addCell(pdf.newCelda8(R.string.company_web,company.getWebsite(), 1, Element.ALIGN_CENTER));
            if(!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                cellTable.addCell(pdf.newCelda8(R.string.company_email,": "+ company.getEmail(), 1, Element.ALIGN_CENTER));
            cellTable.addCell(pdf.newCelda8(R.string.address_company,company.getAddress(), Element.ALIGN_CENTER));


            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                cellTable.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));


            // Company info is nested in one cell spanning three columns, with only top and bottom
            // borders, so the frame continues between the logo and date cells.
            cell = new PdfPCell(cellTable);
            cell.setColspan(3);
            cell.setBorderWidthBottom(1f);
            cell.setBorderWidthTop(1f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderColor(pdf.BASE_BLUE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablemain.addCell(cell);



            /*END COLUMN LOGO*/

            /*COLUMN DATE*/

            cellTable = new PdfPTable(1);
            cellTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTable.setWidthPercentage(100f);
            cellTable.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.payments).toUpperCase(), Element.ALIGN_RIGHT));

            // The date comes from the first record of creditList when a list is given, otherwise
            // from credit; the time on the next row always uses credit's date.
            cellTable.addCell(pdf.newCelda8(R.string.date_pdf, PatternFormatUtility.GET_DATE_FORMAT((creditList != null ? creditList.get(0) : credit).getDate()), Element.ALIGN_RIGHT));
            cellTable.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(credit.getDate()), 1, Element.ALIGN_RIGHT));

            cell = new PdfPCell(cellTable);
            cell.setBorderWidthBottom(1f);
            cell.setBorderWidthTop(1f);
            cell.setBorderWidthLeft(0f);
            // The right border closes the header frame started by the logo cell's left border.
            cell.setBorderWidthRight(1f);
            cell.setColspan(2);
            cell.setBorderColor(pdf.BASE_BLUE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablemain.addCell(cell);

        /*END COLUMN DATE*/

            document.add(tablemain);

            /*SPACE CLIENT*/
            Paragraph paragraph = new Paragraph(" ");
            document.add(paragraph);
            /*END SPACE CLIENT*/

            /*HEAD CLIENT*/

            PdfPTable infoClient = new PdfPTable(2);
            infoClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            infoClient.setWidthPercentage(100f);

            //cell left table client
            infoClient.addCell(pdf.newCeldaBorderBottom(R.string.prompt_client,": " + credit.getClient_name(), 2, Element.ALIGN_LEFT));

            // The client cell spans both columns of infoClient, so it fills the table's single
            // row.
            document.add(infoClient);

            // Stops at the first record with a positive card amount; for example, card amounts 0,
            // 25, 0 set the flag at the second record. The printed reference number is always
            // credit's, whichever record set the flag.
            for (Credit c: creditList)
            {
                if(c.getCard_amount()>0)
                {
                    is_payment_card = true;
                    break;
                }
            }
            if (is_payment_card)
                document.add(new Paragraph(pdf.getTextView(R.string.reference_number, String.valueOf(credit.getReference_number())), pdf.helvetica_10));
            Paragraph space2 = new Paragraph(" ");
            document.add(space2);
            /*PAYMENT DETAILS*/
            PdfPTable detailList = new PdfPTable(8);
            detailList.setHorizontalAlignment(Element.ALIGN_LEFT);
            detailList.setWidthPercentage(100f);

            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.invoice_number).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.payment_number).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.cash).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.card).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.transfer_short).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.check).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 1, Element.ALIGN_LEFT));
            detailList.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.current_balance).toUpperCase(), 1, Element.ALIGN_LEFT));


            for (Credit c : creditList)
            {
                detailList.addCell(pdf.newCelda8(String.valueOf(c.getInvoice_number()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(String.valueOf(c.getId()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getCash_amount(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getCard_amount(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getAmount_transaction(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getAmount_check(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
                // The total column shows getPayment as stored; the cash, card, transfer and check
                // amounts beside it are shown separately and are not added up here.
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getPayment(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
                detailList.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(c.getNew_balance(), credit.getSymbol()), 1, Element.ALIGN_LEFT));
            }
            document.add(detailList);

            // Each payment goes through NUMBER_FORMAT_ROUND before it is added, so the total is a
            // sum of rounded values, which can differ from rounding the raw sum.
            for (Credit c : creditList)
            {
                total_payemet += PatternFormatUtility.NUMBER_FORMAT_ROUND(c.getPayment());
            }

            LineSeparator lineSeparator = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
            document.add(lineSeparator);
            document.add(new Paragraph(" "));


            // Later rows are sized to twelve columns: the signature row uses 6 + 1 + 2 + 3 = 12
            // and the trade number row 6 + 6 = 12, so each of them ends exactly at a row boundary.
            PdfPTable table_totals = new PdfPTable(12); // 12 columns.

            table_totals.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_totals.setWidthPercentage(100f);

            table_totals.addCell(pdf.newCeldaBorderBottom("",6, Element.ALIGN_CENTER));
            table_totals.addCell(pdf.newCeldaEmpty(1));
            //begin bottom

            table_totals.addCell(pdf.newCeldaBold_10(R.string.total_payment,"", 2, Element.ALIGN_LEFT));
            table_totals.addCell(pdf.newCeldaBold_10(PatternFormatUtility.CURRENCY_FORMAT_POS(total_payemet, credit.getSymbol()),13, Element.ALIGN_RIGHT));

            //endbottom
            //single left
            table_totals.addCell(pdf.newCeldaBold_10(R.string.signature_and_identification_of_the_client,6, Element.ALIGN_CENTER));
            table_totals.addCell(pdf.newCeldaEmpty(1));
            // The label and amount cells form one red-bordered box: the label has no right border
            // and the amount no left border, and both use padding 6.
            PdfPCell celda = pdf.newCeldaRedBorderBoll_10(R.string.current_balance,"",2, Element.ALIGN_LEFT);
            celda.setBorderWidthRight(0f);
            celda.setPadding(6f);
            table_totals.addCell(celda);

            // The balance comes from creditDetail, not from the per-record new balance values
            // shown in the table above.
            celda = pdf.newCeldaRedBorderBoll_10(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getCurrent_credit_balance(), credit.getSymbol()),3, Element.ALIGN_RIGHT);
            celda.setBorderWidthRight(1f);
            celda.setBorderWidthLeft(0f);
            celda.setPadding(6f);
            table_totals.addCell(celda);
            //endSingle

            table_totals.addCell(pdf.newCelda8(company.getTrade_number(),6, Element.ALIGN_CENTER));
            table_totals.addCell(pdf.newCeldaEmpty(6));

            document.add(table_totals);

            // The separator line and the observations paragraph appear only when credit has
            // non-empty observations.
            if (!Utility.IS_EMPTY_OR_NULL(credit.getObservations()))
            {
                LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
                document.add(line);
                Paragraph ob = new Paragraph(pdf.getTextView(R.string.observation, credit.getObservations()));
                document.add(ob);
            }
            // Closing finishes the file; the success callback fires only after this, and like the
            // failure callback it runs on the background thread, not the UI thread.
            document.close();

            listener.onSussesCreditAll_PDF();

        } catch (Exception e)
        {
            e.printStackTrace();
            // Closing is tried again with any exception ignored, so onFailCrediAll_PDF is still
            // reached even if the document cannot be closed.
            try { document.close(); } catch (Exception ignored) { }
            listener.onFailCrediAll_PDF();
        }
        return null;
    }

    /**
     * Page event helper that writes footer_text in 7-point italic at the end of each page it is
     * registered for.
     */
    class PdfFooter extends PdfPageEventHelper
    {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text)
        {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document)
        {
            // x is half the content width plus the left margin, the middle of the text area; for
            // example, A4 width 595 with 36-point margins gives 523 / 2 + 36 = 297.5. y sits 10
            // points below the bottom margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer_text, ffont), (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }

    }
}
