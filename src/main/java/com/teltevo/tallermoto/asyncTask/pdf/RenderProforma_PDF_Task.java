/*
 * Builds an A4 quotation PDF for one proforma on a background thread and reports the outcome
 * through a listener. doInBackground lays the document out top to bottom: a framed company and
 * quotation header, a client and vehicle table, item tables per category, a totals grid, then
 * observation, photos, terms and signature. Before rendering, getSutTotalG and getSutTotalE sum
 * taxed and exempt amounts. getSutTotalG also writes sub_total and price_iva back into the items.
 * Nested products are then moved into the product list. On success doInBackground returns true and
 * onPostExecute calls the success callback. On failure it calls the fail callback itself and
 * returns null.
 */
package com.teltevo.tallermoto.asyncTask.pdf;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.Photo;
import com.teltevo.tallermoto.model.company.TermsConditions;
import com.teltevo.tallermoto.model.company.UserSignature;
import com.teltevo.tallermoto.model.proforma.Proforma;
import com.teltevo.tallermoto.model.proforma.ProformaItem;
import com.teltevo.tallermoto.model.proforma.ProformaPackage;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.PDF_HelperUtility;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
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
 * Build the task with the proforma, terms, photos, listener, signature and context, then execute
 * it. All state is set in the constructor and read by doInBackground, vehicleDetail and
 * onPostExecute.
 */
public class RenderProforma_PDF_Task extends AsyncTask {

    private Context context;
    /**
     * Receives onCreateProformaPdfFail from doInBackground's catch and onCreateProformaPdfSuccess
     * from onPostExecute. It may be null, in which case neither callback is made.
     */
    private RenderProforma_PDF_TaskListenr listener;
    /**
     * Single helper for this task that builds every cell and supplies the fonts, colours and
     * string lookups used in the layout.
     */
    private PDF_HelperUtility pdf;

    private Proforma proforma;
    private TermsConditions termsConditions;
    /**
     * Iterated and streamed in the photos section. A null list throws there, and the outer catch
     * reports failure.
     */
    private ArrayList<Photo> itemsPhotos;
    /**
     * When false, every money cell prints the R.string.lines text instead of a formatted amount.
     */
    private Boolean seePrices;
    /**
     * Read only inside the signature section, whose own try/catch skips that section if this is
     * null or its path is missing.
     */
    private UserSignature userSignature;

    public RenderProforma_PDF_Task(Proforma proforma, TermsConditions termsConditions, ArrayList<Photo> photos, RenderProforma_PDF_TaskListenr listener, UserSignature userSignature, Context context) {
        this.proforma = proforma;
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.termsConditions = termsConditions;
        this.itemsPhotos = photos;
        // The permission is checked once, here, so a permission change between construction and
        // execution does not affect the output.
        this.seePrices= PermissionUser.isPermission("seepricespdf");
        this.userSignature= userSignature;
        this.context= context;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // Created outside the try so the catch block can still close it after a partial write.
        Document doc = new Document(PageSize.A4);
        try {


            // totalG collects taxed amounts and totalE exempt amounts. Both are printed in the
            // footer grid, totalG only when taxes are shown.
            float totalE = 0f, totalG = 0f;

            // The output always uses the same file name. The writer streams into it from doc.open
            // until doc.close.
            File file = FileUtility.newFile("proforma.pdf");
            PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
            doc.open();

            //footer and header
            PdfFooter event = new PdfFooter(pdf.getTextView(R.string.quotation, String.valueOf(proforma.getProform_number())));
            // Registered on the writer so PdfFooter.onEndPage runs as each page finishes, stamping
            // the quotation number on every page.
            writer.setPageEvent(event);

            // This records a header metadata entry: the name carries the proforma number and the
            // content the id. The visible per-page text comes from the page event above.
            doc.addHeader( pdf.getTextView(R.string.quotation, String.valueOf(proforma.getProform_number())), pdf.getTextView(R.string.quotation, String.valueOf(proforma.getId())));

            //Header
            PdfPTable header = new PdfPTable(4);
            // Four-column frame: logo (1) + company block (colspan 2) + quotation block (1) = 4
            // columns, so the row closes exactly.
            header.setHorizontalAlignment(Element.ALIGN_LEFT);
            header.setWidthPercentage(100f);

            PdfPCell logo = pdf.image_logo( ApiConstant.URL_COMPANY_LOGO_250+ Config.getCompany().getPhoto_url(), 1, pdf.BASE_TRANSPARENT, this.context );

            // The logo has no right border, the company cell has only top and bottom borders, and
            // the quotation cell has no left border. Together the three cells read as one outlined
            // box.
            logo.setBorderWidthBottom(1f);
            logo.setBorderWidthTop(1f);
            logo.setBorderWidthLeft(1f);
            logo.setBorderWidthRight(0f);

            header.addCell(logo);

            // A nested one-column table, so each optional line below can be skipped without
            // breaking the outer four-column grid.
            PdfPTable company = new PdfPTable(1);
            company.setHorizontalAlignment(Element.ALIGN_CENTER);
            company.setWidthPercentage(100f);

            company.addCell( pdf.newCeldaBold_10( Config.getCompany().getName(), Element.ALIGN_CENTER ) );

            company.addCell( pdf.newCelda8( GlobalContext.getInstance().getSetting().getLbl_ced_juridical()+" "+Config.getCompany().getCed_juridical(), 1, Element.ALIGN_CENTER ) );
            // The pipe separator and the second phone are printed only when a second phone exists.
            company.addCell( pdf.newCelda8( R.string.company_phone, String.format(" %s  %s  %s", Config.getCompany().getMain_phone(), !Utility.IS_EMPTY_OR_NULL(Config.getCompany().getSecond_phone()) ? "|": "", !Utility.IS_EMPTY_OR_NULL(Config.getCompany().getSecond_phone()) ? Config.getCompany().getSecond_phone(): ""), Element.ALIGN_CENTER ) );

            // Cell phone, website, email and slogan rows appear only when the company value is not
            // empty or null. Main phone and address rows are always added.
            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getCell_phone()))
                company.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, Config.getCompany().getCell_phone(), Element.ALIGN_CENTER ) );

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getWebsite()))
                company.addCell(pdf.newCelda8(R.string.company_web, Config.getCompany().getWebsite(), 1, Element.ALIGN_CENTER ) );

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getEmail()))
                company.addCell(pdf.newCelda8(R.string.company_email, ": "+Config.getCompany().getEmail(), 1, Element.ALIGN_CENTER ) );

            company.addCell(pdf.newCelda8(R.string.address_company, Config.getCompany().getAddress(), Element.ALIGN_CENTER ) );

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getInvoice_legend()))
                company.addCell( pdf.newCeldaBold_10( R.string.our_slogan, ": "+Config.getCompany().getInvoice_legend(), 1, Element.ALIGN_CENTER ) );

            // Colspan 2 is needed to fill the middle of the four-column header.
            PdfPCell company_celda = new PdfPCell( company );
            company_celda.setColspan( 2 );
            company_celda.setBorderWidthBottom(1f);
            company_celda.setBorderWidthTop(1f);
            company_celda.setBorderWidthLeft(0f);
            company_celda.setBorderWidthRight(0f);
            company_celda.setBorderColor( pdf.BASE_BLUE );
            company_celda.setHorizontalAlignment(  Element.ALIGN_CENTER );
            header.addCell(company_celda);


            PdfPTable proforma_table = new PdfPTable( 1 );
            proforma_table.setHorizontalAlignment(Element.ALIGN_CENTER);
            proforma_table.setWidthPercentage(100f);

            // Right-aligned title, number, creation date and due date. Both dates go through the
            // same formatter.
            proforma_table.addCell( pdf.newCeldaBold_10( R.string.quotation, Element.ALIGN_RIGHT ) );
            proforma_table.addCell(pdf.newCeldaRedBol_10( R.string.number, String.valueOf(proforma.getProform_number()), 1, Element.ALIGN_RIGHT ) );

            proforma_table.addCell(pdf.newCelda8(R.string.creation_date_proforma, ": "+ PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getCreation_date()), Element.ALIGN_RIGHT ) );

            proforma_table.addCell(pdf.newCelda8(R.string.end_date_proforma, ": "+ PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getDue_date()), Element.ALIGN_RIGHT ) );

            PdfPCell proforma_celda = new PdfPCell( proforma_table );
            proforma_celda.setBorderWidthBottom(1f);
            proforma_celda.setBorderWidthTop(1f);
            proforma_celda.setBorderWidthLeft(0f);
            proforma_celda.setBorderWidthRight(1f);
            proforma_celda.setBorderColor( pdf.BASE_BLUE );
            proforma_celda.setHorizontalAlignment(  Element.ALIGN_CENTER );
            header.addCell(proforma_celda);
            doc.add(header);


            // Six-column client table. Every row below adds up to 6: section titles span 6, and
            // label/value pairs are 1+2+1+2.
            PdfPTable table = new PdfPTable(6);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100f);

            table.addCell( pdf.newCeldaBorderBottomBoll_10( R.string.client_information, "", 6, Element.ALIGN_LEFT ) );
            table.addCell( pdf.newCelda8(R.string.prompt_client, 1, Element.ALIGN_LEFT ) );
            table.addCell( pdf.newCeldaBorderBottom( proforma.getClient_name(), 2, Element.ALIGN_LEFT ) );
            table.addCell( pdf.newCelda8(R.string.client_email, 1, Element.ALIGN_LEFT ) );
            table.addCell( pdf.newCeldaBorderBottom( proforma.getClient_email(), 2, Element.ALIGN_LEFT ) );

            // The ID and contact row is added when either value is present. Both label/value pairs
            // are then printed even if one of them is empty.
            if (!Utility.IS_EMPTY_OR_NULL(proforma.getClient_ced()) || !Utility.IS_EMPTY_OR_NULL(proforma.getClient_contact())) {
                // The configured country id only picks the label for the ID cell: 59 uses
                // R.string.nif, 73 uses R.string.nit, the Honduras constant uses the setting's
                // label, and any other id uses R.string.client_ced.
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                    case 59:
                        table.addCell(pdf.newCelda8( pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                        break;
                    case 73:
                        table.addCell(pdf.newCelda8( pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                        break;
                    case ViewPdfActivity.COUNTRY_HONDURAS:
                        table.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                        break;
                    default:
                        table.addCell(pdf.newCelda8(R.string.client_ced, 1, Element.ALIGN_LEFT));
                        break;
                }

                table.addCell(pdf.newCeldaBorderBottom(proforma.getClient_ced(), 2, Element.ALIGN_LEFT));

                table.addCell(pdf.newCelda8(R.string.client_contact, 1, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(proforma.getClient_contact(), 2, Element.ALIGN_LEFT));
            }

            // Phone row: label 1 + value 2 + empty 3 = 6, so the row is complete without a second
            // pair.
            if ( !Utility.IS_EMPTY_OR_NULL(proforma.getClient_phone()) ) {
                table.addCell( pdf.newCelda8( R.string.client_phone, 1, Element.ALIGN_LEFT ) );
                table.addCell( pdf.newCeldaBorderBottom( proforma.getClient_phone(), 2, Element.ALIGN_LEFT ) );
                table.addCell( pdf.newCeldaEmpty( 3 ) );
            }

            // vehicle type fixed for this app
            switch (Config.SERVICE_TYPE){
                // The service type picks the vehicle block. Types 1 and 3 show plate and year,
                // then vehicleDetail. Types 2 and 4 show only brand and model under a bicycle
                // heading. Types 5 and 6 show plate and year, then vehicleDetail. Any other type
                // adds no vehicle rows.
                case 1:
                case 3:{
                    if(!Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getPlaque() ) || !Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getYear() )) {
                            table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                            table.addCell(pdf.newCelda8( R.string.plaque, 1, Element.ALIGN_LEFT ) );
                            table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT ) );
                            table.addCell(pdf.newCelda8( R.string.year_vehicle, 1, Element.ALIGN_LEFT ) );
                            // A year of 0 prints as an empty cell. The leading "" makes the
                            // ternary's int or String result a String.
                            table.addCell(pdf.newCeldaBorderBottom( "" + (proforma.getVehicle().getYear() == 0 ? "" : proforma.getVehicle().getYear()), 2, Element.ALIGN_LEFT ) );
                    }
                    vehicleDetail( table );
                    break;
                }
                case 2:
                case 4:{
                    // Unlike the other cases, this heading is added even when brand and model are
                    // both empty.
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
                    if(!Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getBrand_name() ) || !Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getModel_name() )) {
                        table.addCell(pdf.newCelda8( R.string.brand, 1, Element.ALIGN_LEFT ));
                        table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT ) );
                        table.addCell(pdf.newCelda8( R.string.model, 1, Element.ALIGN_LEFT ));
                        table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT ) );
                    }
                    break;
                }
                case 5:
                case 6:{
                    if(!Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getPlaque() ) || !Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getYear() )) {
                        table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                        table.addCell(pdf.newCelda8( R.string.plaque, 1, Element.ALIGN_LEFT ));
                        table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT ) );
                        table.addCell(pdf.newCelda8( R.string.year_vehicle, 1, Element.ALIGN_LEFT ));
                        table.addCell(pdf.newCeldaBorderBottom( "" + (proforma.getVehicle().getYear() == 0 ? "" : proforma.getVehicle().getYear()), 2, Element.ALIGN_LEFT ) );
                    }
                    vehicleDetail( table );
                }
                default:
                    break;
            }


            doc.add(table);

            // A single-space paragraph is used as a vertical spacer between tables.
            doc.add( new Paragraph(" ") );


            //Heander Items
            int colum=11;
            // Items header width: quantity 2 + code 1 + description 4 + unit price 2 + total 2 =
            // 11 columns, or 12 with the tax column.
            if(Utility.showTaxesOnProform()) colum=12;
            PdfPTable header_all_items = new PdfPTable(colum);
            header_all_items.setHorizontalAlignment(Element.ALIGN_LEFT);
            header_all_items.setWidthPercentage(100f);

            header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT ) );
            header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT ) );
            header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT ) );
            if (Utility.showTaxesOnProform()) header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER ) );
            header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT ) );
            header_all_items.addCell( pdf.newCeldaBorderBottom( pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT ) );

            doc.add( header_all_items );


            // These sums run before rendering because getSutTotalG stores sub_total and price_iva
            // on each taxed item. The painting rows below print that sub_total.
            totalG+=getSutTotalG( proforma.getItems_product() );
            totalG+=getSutTotalG( proforma.getItems_repair() );
            totalG+=getSutTotalG( proforma.getItems_painting() );
            totalG+=getSutTotalG( proforma.getItems_review() );
            totalG+=getSutTotalG( proforma.getItems_carwash() );

            // Package items count toward both totals. The exempt share is kept apart and added to
            // totalE afterwards.
            float total_package_e=0f;
            for (ProformaPackage package_item : proforma.getItems_package()) {
                totalG+=getSutTotalG( package_item.getItems() );
                total_package_e+=getSutTotalE( package_item.getItems() );
            }

            totalE+=total_package_e;
            totalE+=getSutTotalE( proforma.getItems_product() );
            totalE+=getSutTotalE( proforma.getItems_repair() );
            totalE+=getSutTotalE( proforma.getItems_painting() );
            totalE+=getSutTotalE( proforma.getItems_review() );
            totalE+=getSutTotalE( proforma.getItems_carwash() );


            // With module 2 on, each painting item's nested products are appended to the product
            // list and the nested list is cleared. This changes the proforma passed in, and each
            // product is then printed once, in the product table.
            if(proforma.getItems_painting().size()>0 && Config.getCompany().isModule( 2 ) ) {
                for (ProformaItem ii :  proforma.getItems_painting()) {
                    if (ii.getItems_products()!=null){
                        proforma.getItems_product().addAll( ii.getItems_products() );
                        ii.getItems_products().clear();
                    }
                }
            }

            // Repair, review and carwash products are moved only when that category is itemized.
            // In pack mode they stay nested with their pack.
            if(proforma.getItems_repair().size()>0 && !proforma.isShow_pack_repair()) {
                for (ProformaItem ii :  proforma.getItems_repair()) {
                    if (ii.getItems_products()!=null){
                        proforma.getItems_product().addAll( ii.getItems_products() );
                        ii.getItems_products().clear();
                    }
                }
            }

            if(proforma.getItems_review().size()>0 && !proforma.isShow_pack_review()) {
                for (ProformaItem ii :  proforma.getItems_review()) {
                    if (ii.getItems_products()!=null){
                        proforma.getItems_product().addAll( ii.getItems_products() );
                        ii.getItems_products().clear();
                    }
                }
            }

            if(proforma.getItems_carwash().size()>0 && !proforma.isShow_pack_carwash()) {
                for (ProformaItem ii :  proforma.getItems_carwash()) {
                    if (ii.getItems_products()!=null){
                        proforma.getItems_product().addAll( ii.getItems_products() );
                        ii.getItems_products().clear();
                    }
                }
            }


            // Printed first and after the moves, so this table also holds the products taken from
            // the other categories.
            if( proforma.getItems_product().size()>0 ) {
                doc.add( pdf.newCeldadItemized(proforma.getItems_product(), R.string.product,  seePrices, proforma.getSymbol()) );
            }

            // Each category is printed as a pack or itemized according to its show_pack flag. Only
            // the itemized form receives the currency symbol.
            if( proforma.getItems_repair().size()>0 ) {
                if(proforma.isShow_pack_repair())
                    doc.add( pdf.newCeldaPack( proforma.getItems_repair(), R.string.repaired_replacement, seePrices) );
                else
                    doc.add( pdf.newCeldadItemized(proforma.getItems_repair(), R.string.repaired_replacement, seePrices, proforma.getSymbol()) );
            }

            if( proforma.getItems_review().size()>0 ) {
                if(proforma.isShow_pack_review())
                doc.add( pdf.newCeldaPack( proforma.getItems_review(), R.string.review, seePrices) );
                else
                doc.add( pdf.newCeldadItemized(proforma.getItems_review(), R.string.review,  seePrices, proforma.getSymbol()) );
            }
            if( proforma.getItems_carwash().size()>0 ) {
                if(proforma.isShow_pack_carwash()) doc.add( pdf.newCeldaPack( proforma.getItems_carwash(), R.string.carwash, seePrices ) );
                else doc.add( pdf.newCeldadItemized(proforma.getItems_carwash(), R.string.carwash,  seePrices, proforma.getSymbol()) );
            }

            // Packages are always rendered in pack form, with the currency symbol.
            if( proforma.getItems_package().size()>0 ) {
                doc.add( pdf.newCeldaPack( proforma.getItems_package(), seePrices, proforma.getSymbol()) );
            }

            // Painting gets its own table only under module 2, the same condition used for moving
            // its products above.
            if( proforma.getItems_painting().size()>0 && Config.getCompany().isModule( 2 ) ) {

                PdfPTable tablePainting0 = new PdfPTable(1);
                tablePainting0.setHorizontalAlignment(Element.ALIGN_LEFT);
                tablePainting0.setWidthPercentage(100f);
                tablePainting0.addCell( pdf.newCeldaBorder_10( pdf.getTextView(R.string.description_of_workforce), 1 ) );
                doc.add( tablePainting0 );



                // Painting width: name (15 - n) + n repair-state columns + total 4 = 19, plus 1
                // for tax. With n = 3: 12 + 3 + 4 = 19.
                int colum_painting=19;
                if(Utility.showTaxesOnProform()) colum_painting=20;

                //Heander painting
                PdfPTable header_painting = new PdfPTable(colum_painting);
                header_painting.setHorizontalAlignment(Element.ALIGN_LEFT);
                header_painting.setWidthPercentage(100f);

                // The name cell shrinks as repair states are added, so the state columns fit
                // inside the fixed 15-column block.
                header_painting.addCell( pdf.newCeldaBotton( R.string.straightening_painting, 15-proforma.getService_reparation_state().size() , pdf.helvetica_10   ) );
                header_painting.addCell( pdf.newCeldaPaintHeader( proforma.getService_reparation_state(),  proforma.getService_reparation_state().size() ) );
                if(Utility.showTaxesOnProform()) header_painting.addCell( pdf.newCeldaHeaderRotate_90( R.string.tax, 1 ) );
                header_painting.addCell( pdf.newCeldaBotton( R.string.total,  4, pdf.helvetica_10, Element.ALIGN_RIGHT) );

                doc.add( header_painting );

                // Rows here are laid out against the header's columns: 15 - n + n + 4, plus 1 with tax.
                PdfPTable tablePainting = new PdfPTable(colum_painting);
                tablePainting.setHorizontalAlignment(Element.ALIGN_LEFT);
                tablePainting.setWidthPercentage(100f);

                // In pack mode each row's amount cell is blank, and one rounded sum is printed on
                // a final subtotal row.
                if( proforma.isShow_pack_painting() ) {
                    float total_paint = 0f;
                    for (ProformaItem ii : proforma.getItems_painting()) {

                        // Each sub_total is rounded before being added, so the printed subtotal is
                        // the sum of rounded values, not a rounded sum.
                        total_paint += PatternFormatUtility.NUMBER_FORMAT_ROUND(ii.getSub_total());
                        tablePainting.addCell(pdf.newCeldaBorder_10(ii.getName(), 15 - proforma.getService_reparation_state().size()));
                        tablePainting.addCell( pdf.newCeldaPaintItem( proforma.getService_reparation_state(), ii.getReparation_states(), proforma.getService_reparation_state().size() ) );
                        // The one-column blank takes the tax slot when taxes are shown.
                        if(Utility.showTaxesOnProform()) tablePainting.addCell(pdf.newCeldaBorder_6("", 1, Element.ALIGN_CENTER ) );
                        tablePainting.addCell(pdf.newCeldaBorder_10("", 4, Element.ALIGN_RIGHT  ) );
                    }


                    // The label and the 4-column amount close the subtotal row.
                    tablePainting.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.prompt_subtotal), colum_painting - 4, Element.ALIGN_RIGHT));
                    tablePainting.addCell(pdf.newCeldaBorder_10( ((seePrices)? PatternFormatUtility.CURRENCY_FORMAT_POS(total_paint, proforma.getSymbol()): pdf.getTextView(R.string.lines) ), 4, Element.ALIGN_RIGHT));
                }
                else {
                    for (ProformaItem ii : proforma.getItems_painting()) {

                        tablePainting.addCell(pdf.newCeldaBorder_10(ii.getName(), 15 - proforma.getService_reparation_state().size()));

                        tablePainting.addCell( pdf.newCeldaPaintItem( proforma.getService_reparation_state(), ii.getReparation_states(), proforma.getService_reparation_state().size() ) );

                        if (Utility.showTaxesOnProform()) {
                            // An apply_iva of 1 labels the row with R.string.iva. Any other value
                            // uses R.string.exe.
                            String iva = ( ii.getApply_iva() == 1 ) ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe);
                            tablePainting.addCell(pdf.newCeldaBorder_6(iva, 1, Element.ALIGN_CENTER));
                        }
                        // An empty or null sub_total prints the excluded_value text instead of an
                        // amount.
                        if( Utility.IS_EMPTY_OR_NULL( ii.getSub_total() ) ) tablePainting.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.excluded_value), 4, Element.ALIGN_RIGHT));
                        else tablePainting.addCell(pdf.newCeldaBorder_10(((seePrices) ? PatternFormatUtility.CURRENCY_FORMAT_POS(ii.getSub_total(), proforma.getSymbol()) : pdf.getTextView(R.string.lines)), 4, Element.ALIGN_RIGHT));
                    }
                }

                doc.add( tablePainting );
            }


            // A 0.5-wide blue rule across 100% of the width, offset 5 below the baseline,
            // separating the items from the totals.
            doc.add(new LineSeparator(0.5f,100, pdf.BASE_BLUE, Element.ALIGN_LEFT,-5f));
            doc.add( new Paragraph(" ") );


            //footer

            PdfPTable footer_00 = new PdfPTable(23);
            // Twenty-three-column totals grid. Each of the four rows sums to 23. For example, the
            // first row is 11 + 3 + 3 + 1 + 2 + 3.
            footer_00.setHorizontalAlignment(Element.ALIGN_LEFT);
            footer_00.setWidthPercentage(100f);

            footer_00.addCell(pdf.newCelda8( pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER ) );

            footer_00.addCell(pdf.newCelda8( R.string.other_charges, "", 3, Element.ALIGN_LEFT ) );
            // Other charges always print as a formatted zero. No field feeds this amount.
            footer_00.addCell(pdf.newCelda8( ((seePrices)? PatternFormatUtility.CURRENCY_FORMAT_POS(0f, proforma.getSymbol()): pdf.getTextView(R.string.lines) ), 3, Element.ALIGN_RIGHT ));
            // An empty one-column cell whose left blue border draws the divider between the left
            // and right totals columns. It is repeated on the next two rows.
            PdfPCell celda_separa_00 = pdf.newCeldaEmpty(1);
            celda_separa_00.setBorderWidthLeft(1f);
            celda_separa_00.setBorderColor(pdf.BASE_BLUE);
            footer_00.addCell( celda_separa_00 );
            footer_00.addCell(pdf.newCelda8( R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT ) );
            footer_00.addCell(pdf.newCelda8( ((seePrices)? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getSubtotal(), proforma.getSymbol()): pdf.getTextView(R.string.lines) ), 3, Element.ALIGN_RIGHT ));

            // Second row: an empty 11-column cell, then taxed total (3+3), divider 1, discount
            // (2+3) = 23.
            footer_00.addCell(pdf.newCeldaEmpty(11));

            // Without taxes, two empty cells of 3 keep the row at 23 columns.
            if(Utility.showTaxesOnProform()) {
                footer_00.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                footer_00.addCell(pdf.newCelda8(((seePrices) ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalG, proforma.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
            }
            else {
                footer_00.addCell(pdf.newCeldaEmpty(3));
                footer_00.addCell(pdf.newCeldaEmpty(3));
            }

            PdfPCell celda_separa_01 = pdf.newCeldaEmpty(1);
            celda_separa_01.setBorderWidthLeft(1f);
            celda_separa_01.setBorderColor(pdf.BASE_BLUE);
            footer_00.addCell( celda_separa_01 );
            footer_00.addCell(pdf.newCelda8( R.string.discount, "", 2, Element.ALIGN_LEFT  ) );
            footer_00.addCell(pdf.newCelda8( ((seePrices)? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getDiscount(), proforma.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));


            // Third row: the company trade number (11), exempt total (3+3), divider 1, then tax
            // (2+3) or empty cells of the same widths.
            footer_00.addCell(pdf.newCelda8( Config.getCompany().getTrade_number(), 11, Element.ALIGN_CENTER ) );

            footer_00.addCell(pdf.newCelda8( R.string.total_e, "", 3, Element.ALIGN_LEFT ) );
            footer_00.addCell(pdf.newCelda8( ((seePrices) ?PatternFormatUtility.CURRENCY_FORMAT_POS(totalE, proforma.getSymbol()): pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
            PdfPCell celda_separa_02 = pdf.newCeldaEmpty(1);
            celda_separa_02.setBorderWidthLeft(1f);
            celda_separa_02.setBorderColor(pdf.BASE_BLUE);
            footer_00.addCell( celda_separa_02 );

            if(Utility.showTaxesOnProform()) {
                footer_00.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
                footer_00.addCell(pdf.newCelda8(((seePrices) ? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal_tax(), proforma.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
            }
            else {
                footer_00.addCell(pdf.newCeldaEmpty(2));
                footer_00.addCell(pdf.newCeldaEmpty(3));
            }


            // Last row: 11 + 4 empty columns push the total 3 columns right, and label 3 + amount
            // 5 = 23.
            footer_00.addCell(pdf.newCeldaEmpty(11));
            footer_00.addCell(pdf.newCeldaEmpty(4));

            // The label drops its right border and the amount drops its left border, so the two
            // red cells read as one boxed total.
            PdfPCell total_table_text = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total,"", 3, Element.ALIGN_LEFT);
            total_table_text.setBorderWidthRight(0);
            total_table_text.setPadding(6f);
            footer_00.addCell( total_table_text );

            PdfPCell toral_table_sum = pdf.newCeldaRedBorderBoll_10(((seePrices)? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal(), proforma.getSymbol()) :pdf.getTextView(R.string.lines)), 5,  Element.ALIGN_RIGHT);
            toral_table_sum.setBorderWidthRight(1f);
            toral_table_sum.setBorderWidthLeft(0f);
            toral_table_sum.setPadding(6f);
            footer_00.addCell( toral_table_sum );


            doc.add( footer_00 );


            //observattion
            if (!Utility.IS_EMPTY_OR_NULL(proforma.getObservation())) {
                // The observation box appears only when the text is not empty or null. The title
                // is followed by the text on a new line.
                doc.add(new Paragraph(" "));

                PdfPTable obs = new PdfPTable(1);
                obs.setHorizontalAlignment( Element.ALIGN_LEFT );
                obs.setWidthPercentage(100f);
                obs.addCell( pdf.newCeldaBorder_8( R.string.observation, "\n"+proforma.getObservation() ) );
                doc.add(obs);
            }

            doc.add(new Paragraph(" "));


            //photos
            PdfPTable t = new PdfPTable(2);
            // Two photos per row.
            t.setHorizontalAlignment( Element.ALIGN_LEFT );
            t.setWidthPercentage(100f);


            for (Photo p : itemsPhotos) {
                try {
                    // Disabled photos add no cell.
                    if( p.is_enable() ) t.addCell(pdf.newCeldaImage( p.getPhoto_url(), this.context ));
                } catch (Exception e) {
                    // A failed image still takes one blank cell, so the cell count stays matched
                    // with the number of enabled photos used for the padding check below.
                    t.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                }
            }

            // Adds one empty cell when the number of enabled photos is odd, so a two-column row
            // left with one photo is completed.
            if ( itemsPhotos.stream().filter(Photo::is_enable).count() %2 != 0 ) t.addCell(pdf.newCeldaEmpty(1));

            doc.add( t );
            doc.add(new Paragraph(" "));


            //terms & conditions
            PdfPTable tableTerms = new PdfPTable(1);
            // The terms table is added in any case, but it gets rows only when the show flag
            // equals 1.
            tableTerms.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableTerms.setWidthPercentage(100f);

            if (this.termsConditions.getShow_terms_and_conditions() == 1) {
                if ( !Utility.IS_EMPTY_OR_NULL( this.termsConditions.getTitle() ) ) {
                    // The title row is bold and centred, and only added when the title is not
                    // empty or null.
                    tableTerms.addCell(pdf.newCelda(this.termsConditions.getTitle(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
                }
                // Each line of the description becomes its own small-font row. A null description
                // throws here, and the outer catch reports failure.
                for (String line : this.termsConditions.getDescription().split("\n")) {
                    tableTerms.addCell(pdf.newCelda(line, 1, Element.ALIGN_LEFT, pdf.helvetica_6));
                }
            }

            doc.add( tableTerms );

            //seccion de firma
            try {
                // Kept in its own try so a missing signature or failed image drops only this
                // section. The table is added only if every step before doc.add succeeds.
                PdfPTable table_firma = new PdfPTable(3);
                table_firma.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_firma.setWidthPercentage(100f);

                // This concatenation throws when userSignature or its path is null, which skips
                // the section.
                final String url_firma = ApiConstant.URL_GET_SIGNATURE_200 + this.userSignature.getPath_signature().trim();
                // Three columns with empty side cells centre the signature image and, on the next
                // row, the "signed by" line.
                table_firma.addCell(pdf.newCeldaEmpty(1));
                table_firma.addCell(pdf.newCeldaImage( url_firma.trim(), this.context));
                table_firma.addCell(pdf.newCeldaEmpty(1));

                table_firma.addCell(pdf.newCeldaEmpty(1));
                table_firma.addCell(pdf.newCelda8( pdf.getTextView(R.string.signature_by)+" "+ Config.getCompany().getName(), 1, Element.ALIGN_CENTER ));
                table_firma.addCell(pdf.newCeldaEmpty(1));
                doc.add(table_firma);
            } catch (Exception e) { }

            // Closing finishes and writes the file. The true result is what onPostExecute treats
            // as success.
            doc.close();
            return true;

        }catch (Exception e){
            // This runs on the background thread, not the UI thread, so the listener must not
            // touch views directly. An exception anywhere above ends up here, for example a null
            // vehicle or insurance policy in vehicleDetail. Closing the document releases the file.
            try { doc.close(); } catch (Exception ignored) { }
            if(listener!=null){
                listener.onCreateProformaPdfFail();
            }
            e.printStackTrace();
        }



        // Reached only after the catch, so onPostExecute sees null and skips the success callback.
        return null;
    }

    /**
     * Appends brand/model, colour and insurance rows to the six-column client table. It is used by
     * the car and motorcycle cases.
     */
    private void vehicleDetail( PdfPTable table ){
        // The pair row is added when either brand or model is set, using the same 1+2+1+2 layout.
        if(!Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getBrand_name() ) || !Utility.IS_EMPTY_OR_NULL( proforma.getVehicle().getModel_name() )) {
            table.addCell(pdf.newCelda8( R.string.brand, 1, Element.ALIGN_LEFT ));
            table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT ) );
            table.addCell(pdf.newCelda8( R.string.model, 1, Element.ALIGN_LEFT ));
            table.addCell(pdf.newCeldaBorderBottom( proforma.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT ) );
        }

        // A colour of 0 adds no row. Otherwise label 1 + colour cell 1 + empty 4 fills the six
        // columns.
        if (proforma.getVehicle().getColor()!=0){
            table.addCell(pdf.newCelda8( R.string.color, 1, Element.ALIGN_LEFT ));
            table.addCell(pdf.getColorVehicle(1,  proforma.getVehicle().getColor(), pdf.helvetica_8) );
            table.addCell(pdf.newCeldaEmpty( 4 ) );
        }

        // An insurance policy id of 0 means no insurance section. When present, the contact name
        // is read from the separate insurance contact object.
        if(proforma.getInsurance_policy().getId()!=0){
            table.addCell( pdf.newCeldaBorderBottomBoll_10( R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT ) );
            table.addCell(pdf.newCelda8( R.string.insurance_carrier, 1, Element.ALIGN_LEFT ));
            table.addCell(pdf.newCeldaBorderBottom( proforma.getInsurance_policy().getName(), 2, Element.ALIGN_LEFT ) );
            table.addCell(pdf.newCelda8( R.string.contact, 1, Element.ALIGN_LEFT ));
            table.addCell(pdf.newCeldaBorderBottom( proforma.getInsurance_contact().getName(), 2, Element.ALIGN_LEFT ) );

        }
    }


    @Override
    protected void onPostExecute(Object o) {
        // Success only when the work returned a result: a failure was already reported.
        if(listener!=null && o!=null){
            // Passes the client's phone, email and name so the listener can offer to send the
            // file.
            listener.onCreateProformaPdfSuccess(proforma.getClient_phone(), proforma.getClient_email(), proforma.getClient_name());
        }
    }


    /**
     * Sums the taxed amounts of the given items and their nested products. Only items with
     * apply_iva == 1 count. Each one gets a tax-inclusive unit price from
     * Utility.CALCULATE_PRICE_IVA, which is multiplied by quantity. The product is rounded before
     * being added, and both values are written back to the item. Example: unit values 10 and 5
     * with quantities 2 and 3 give 20 + 15 = 35.
     */
    private Double getSutTotalG(ArrayList<ProformaItem> items){

        // The iva and subIva variables are reused across iterations. Only sub_total accumulates.
        Double sub_total=0D, subIva=0D, iva=0D;

        for (ProformaItem i : items){
            if( i.getApply_iva() == 1 ) {
                iva= Utility.CALCULATE_PRICE_IVA( i.getTax_list(), i.getPrice(), i.isApply_iva() );
                subIva=iva*i.getQuantity();
                sub_total+=PatternFormatUtility.NUMBER_FORMAT_ROUND(subIva);
                // The unrounded line amount is stored, while the rounded amount is what is summed.
                i.setSub_total( subIva );
                i.setPrice_iva( iva );
            }

            // Nested products go through the same rule, so they are counted even before they are
            // moved into the product list.
            if (i.getItems_products()!=null) {
                for (ProformaItem ii :  i.getItems_products()) {

                    if( ii.getApply_iva() == 1 ) {
                        iva= Utility.CALCULATE_PRICE_IVA( ii.getTax_list(), ii.getPrice(), ii.isApply_iva() );
                        subIva=iva*ii.getQuantity();
                        sub_total+=PatternFormatUtility.NUMBER_FORMAT_ROUND(subIva);
                        ii.setSub_total( subIva );
                        ii.setPrice_iva( iva );
                    }
                }
            }
        }
        // The final sum is rounded again. An empty list returns 0.
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total);
    }

    /**
     * Sums exempt amounts (apply_iva == 0) of the items and their nested products. An item with
     * any apply_iva value other than 0 or 1 is counted by neither this method nor getSutTotalG.
     */
    private Double getSutTotalE(ArrayList<ProformaItem> items){
        Double sub_total=0D;
        for (ProformaItem i : items){
            // Here the unit price_iva is rounded before multiplying, not the line total. Example:
            // price_iva 4 with quantity 3 adds 12.
            if( i.getApply_iva() == 0 ) sub_total+=PatternFormatUtility.NUMBER_FORMAT_ROUND(i.getPrice_iva())*i.getQuantity();

            if (i.getItems_products()!=null) {
                for (ProformaItem ii :  i.getItems_products()) {
                    if( ii.getApply_iva() == 0 ) sub_total+=PatternFormatUtility.NUMBER_FORMAT_ROUND(ii.getPrice_iva())*ii.getQuantity();
                }
            }
        }
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total);
    }


    /**
     * Success is delivered from onPostExecute. Failure is delivered from the background thread
     * during doInBackground.
     */
    public interface RenderProforma_PDF_TaskListenr {
        void onCreateProformaPdfSuccess(String client_phone, String client_email, String client_name);

        void onCreateProformaPdfFail();
    }



    /**
     * Page event that draws the quotation text as a small italic footer line on every page.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        /**
         * Size 7, italic, with an undefined family, so iText falls back to its default font.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);


        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Centred between the margins and 10 points below the bottom margin. On A4 (595 wide)
            // with iText's default 36-point margins, x is (559 - 36) / 2 + 36 = 297.5, the page
            // centre.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont), (
                            document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }

    }

}
