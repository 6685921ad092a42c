/*
 * Builds a printable repair-order intake sheet as an A4 PDF on an AsyncTask worker thread. The
 * constructor takes a snapshot of the order, client, company, service items, vehicle assets and
 * signature. doInBackground then adds the sections in a fixed order to one iText Document: header,
 * client and vehicle grid, insurance, assets with fuel gauge, observations and work list, photos,
 * labour lines, terms, signatures, and an optional tracking QR. Most sections are PdfPTables whose
 * cell column spans add up to each table's column count, so that every row is complete.
 * Config.SERVICE_TYPE chooses between layout variants, and the listener receives success or
 * failure.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.pdf.OnCreateOrderTemplateB;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Used as a raw AsyncTask: arguments passed to execute are ignored, and every path that returns
 * gives null. The outcome reaches the listener from doInBackground, so the callbacks run on the
 * worker thread, not the UI thread.
 */
public class CreateOrderTemplateRD_PDF_Task extends AsyncTask {

     private RepairOrder order;
     private Client client;
     private Company company;
     private ArrayList<ServiceItem> serviceItems;
     private OnCreateOrderTemplateB listener;
     private PDF_HelperUtility pdf;
     private ArrayList<VehicleAsset>item_asset;
     private UserSignature userSignature;
     private Boolean seePrices;
     private Context context;
     private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);


     /**
      * Copies the two lists into new ArrayLists, so later changes to the caller's lists do not
      * reach the task (the elements themselves are shared). Passing a null list makes addAll throw
      * a NullPointerException here, before any work starts.
      */
     public CreateOrderTemplateRD_PDF_Task(RepairOrder order,
                                           ArrayList<ServiceItem> serviceItemList,
                                           UserSignature userSignature,
                                           ArrayList<VehicleAsset> asset,
                                           OnCreateOrderTemplateB listener,
                                           Context context) {
         this.order = order;
         // Swaps a missing client for an empty Client so later getter calls have an object. Its
         // fields may still be null, and the name placeholder in the terms depends on that.
         this.client = order.getClient() == null ? new Client() : order.getClient();
         // The company and the price permission are read once, at construction, so changes made
         // after the task is created do not affect this PDF.
         this.company = GlobalContext.getInstance().getCompany();
         this.serviceItems = new ArrayList<>();
         this.serviceItems.addAll(serviceItemList);
         this.listener = listener;
         this.pdf = new PDF_HelperUtility();
         this.item_asset = new ArrayList<>();
         this.item_asset.clear();
         this.item_asset.addAll(asset);
         this.userSignature = userSignature;
         // When this permission is false, labour prices are replaced by the R.string.lines text
         // further down.
         this.seePrices = PermissionUser.isPermission("seepricespdf");
         this.context = context;
     }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A4 with iText's default margins. The page events of PdfFooter would read these margins
        // when placing text.
        Document document = new Document(PageSize.A4);
        try {
              File file = FileUtility.newFile("orden.pdf");
              // The writer must be bound to the output stream before open(), and content can only
              // be added between open() and close().
              PdfWriter.getInstance(document, new FileOutputStream(file));
              document.open();

            //************************  CABECERA **********************
             PdfPTable cabecera_table = new PdfPTable(5);
             cabecera_table.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             cabecera_table.setWidthPercentage(100);

             // The logo URL is the API base constant with the company's photo path appended.
             PdfPCell logo_cell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
             logo_cell.setBorder(PdfPCell.NO_BORDER);
             cabecera_table.addCell(logo_cell);

             PdfPTable table_info = new PdfPTable(1);
             table_info.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
             table_info.setWidthPercentage(100);

             table_info.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
             table_info.addCell(pdf.newCelda8(company.getAddress(), 1, Element.ALIGN_CENTER));
             if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                 table_info.addCell(pdf.newCelda8(company.getEmail(), 1, Element.ALIGN_CENTER));
             }
             // The bar appears only when a second phone exists. For example, main "111" and second
             // "222" give " 111  |  222", and a null second phone gives " 111" followed by blank
             // padding.
             String phoneSeparator = "";
             if (!Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())) {
                 phoneSeparator = "|";
             }

             table_info.addCell(pdf.newCelda8(String.format(" %s  %s  %s",company.getMain_phone(), phoneSeparator,company.getSecond_phone() == null ? "" : company.getSecond_phone()), 1, Element.ALIGN_CENTER));
             if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                 table_info.addCell(pdf.newCelda8(company.getCell_phone(), 1, Element.ALIGN_CENTER));
             }
             table_info.addCell(pdf.newCelda8(R.string.address_company,company.getAddress(), Element.ALIGN_CENTER));
             if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                 table_info.addCell(pdf.newCeldaBold_10(R.string.our_slogan ,": "+ company.getInvoice_legend(),1, Element.ALIGN_CENTER));
             }

             PdfPCell info_cell = new PdfPCell(table_info);
             info_cell.setBorder(PdfPCell.NO_BORDER);
             info_cell.setColspan(3);
             cabecera_table.addCell(info_cell);

             // Each label takes 1 of the 3 columns and each value takes 2. The order-entry title
             // then spans all 3 as a closing row.
             PdfPTable table_Number = new PdfPTable(3);
             table_Number.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
             table_Number.setWidthPercentage(100);
             table_Number.addCell(pdf.newCelda8(R.string.date, 1, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 2, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCelda8(R.string.time, 1, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 2, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCelda8(R.string.order, 1, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getOrder_number()), 2, Element.ALIGN_LEFT));
             table_Number.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order_entry), 3, Element.ALIGN_CENTER));

             PdfPCell data_cell = new PdfPCell(table_Number);
             data_cell.setBorder(PdfPCell.NO_BORDER);
             cabecera_table.addCell(data_cell);

             document.add(cabecera_table);
             document.add(new Paragraph(" "));

             // A twelve-column grid. The name and address pairs (1+5 each) fill the first row, and
             // the identification pair plus the two phone pairs (1+5, 1+2, 1+2) fill the second.
             PdfPTable table_client = new PdfPTable(12);
             table_client.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_client.setWidthPercentage(100);

             table_client.addCell(pdf.newCelda8(R.string.name, 1,Element.ALIGN_LEFT));
             table_client.addCell(pdf.newCeldaBorderBottom(client.getName(),5,Element.ALIGN_LEFT));

             table_client.addCell(pdf.newCelda8(R.string.address_pdf,1,Element.ALIGN_LEFT));
             table_client.addCell(pdf.newCeldaBorderBottom(client.getAddress(),5,Element.ALIGN_LEFT));

             // The identification label depends on the country id in the settings. Two numeric ids
             // get fixed strings, COUNTRY_HONDURAS uses the label text held in the settings, and
             // any other id falls back to the generic identification label.
             switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                 case 59:
                     table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif),1,Element.ALIGN_LEFT));
                     break;
                 case 73:
                     table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit),1,Element.ALIGN_LEFT));
                     break;
                 case ViewPdfActivity.COUNTRY_HONDURAS:
                     table_client.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(),1,Element.ALIGN_LEFT));
                     break;
                 default:
                     table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1,Element.ALIGN_LEFT));
             }
             table_client.addCell(pdf.newCeldaBorderBottom(client.getIdentification(),5,Element.ALIGN_LEFT));

             table_client.addCell(pdf.newCelda8(R.string.phone_pdf, 1,Element.ALIGN_LEFT));
             table_client.addCell(pdf.newCeldaBorderBottom(order.getClient_phone(),2,Element.ALIGN_LEFT));
             table_client.addCell(pdf.newCelda8(R.string.cell_phone_pdf, 1,Element.ALIGN_LEFT));
             // The cell-phone value is the client's WhatsApp number, or the order's phone when
             // that number is null or empty.
             table_client.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(),2,Element.ALIGN_LEFT));

             // the order type is fixed to 5 in this build
             switch (Config.SERVICE_TYPE){
                 // These types use three full rows of 1+5, 1+2, 1+2 pairs: brand/plaque/fuel,
                 // model/chassis/distance, and then year plus colour. The distance label switches
                 // between miles and kilometres according to the order's flag.
                 case 1:
                 case 3:
                 case 5:
                 case 6:
                     table_client.addCell(pdf.newCelda8(R.string.brand_pdf, 1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getBrand(),5,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.plaque, 1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda6(R.string.short_fuel_type_pdf,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.model,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(),5,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.chassis_pdf,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kms,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getKilometers()),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.year_vehicle,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()),5,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.color,1,Element.ALIGN_LEFT));
                     // --- COLOR DEL VEHICULO
                     table_client.addCell(pdf.getColorVehicle(2,order.getVehicle().getColor(),pdf.helvetica_8));
                     // Year (1+5), colour label (1), colour swatch (2) and 3 empty columns make
                     // 12.
                     table_client.addCell(pdf.newCeldaEmpty(3));
                     // With module 3 enabled, the colour-code pair (1+2) plus 9 empty columns
                     // forms one more full row of 12.
                     if (GlobalContext.getInstance().getCompany().isModule(3)) {
                         table_client.addCell(pdf.newCelda8(R.string.color_code,1,Element.ALIGN_LEFT));
                         table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(),2,Element.ALIGN_LEFT));
                         table_client.addCell(pdf.newCeldaEmpty(9));
                     } else {
                         table_client.addCell(pdf.newCeldaEmpty(6));
                     }
                     break;
                 case 2:
                 case 4:
                     // The shorter layout fits in a single row: brand, model and style pairs of
                     // 1+2 each, then the colour label, a 1-column swatch and 1 empty cell, which
                     // makes 12.
                     table_client.addCell(pdf.newCelda8(R.string.brand_pdf,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getBrand(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.model,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.style,1,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(),2,Element.ALIGN_LEFT));
                     table_client.addCell(pdf.newCelda8(R.string.color,1,Element.ALIGN_LEFT));
                     // --- COLOR DEL VEHICULO
                     table_client.addCell(pdf.getColorVehicle(1,order.getVehicle().getColor(),pdf.helvetica_8));
                     table_client.addCell(pdf.newCeldaEmpty(1));
                     break;
             }
             document.add(table_client);

             // The insurance block is printed only when the vehicle has a non-zero policy id. It
             // is a six-column table with 1+2 label/value pairs, two per row.
             if (order.getVehicle().getInsurance_policy_id()!=0) {
                 PdfPTable table_insurance = new PdfPTable(6);
                 table_insurance.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                 table_insurance.setWidthPercentage(100);

                 table_insurance.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier,"",6, Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.insurance_carrier,1,Element.ALIGN_LEFT));
                 table_insurance.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(),2,Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.contact,1,Element.ALIGN_LEFT));
                 table_insurance.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(),2,Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.name_of_insure,1,Element.ALIGN_LEFT));
                 table_insurance.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(),2,Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.policy,1,Element.ALIGN_LEFT));
                 table_insurance.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(),2,Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.deductible_payment,1,Element.ALIGN_LEFT));

                 // When the deductible is flagged, the cell shows the "yes" string followed by the
                 // formatted amount. Otherwise it shows only the opposite yes/no string. The
                 // demerit cell below follows the same pattern.
                 String info_deductible = order.getVehicle().is_deductible() ? String.format("%s  %s",pdf.getTextView(R.string.yes_true_no_false),
                         PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true);

                 table_insurance.addCell(pdf.newCeldaBorderBottom(info_deductible,2,Element.ALIGN_LEFT));

                 table_insurance.addCell(pdf.newCelda8(R.string.pay_demerito,1,Element.ALIGN_LEFT));

                 String info_demerito = order.getVehicle().is_demerito() ? String.format("%s  %s",pdf.getTextView(R.string.yes_true_no_false),
                         PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true);

                 table_insurance.addCell(pdf.newCeldaBorderBottom(info_demerito,2,Element.ALIGN_LEFT));

                 // The notice row is a 1+2 pair plus 3 empty columns, making 6, and is added only
                 // when a notice number is present.
                 if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                     table_insurance.addCell(pdf.newCelda8(String.format("%s:",pdf.getTextView(R.string.notice_number)),1,Element.ALIGN_LEFT));
                     table_insurance.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(),2,Element.ALIGN_LEFT));
                     table_insurance.addCell(pdf.newCeldaEmpty(3));
                 }
                 document.add(table_insurance);
             }

             //*  ASSETS
             document.add(new Paragraph(" "));

             // The outer table has 36 columns. The inner 28-column table holds the asset checklist
             // and is nested inside it as one cell.
             PdfPTable table_asset = new PdfPTable(36);
             table_asset.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_asset.setWidthPercentage(100);

             PdfPTable table_assets = new PdfPTable(28);
             table_assets.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_assets.setWidthPercentage(100);

             boolean is_exist;
             // Each available asset is marked with a check icon when the order's own asset list
             // contains an entry with the same id, and with an empty circle otherwise. Each asset
             // uses 1 icon column plus 6 name columns, so four assets fill one 28-column row.
             for (VehicleAsset assets: item_asset) {
                  is_exist = false;
                  // If the order's asset list is null, this loop throws, and the outer catch
                  // reports the whole PDF as failed.
                  for (VehicleAsset ca: order.getAssets()) {
                       if (assets.getId() == ca.getId()){
                           is_exist =true;
                           break;
                       }
                  }

                  if(is_exist) {
                     table_assets.addCell(pdf.image_drawable(R.drawable.ic_checked, 1));
                  } else {
                     table_assets.addCell(pdf.image_drawable(R.drawable.ic_circle, 1));
                  }
                  table_assets.addCell(pdf.newCelda8(assets.getName(),6, Element.ALIGN_LEFT));
             }

             // fill the last row so that it is not dropped
             int total_cells_asset_left = item_asset.size();
             // Pads the count up to a multiple of four, using 7-column blank cells. For example,
             // 10 assets leave 2 open slots, so two fillers are added and the count reaches 12,
             // which is three complete rows.
             while (total_cells_asset_left %4 !=0){
                    total_cells_asset_left ++;
                    table_assets.addCell(pdf.newCelda8("",7, Element.ALIGN_LEFT));
             }

             // For types 1, 3, 5 and 6, a 29-column title sits beside the 7-column fuel title, and
             // fuel() nests the checklist next to the gauge. Types 2 and 4 have no gauge, and the
             // checklist spans all 36 columns.
             switch (Config.SERVICE_TYPE){
                 case 1:
                 case 3:
                     table_asset.addCell(pdf.newCeldaBold_10(R.string.vehicles_parts,"",29, Element.ALIGN_LEFT));

                     //*************  COMBUSTIBLE
                     fuel(table_asset,table_assets);

                    break;
                 case 2:
                 case 4:
                     table_asset.addCell(pdf.newCeldaBold_10(R.string.parts_bike,"",36, Element.ALIGN_LEFT));
                     PdfPCell cell_motoParts = new PdfPCell(table_assets);
                     cell_motoParts.setColspan(36);
                     cell_motoParts.setBorderColor(pdf.BASE_BLUE);

                     table_asset.addCell(cell_motoParts);
                     break;
                 case 5:
                 case 6:
                     table_asset.addCell(pdf.newCeldaBold_10(R.string.parts_motorcycle,"",29,Element.ALIGN_LEFT));
                     fuel(table_asset,table_assets);
                     break;
             }
             document.add(table_asset);

             //*  serviceItems
             document.add(new Paragraph(" "));

             // Eight columns: the observations block takes 6 and the vehicle drawing takes 2,
             // which completes the first row.
             PdfPTable table_serviceItem = new PdfPTable(8);
             table_serviceItem.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_serviceItem.setWidthPercentage(100);

             //***********************   OBSERVACIONES
              PdfPTable observaciones = new PdfPTable(1);
              observaciones.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
              observaciones.setPaddingTop(3);
              observaciones.setWidthPercentage(100);

             // The damages and warning-light messages sit in their own seven-column table, and
             // that table is nested as one 6-span cell of the outer table.
             PdfPTable table_damage = new PdfPTable(7);
             table_damage.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_damage.setWidthPercentage(100);

             table_damage.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.other_observations).toUpperCase(),7, Element.ALIGN_LEFT));
             table_damage.addCell(pdf.newCelda8(order.getDamages(),7,Element.ALIGN_JUSTIFIED));

             table_damage.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.messages_fault_lights_pdf).toUpperCase(),7, Element.ALIGN_LEFT));
             table_damage.addCell(pdf.newCelda8(order.getMessage(),7,Element.ALIGN_JUSTIFIED));

             PdfPCell cell_observation = new PdfPCell(table_damage);
             cell_observation.setColspan(6);
             cell_observation.setBorder(PdfPCell.NO_BORDER);
             table_serviceItem.addCell(cell_observation);

             // This drawing cell completes the first row (6+2). Under any other service type, no
             // cell is added here.
             switch (Config.SERVICE_TYPE){
                 case 1:
                 case 3:
                     table_serviceItem.addCell(pdf.image_drawable(R.drawable.bmw_right_side, 2));
                     break;
                 case 2:
                 case 4:
                     table_serviceItem.addCell(pdf.image_drawable(R.drawable.bike, 2));
                     break;
                 case 5:
                 case 6:
                     table_serviceItem.addCell(pdf.image_drawable(R.drawable.moto, 2));
                     break;
             }

             table_serviceItem.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.work_to_do).toUpperCase(),8, Element.ALIGN_LEFT));
             // The first pass counts qualifying items (types 1, 3 or 4 that are flagged as
             // repairs), so the second pass knows which one is last.
             int repairCount = 0;
             String currentRepair = "";
             for (ServiceItem itemRepair2: serviceItems) {
                  if ((itemRepair2.getService_type_id() == 1
                          || itemRepair2.getService_type_id() == 3
                          || itemRepair2.getService_type_id() == 4)
                          && itemRepair2.is_repair()) {
                      repairCount++;
                  }
             }
             int repairIndex = 0;

             // Joins the qualifying names with ", " and ends the last one with ".". For example,
             // A, B and C give "A, B, C.". When nothing qualifies, the cell is empty.
             for (int r = 0; r < serviceItems.size(); r++) {
                  if ((serviceItems.get(r).getService_type_id() == 1
                  || serviceItems.get(r).getService_type_id() == 3
                          || serviceItems.get(r).getService_type_id() == 4)
                          && serviceItems.get(r).is_repair()){
                      repairIndex++;
                      if (repairIndex == repairCount) {
                          currentRepair += serviceItems.get(r).getName() + ".";
                      } else {
                          currentRepair += serviceItems.get(r).getName() + ", ";
                      }
                  }
             }

             table_serviceItem.addCell(pdf.newCelda8(currentRepair, 8, Element.ALIGN_JUSTIFIED));

             document.add(table_serviceItem);

             //***********************  FOTOS
             PdfPTable table_Images = new PdfPTable(2);
             table_Images.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
             table_Images.setWidthPercentage(100);

             document.add(new Paragraph(" "));

             // Only enabled photos with a non-empty URL are counted. The table has two columns, so
             // the count decides whether the last row needs padding.
             int photosCount = 0;

             for (Photo photo: order.getPhotos()) {
                if(photo.is_enable() && !Utility.IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                    try {
                        table_Images.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));
                    } catch (Exception e) {
                        // A photo that fails to load still takes its slot as an empty cell, and it
                        // is still counted below, so the two-per-row pairing stays intact.
                        table_Images.addCell(pdf.newCeldaEmpty(1));
                    }
                    photosCount ++;
                }
             }

             // An odd count, such as 3 photos, gets one blank cell, so the last row is complete
             // and is not dropped.
             if (photosCount %2 !=0) {
                 table_Images.addCell(pdf.newCeldaEmpty(1));
             }

             document.add(table_Images);

             //*  MANO DE OBRA
             if (GlobalContext.getInstance().getCompany().isModule(2)) {

                 // Labour lines are printed only with module 2 enabled and when at least one item
                 // has service type 2.
                 int totalManoDeObra = 0;
                 for (ServiceItem itemManoObra: serviceItems) {
                      if (itemManoObra.getService_type_id() == 2){
                          totalManoDeObra ++;
                      }
                 }

                  // ITEMS DE MANO DE OBRA
                  if (totalManoDeObra > 0) {

                        document.add(new Paragraph(" "));
                        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                        document.add(new Paragraph(" "));

                        // Twenty columns per row: the item name, the reparation-state cell and a
                        // 4-column price.
                        PdfPTable table_mano_servicio = new PdfPTable(20);
                        table_mano_servicio.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                        table_mano_servicio.setWidthPercentage(100);

                        for (ServiceItem itemMobra: serviceItems) {
                            // Only labour items with a reparation get a row. An item counted above
                            // but without a reparation adds nothing, so the header can be printed
                            // over an empty table.
                            if (itemMobra.getService_type_id() == 2 && itemMobra.getReparation() != null) {

                                // The name spans 16 minus the number of reparation states. For
                                // example, with 3 states the name takes 13 columns, which leaves
                                // room for the state cell and the 4 price columns, so the row adds
                                // up to 20 when the state cell uses one column per state.
                                table_mano_servicio.addCell(pdf.newCeldaBorder_10(itemMobra.getName(), (16 - order.getService_reparation_state().size())));

                                PdfPCell cellRepairPaint = pdf.newCeldaPaintItemOrder(order.getService_reparation_state(), itemMobra.getReparation(), order.getService_reparation_state().size());
                                table_mano_servicio.addCell(cellRepairPaint);

                                // Shows the price formatted with the order's currency symbol, or
                                // the R.string.lines text when the user lacks the price
                                // permission.
                                table_mano_servicio.addCell(pdf.newCeldaBorder_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(itemMobra.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines), 4));

                            }
                        }

                        // ENCABEZADO
                        PdfPTable table_head = new PdfPTable(1);
                        table_head.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                        table_head.setWidthPercentage(100);

                        table_head.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce),1));

                        PdfPTable mano_encabezado = new PdfPTable(20);
                        mano_encabezado.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                        mano_encabezado.setWidthPercentage(100);

                        mano_encabezado.addCell(pdf.newCeldaBotton(R.string.straightening_painting,16 - order.getService_reparation_state().size() ,pdf.helvetica_10));

                        PdfPCell cellRepairHead = pdf.newCeldaPaintHeader(order.getService_reparation_state(),order.getService_reparation_state().size());
                        mano_encabezado.addCell(cellRepairHead);
                        mano_encabezado.addCell(pdf.newCeldaBotton(R.string.total,4,pdf.helvetica_10));


                        // The rows were built first, but the title and column header are added to
                        // the document before them, so the header row still prints above the
                        // items.
                        document.add(table_head);
                        document.add(mano_encabezado);

                        document.add(table_mano_servicio);
                        document.add(new Paragraph(" "));
                    }
                }

             //*  Terminos y condiciones
             if (company.getTerms_conditions() !=null) {

                 // A separator is printed, and then each terms entry is rendered as its own
                 // one-column table with its optional title, body and trailing spacer.
                 document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                 document.add(new Paragraph(" "));

                 for (TermsConditions t : company.getTerms_conditions()) {

                      PdfPTable table_terms = new PdfPTable(1);
                      table_terms.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                      table_terms.setWidthPercentage(100);

                     if (!Utility.IS_EMPTY_OR_NULL(t.getTerms_title())) {
                         table_terms.addCell(pdf.newCeldaBold_10(t.getTerms_title(), Element.ALIGN_CENTER));
                     }

                     if (!Utility.IS_EMPTY_OR_NULL(t.getDescription())) {
                          String b = "";
                          String a = "";
                          String pattern = "               ";
                          String text = t.getDescription();
                          // Fifteen trailing spaces are appended so that the scanning loops below
                          // can take 7- and 8-character substrings near the end without going past
                          // the string. The padding itself is never scanned.
                          text = text + pattern;
                          // A null address, civil status or identification is left blank. A null
                          // client name throws here, and the outer catch reports the whole PDF as
                          // failed.
                          text = text.replace("<name>", client.getName().toUpperCase());
                          text = text.replace("<address>", client.getAddress() == null ? "" : client.getAddress().toUpperCase());
                          text = text.replace("<civil_status>", client.getCivil_status() == null ? "" : client.getCivil_status().toUpperCase());
                          text = text.replace("<id>", client.getIdentification() == null ? "" : client.getIdentification());
                          // The date placeholders are filled from the order's creation date, split
                          // into day, month and year.
                          text = text.replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()));
                          text = text.replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()));
                          text = text.replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                          // Plain text collects in a and title text in b. A newline flushes a as a
                          // justified cell, and a <title> flushes a and then b as a bold centred
                          // cell. Example: "Intro<title>Terms</title>Body" gives the cells
                          // "Intro", "Terms" and, at the end, "Body".
                          for (int i = 0; i < text.length() - 15; i++) {
                                // The outer loop stops 15 characters before the end, so i+7 is
                                // always within range. The inner loop stops at length-7, which
                                // keeps j+8 within range as well.
                                int j = i + 7;
                                if (text.substring(i, j).equals("<title>")) {
                                    for (; j < text.length() - 7; j++) {
                                             // Text before the title is flushed first, so cells
                                             // keep their reading order: the preceding plain text,
                                             // then the bold centred title.
                                             if (text.substring(j, j + 8).equals("</title>")) {
                                                    table_terms.addCell(pdf.newCelda8(a, 1, PdfPCell.ALIGN_JUSTIFIED));
                                                    table_terms.addCell(pdf.newCeldaBold_8(b, 1, PdfPCell.ALIGN_CENTER));
                                                    // the loop increment moves on to the character after </title>
                                                    i = j + 7;
                                                    a = "";
                                                    b = "";
                                                    break;
                                             }
                                             // Every character between <title> and </title> goes
                                             // into b. Without a closing tag, nothing is flushed
                                             // for that title, and the outer scan resumes at the
                                             // next character.
                                             b = b + text.charAt(j);
                                      }
                                 } else {
                                     // On a newline, the buffered plain text is emitted as one
                                     // justified cell. The newline itself then starts the next
                                     // buffer, and the replace on the following flush strips it.
                                     if (text.substring(i, i + 1).equals("\n")) {
                                         a = a.replace("\n", "");
                                         table_terms.addCell(pdf.newCelda8(a, 1, PdfPCell.ALIGN_JUSTIFIED));
                                         a = "";
                                     }
                                     a = a + text.charAt(i);
                                 }
                         }

                          // Flushes whatever plain text remains after the last newline or title.
                          table_terms.addCell(pdf.newCelda8(a, 1, Element.ALIGN_JUSTIFIED));
                     }



                     // A blank spacer cell is added after titled entries only, to separate them
                     // from the next entry.
                     if (!Utility.IS_EMPTY_OR_NULL(t.getTerms_title())) {
                         table_terms.addCell(pdf.newCeldaEmpty(1));
                     }
                     document.add(table_terms);
                 }
             }

             //  FIRMAS
             try {
                  // An exception anywhere in this signature block, such as a missing client
                  // signature path or signature object, skips the rest of the block, including its
                  // separator line, while the PDF continues. The table is added only at the end,
                  // so a half-built table is never printed.
                  document.add(new Paragraph(" "));

                  PdfPTable firma_table = new PdfPTable(4);
                  firma_table.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
                  firma_table.setWidthPercentage(100);

                  // Inserts a size segment into the client signature URL. For example,
                  // "signature/abc.png" becomes "signature/100/abc.png".
                  String urlClient = order.getClient_signature_photo().trim().replace("signature/", "signature/100/");
                  firma_table.addCell(pdf.newCeldaImageBorderBotton(urlClient.trim()));

                  firma_table.addCell(pdf.newCeldaEmpty(1));

                  // The technician signature is fetched from the 100-size signature endpoint,
                  // using the stored path.
                  firma_table.addCell(pdf.newCeldaImageBorderBotton(ApiConstant.URL_GET_SIGNATURE_100 + userSignature.getPath_signature().trim()));

                  firma_table.addCell(pdf.newCeldaEmpty(1));

                  // The second row repeats the 4-column pattern, placing the captions under the
                  // two signature images with blanks between them.
                  firma_table.addCell(pdf.newCelda6(R.string.client_signature_do_not_sign_without_reading, 1, Element.ALIGN_CENTER));

                  firma_table.addCell(pdf.newCeldaEmpty(1));

                  firma_table.addCell(pdf.newCelda6(R.string.technical_consultant, 1, Element.ALIGN_CENTER));

                  firma_table.addCell(pdf.newCeldaEmpty(1));

                  document.add(firma_table);
                  document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                  document.add(new Paragraph(" "));

              } catch (Exception ignored) {
              }

             // The company trade number is printed in 6-point text after the signatures, whether
             // or not that block succeeded.
             Paragraph trade_number = new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(),pdf.helvetica_6);
             document.add(trade_number);

             // The tracking link and QR code are printed only with this permission. Their caption
             // text depends on the service type.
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
                  }
             }

              // close() finishes and flushes the PDF file. The success callback runs only after
              // that.
              document.close();

              listener.OnCreateOrderTemplateBSuccess(order);
        } catch (FileNotFoundException e) {
                 e.printStackTrace();
                 // A file that cannot be opened for writing is reported as a failure, without
                 // closing the document.
                 listener.OnCreateOrderTemplateFail();
        } catch (Exception e) {
                 e.printStackTrace();
                 // Releases the file before reporting; close() also throws when no page was written.
                 try { document.close(); } catch (Exception ignored) { }
                 listener.OnCreateOrderTemplateFail();
        }

        // Always null, because the result is delivered through the listener.
        return null;
    }
    /**
     * Writes a clickable tracking link, a row with a static image, the QR code and a message, and
     * then a footer line. The order's hash key is appended to the diagnostic URL and used for both
     * the link and the QR code.
     */
    private void getHash_key(Document document, int text) throws DocumentException {
            String url_toke = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
            Paragraph paragraph = new Paragraph();
            paragraph.add(new Phrase("", pdf.helveticaBlue_12));
            Anchor anchor = new Anchor(pdf.getTextView(text).toUpperCase(), pdf.helveticaBlue_12);
            anchor.setReference(url_toke);
            anchor.setFont(pdf.helveticaBlue_12);
            paragraph.add(anchor);
            document.add(paragraph);

            // Five columns: the static image takes 1, the generated QR code takes 1 and the
            // message takes 3.
            PdfPTable table = new PdfPTable(5);
            table.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
            table.setWidthPercentage(100);

            PdfPCell left_cell = pdf.image_drawable(R.drawable.talleralpha_qr, 1);
            table.addCell(left_cell);

            table.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, url_toke, context));
            table.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
            document.add(table);


            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            // The footer string is formatted with the company name taken from Config, not from the
            // company captured in the constructor.
            String copy_right_left = String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName());
            Paragraph copy_right_left_p = new Paragraph(copy_right_left, pdf.helvetica_8);
            document.add(copy_right_left_p);
    }

    /**
     * Completes both rows of the 36-column asset table. It adds a 7-column fuel title beside the
     * caller's 29-column title, then the 28-column checklist, 1 blank column and the 7-column
     * gauge (28+1+7=36).
     */
    private void fuel(PdfPTable table_asset, PdfPTable table_asset2) {
            table_asset.addCell(pdf.newCeldaBold_10(R.string.fuel,"",7, Element.ALIGN_CENTER));
            PdfPCell cell_motoParts = new PdfPCell(table_asset2);
            cell_motoParts.setColspan(28);
            cell_motoParts.setBorderColor(pdf.BASE_BLUE);
            table_asset.addCell(cell_motoParts);
            table_asset.addCell(pdf.newCeldaEmpty(1));

            PdfPCell cell_fuel;

            // Picks one of five gauge images by fuel level: below 10 is empty, below 30 shows 25,
            // below 55 shows 50, below 80 shows 75, and anything else shows 100. For example, a
            // level of 40 selects the 50 image.
            if (order.getFuel() < 10) {
                cell_fuel = pdf.image_drawable(R.drawable.fuel_dashboard, 1);
            } else if (order.getFuel() < 30) {
                cell_fuel = pdf.image_drawable(R.drawable.fuel_dashboard_25, 1);
            } else if (order.getFuel() < 55) {
                cell_fuel = pdf.image_drawable(R.drawable.fuel_dashboard_50, 1);
            } else if (order.getFuel() < 80) {
                cell_fuel = pdf.image_drawable(R.drawable.fuel_dashboard_75, 1);
            } else {
                cell_fuel = pdf.image_drawable(R.drawable.fuel_dashboard_100, 1);
            }
            cell_fuel.setBorderColor(pdf.BASE_BLUE);
            cell_fuel.setColspan(7);
            // Rectangle.TOP on its own turns on only the top side. Each positive per-side width
            // set below turns its side on too, so all four sides are drawn.
            cell_fuel.setBorder(Rectangle.TOP);
            cell_fuel.setBorderWidthBottom(1f);
            cell_fuel.setBorderWidthLeft(1f);
            cell_fuel.setBorderWidthRight(1f);
            cell_fuel.setBorderWidthTop(1f);
            table_asset.addCell(cell_fuel);
    }

    /**
     * A page event that draws a small italic footer line. It is an inner class, so each instance
     * is tied to an instance of this task.
     */
    class PdfFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // The x position is half the text width plus the left margin, which is the text area's
            // midpoint. On A4 with 36-point margins, that is (559-36)/2+36 = 297.5. The y position
            // is 10 points below the bottom margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }
    }
  }
