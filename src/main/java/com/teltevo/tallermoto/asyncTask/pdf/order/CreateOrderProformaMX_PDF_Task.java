/*
 * Builds a repair-order quotation PDF with iText on a background thread and reports the outcome
 * through an OnCreateOrderProforma listener. The constructor captures the order, company, invoice
 * lines, signature and flags. doInBackground then writes the document top to bottom: header,
 * client, vehicle, optional parts checklist, priced lines with totals, damages, notes, QR tracking
 * block and signature. Two private helpers append rows or blocks to the same open document, and a
 * footer page event stamps the order number on each page. The listener gets exactly one callback
 * per run: success after the document closes, or failure if an exception escapes.
 */
package com.teltevo.tallermoto.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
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

/**
 * AsyncTask with raw types: doInBackground ignores its params and returns null, so results travel
 * only through the listener, not through onPostExecute.
 */
public class CreateOrderProformaMX_PDF_Task extends AsyncTask
{
	private OnCreateOrderProforma listener;
	private Context context;
	private RepairOrder order;
	/**
	 * Shared layout helper that supplies cell factories, fonts and colors to doInBackground and
	 * both private helpers.
	 */
	private PDF_HelperUtility pdf;
	private ArrayList<InvoiceItem> invoiceItem;
	private UserSignature userSignature;
	private Company company;
	private Client client;
	/**
	 * seePrices decides whether amounts or the R.string.lines placeholder are printed;
	 * isExonerated forces the exempt tax label and a zero tax total.
	 */
	private boolean seePrices, isExonerated;
	/**
	 * Only compared with 9, to choose the output file name.
	 */
	private byte option;
	
	public CreateOrderProformaMX_PDF_Task(RepairOrder order,  Company company,  ArrayList<InvoiceItem> invoiceItem, 
										  OnCreateOrderProforma listener, UserSignature userSignature, 
										  boolean isExonerated, Context context, byte option)
	{
		this.order = order;
		this.company = company;
		// A null client is replaced by an empty Client, so the client section can call getters
		// without a null check.
		this.client = (this.order.getClient() == null ? new Client() : this.order.getClient());
		this.listener = listener;
		this.pdf = new PDF_HelperUtility();
		this.invoiceItem = invoiceItem;
		// The permission is read once, at construction, so a change while the task runs does not
		// affect this PDF.
		this.seePrices = PermissionUser.isPermission("seepricespdf");
		this.userSignature = userSignature;
		this.isExonerated = isExonerated;
		this.context = context;
		this.option = option;
	}
	
	/**
	 * Page event that draws the footer text centered below the body area when each page ends.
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
	        // The x position is the centre of the text area. With A4 (595 pt wide) and iText's
	        // default 36 pt margins, right−left = 559−36 = 523, so x = 261.5 + 36 = 297.5. The y
	        // position is 10 pt under the bottom margin line, which keeps the footer clear of body
	        // content.
	        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
	                                   (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
	    }
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) 
	{
		// Created before the try block so the generic catch can still close it.
		Document document = new Document(PageSize.A4);
		try 
		{
			// Option 9 writes to "prefactura.pdf"; every other value writes to
			// "orden_proforma.pdf".
			File file = (option == 9 ? FileUtility.newFile("prefactura.pdf") : FileUtility.newFile("orden_proforma.pdf"));
			PdfWriter write = PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			// The footer is registered after open but before any content is added, so the first
			// page's end also triggers it.
			write.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));
			
			PdfPTable table = new PdfPTable(5);
			table.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.setWidthPercentage(100f);
			
			// The logo cell is built from the logo base URL plus the company photo path. It has no
			// right border, so it joins the company-info cell into a single framed band.
			PdfPCell celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
			celda.setBorderWidthBottom(1f);
			celda.setBorderWidthTop(1f);
			celda.setBorderWidthLeft(1f);
			celda.setBorderWidthRight(0);
			table.addCell(celda);
			
			PdfPTable info_company = new PdfPTable(1);
			info_company.setHorizontalAlignment(Element.ALIGN_CENTER);
			info_company.setWidthPercentage(100f);
						
			// Optional company fields (cell phone, website, email, slogan) add a row only when
			// non-empty. The header's height therefore varies with the company data.
			info_company.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
			// The bar separator and the second phone are printed only when a second phone exists.
			info_company.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), 
							(Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|"), 
							(Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone())), Element.ALIGN_CENTER));
			
			if(!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
				info_company.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

			if(!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
				info_company.addCell(pdf.newCelda8(company.getWebsite(), 1, Element.ALIGN_CENTER));
			if(!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
				info_company.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
			info_company.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
			if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
				info_company.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));
			
			// The nested info table goes into one cell spanning 3 columns, with only top and
			// bottom borders, which continue the frame between logo and status.
			celda = new PdfPCell(info_company);
			celda.setColspan(3);
			celda.setBorderWidthBottom(1f);
			celda.setBorderWidthTop(1f);
			celda.setBorderWidthLeft(0);
			celda.setBorderWidthRight(0);
			celda.setBorderColor(pdf.BASE_BLUE);
			celda.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(celda);
			
			PdfPTable info_status = new PdfPTable(1);
			info_status.setHorizontalAlignment(Element.ALIGN_CENTER);
			info_status.setWidthPercentage(100f);
			
			info_status.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.quotation).toUpperCase(), Element.ALIGN_RIGHT));			
			info_status.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order).toUpperCase(), Element.ALIGN_RIGHT));
			info_status.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));
			
			// The status block has a right border but no left one, which closes the header frame
			// on the right side.
			celda = new PdfPCell(info_status);
			celda.setBorderWidthBottom(1f);
			celda.setBorderWidthTop(1f);
			celda.setBorderWidthLeft(0);
			celda.setBorderWidthRight(1f);
			celda.setColspan(2);
			celda.setBorderColor(pdf.BASE_BLUE);
			celda.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(celda);
			
			// Each section is added to the document as soon as it is built, so the order of these
			// add calls is the order on the page.
			document.add(table);
			
			/****************************************************** CLIENT ************************************************/
			PdfPTable client_table = new PdfPTable(6);
			client_table.setHorizontalAlignment(Element.ALIGN_LEFT);
			client_table.setWidthPercentage(100f);
			
			// The client table has 6 columns. The heading spans all 6, and each field is a
			// 1-column label plus a 2-column value, so two fields fill each row.
			client_table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));
			
			client_table.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
			client_table.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));
			
			client_table.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
			client_table.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));

			client_table.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
			// The order's client phone is used when the client's WhatsApp number is empty or null.
			client_table.addCell(pdf.newCeldaBorderBottom((Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number()), 2, Element.ALIGN_LEFT));

			client_table.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
			client_table.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));
			document.add(client_table);
			
			/****************************************************** CAR ************************************************/
			
			PdfPTable vehicle_table = new PdfPTable(6);
			vehicle_table.setHorizontalAlignment(Element.ALIGN_LEFT);
			vehicle_table.setWidthPercentage(100f);
			
			// SERVICE_TYPE picks the heading and the detail set. Types 5/6 and 1/3 share
			// vehicleDetail and differ only in heading; 2/4 print a shorter list. Any other value
			// leaves the table without heading or detail rows.
			switch (Config.SERVICE_TYPE) 
			{
				case 5:
				case 6:
					vehicle_table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
					vehicleDetail(vehicle_table);					
					break;
				case 1:
				case 3:
					vehicle_table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));		        				
					vehicleDetail(vehicle_table);					
					break;
				case 2:
				case 4:
					vehicle_table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
					// The short list has 4 label/value pairs of 3 columns each, which makes
					// exactly two full 6-column rows.
					vehicle_table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
					vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

					vehicle_table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
					vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
					
					vehicle_table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
					vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
					
					// With module 3 enabled, the color code is printed as text; otherwise the
					// color is printed through getColorVehicle.
					if (GlobalContext.getInstance().getCompany().isModule(3))
					{
						vehicle_table.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
						vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
					}
					else
					{
						vehicle_table.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));						
						vehicle_table.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
					}
					break;
			}

			// The notice-number row is label (1) + value (2) + empty (3) = 6 columns, so it fills
			// a whole row.
			if(!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number()))
			{
				vehicle_table.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
				vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
				vehicle_table.addCell(pdf.newCeldaEmpty(3));
			}
			document.add(vehicle_table);
			
			/************************************* AUTO PARTS ******************************************************************/
			
			switch (Config.SERVICE_TYPE) 
			{	
				// This switch has only a default branch, so it runs for every service type.
				default:
					
					// The parts checklist needs both the "show_parts_vehicle" preference and at
					// least one asset on the order.
					if (PreferenceUtil.readBooleanFromPreferences("show_parts_vehicle") && order.getAssets().size() > 0)
					{
						// The 40-column legend is three pairs of icon (1) + label (8) = 27
						// columns, plus a 13-column empty cell, giving one full row of 40.
						PdfPTable parts = new PdfPTable(40);					
						parts.setHorizontalAlignment(Element.ALIGN_LEFT);
						parts.setWidthPercentage(100f);
									
						parts.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_motorcycle, "", 40, Element.ALIGN_LEFT));
						
						parts.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
						parts.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));
						parts.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
						parts.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));
						parts.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
						parts.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));
						parts.addCell(pdf.newCeldaEmpty(13));
						document.add(parts);
						
						document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));
						document.add(new Paragraph(" "));
						
						PdfPTable assets_table = new PdfPTable(3);
						assets_table.setHorizontalAlignment(Element.ALIGN_LEFT);
						assets_table.setWidthPercentage(100f);
						
						for(VehicleAsset vehicleAsset : order.getAssets())
							assets_table.addCell(pdf.loadVehicleAsset(vehicleAsset, Element.ALIGN_BASELINE));
									
						// Worked example: 7 assets → 7 % 3 = 1, so two blank cells are added and
						// count reaches 9 (three full rows).
						int count = order.getAssets().size();
						
						// pad the last row so the table is complete
						while((count % 3) != 0)
						{
							count += 1;
							assets_table.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
						}
						
						document.add(assets_table);
						document.add(new Paragraph(" "));
					}
					break;
			}
			PdfPTable table_motorcycle;
			// totalG accumulates lines whose item applies IVA and totalE the rest. Together they
			// are the pre-discount subtotal.
			Double totalG = 0.0, totalE = 0.0, total = 0.0, totalIVA = 0.0, subtotal = 0.0, totalDiscount = 0.0;
			// If invoiceItem is null, the whole item table and totals block is skipped, and the
			// document goes straight to damages and notes.
			if (invoiceItem != null)
			{			
				// Header widths are 2 + 1 + 4 + 1 + 2 + 2 = 12 columns. Each item row below uses
				// the same spans.
				table_motorcycle = new PdfPTable(12);
				table_motorcycle.setHorizontalAlignment(Element.ALIGN_LEFT);
				table_motorcycle.setWidthPercentage(100f);
				
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER));
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT));
				table_motorcycle.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT));
				
				for(InvoiceItem item : invoiceItem)
				{
					//IVA VALUE
					Double PRICE_IVA = Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva());
					// The unit price comes from CALCULATE_PRICE_IVA on the item price, tax list
					// and IVA flag, then is rounded. The printed unit price and the line total
					// both use this rounded value: quantity 2 × 150.00 = 300.00.
					Double price = PatternFormatUtility.NUMBER_FORMAT_ROUND(PRICE_IVA);
					table_motorcycle.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()), 2, Element.ALIGN_LEFT));
					table_motorcycle.addCell(pdf.newCelda8(item.getCode(), 1, Element.ALIGN_LEFT));
					table_motorcycle.addCell(pdf.newCelda8(item.getDescription().toUpperCase(), 4, Element.ALIGN_LEFT));
					// Exoneration changes only the label. A line with apply_iva still adds to
					// totalG below.
					if (isExonerated)
						table_motorcycle.addCell(pdf.newCelda8(pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));
					else
						table_motorcycle.addCell(pdf.newCelda8((item.isApply_iva() ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe)), 1, Element.ALIGN_CENTER));
					
					table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(price, order.getSymbol()) : pdf.getTextView(R.string.lines)), 2, Element.ALIGN_RIGHT));
					
					// The line total is computed even when prices are hidden, so the totals are
					// the same whatever the permission.
					Double TOTAL = price * item.getQuantity();
					table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(TOTAL, order.getSymbol()) : pdf.getTextView(R.string.lines)), 2, Element.ALIGN_RIGHT));
					
					//IVA
					if (item.isApply_iva())
					{
						// Tax is charged on the discounted line total. Example: TOTAL 300 with an
						// order discount of 10 → DISCOUNT 30, IVA_LINE 270, and CALCULATE_IVA
						// works on the rounded 270.
						totalG = totalG + TOTAL;
						
						Double DISCOUNT = TOTAL * (order.getDiscount() / 100.0);
						Double IVA_LINE = TOTAL - DISCOUNT;
						Double FINAL = PatternFormatUtility.NUMBER_FORMAT_ROUND(IVA_LINE);
						totalIVA = totalIVA + Utility.CALCULATE_IVA(item.getTax_list(), FINAL);
					}
					else
						totalE = totalE + TOTAL;
				}
				
				// Tax is zeroed only after the loop, so the split between totalG and totalE still
				// follows each item's IVA flag.
				if (isExonerated)
					totalIVA = 0.0;
				
				//Discount
				totalDiscount = (totalE * (order.getDiscount() / 100.0)) +(totalG * (order.getDiscount() / 100.0));
				// totalDiscount above is unrounded, while the discounted groups below subtract
				// rounded discounts. Example: totalG 300, totalE 100, discount 10 → totalDiscount
				// 40, subtotal 400, discounted groups 270 and 90.
				subtotal = totalG + totalE;
				Double totalGDiscounted = totalG - PatternFormatUtility.NUMBER_FORMAT_ROUND(totalG * (order.getDiscount() / 100.0));
				Double totalEDiscounted = totalE - PatternFormatUtility.NUMBER_FORMAT_ROUND(totalE * (order.getDiscount() / 100.0));
				
				// Continuing the example: total = 90 + 270 + totalIVA, i.e. 360 plus tax.
				total = totalEDiscounted + totalGDiscounted + totalIVA;
				
				document.add(table_motorcycle);
				document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5f));
				
				document.add(new Paragraph(" "));
				
				// Each of the first three summary rows is message (11) + label (3) + value (3) +
				// spacer (1) + label (2) + value (3) = 23 columns. The last row is 11 + 4 + 3 + 5
				// = 23.
				table_motorcycle = new PdfPTable(23);
				table_motorcycle.setHorizontalAlignment(Element.ALIGN_LEFT);
				table_motorcycle.setWidthPercentage(100f);
				
								
				table_motorcycle.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));
				
				//Other Cost
				table_motorcycle.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
				// Other charges are always printed as zero.
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0f, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				// The spacer's blue left border draws a vertical divider between the two columns
				// of figures. It is rebuilt for each row because each cell is added once.
				PdfPCell celda_space = pdf.newCeldaEmpty(1);
				celda_space.setBorderWidthLeft(1);
				celda_space.setBorderColor(pdf.BASE_BLUE);
				table_motorcycle.addCell(celda_space);
				
				
				table_motorcycle.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(subtotal, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				
				table_motorcycle.addCell(pdf.newCelda8(pdf.getTextView(R.string.prices_subject_to_change_without_notice).toUpperCase(), 11, Element.ALIGN_CENTER));
				
				//Total G
				table_motorcycle.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalG, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				celda_space = pdf.newCeldaEmpty(1);
				celda_space.setBorderWidthLeft(1);
				celda_space.setBorderColor(pdf.BASE_BLUE);
				table_motorcycle.addCell(celda_space);
				
				
				table_motorcycle.addCell(pdf.newCelda8(R.string.discount, "", 2, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalDiscount, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				
				// The trade number comes from the global company, not from the company passed to
				// the constructor.
				table_motorcycle.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));
				
				//Total E
				table_motorcycle.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalE, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				celda_space = pdf.newCeldaEmpty(1);
				celda_space.setBorderWidthLeft(1);
				celda_space.setBorderColor(pdf.BASE_BLUE);
				table_motorcycle.addCell(celda_space);
				
				
				table_motorcycle.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
				table_motorcycle.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalIVA, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
				
				table_motorcycle.addCell(pdf.newCeldaEmpty(11));
				table_motorcycle.addCell(pdf.newCeldaEmpty(4));
				// The label cell drops its right border and the amount cell drops its left one, so
				// the two form a single red-bordered total box.
				PdfPCell celda_total = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 3, Element.ALIGN_LEFT);
				celda_total.setBorderWidthRight(0);  			
				celda_total.setPadding(6);
				
				table_motorcycle.addCell(celda_total);
				celda_total = pdf.newCeldaRedBorderBoll_10((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total, order.getSymbol()) : pdf.getTextView(R.string.lines)), 5, Element.ALIGN_RIGHT);
				celda_total.setBorderWidthRight(1);
				celda_total.setBorderWidthLeft(0);  
				celda_total.setPadding(6);
				
				table_motorcycle.addCell(celda_total);
				document.add(table_motorcycle);
			}
			
			// DAMAGES
			if(!Utility.IS_EMPTY_OR_NULL(order.getDamages()) && PreferenceUtil.readBooleanFromPreferences("show_damages"))
			{
				document.add(new Paragraph(" "));
				// Damages print only when present and the "show_damages" preference is on. The
				// notes block below follows the same rule with "show_messages".
				PdfPTable observations = new PdfPTable(1);
				observations.setHorizontalAlignment(Element.ALIGN_LEFT);
				observations.setWidthPercentage(100f);
				observations.addCell(pdf.newCeldaBorder_8(R.string.prompt_reception_of_observations, "\n" + order.getDamages()));
				document.add(observations);
			}
			
			//notes
			if(!Utility.IS_EMPTY_OR_NULL(order.getMessage()) && PreferenceUtil.readBooleanFromPreferences("show_messages"))
			{
				document.add(new Paragraph(" "));
				PdfPTable observations = new PdfPTable(1);
				observations.setHorizontalAlignment(Element.ALIGN_LEFT);
				observations.setWidthPercentage(100f);
				observations.addCell(pdf.newCeldaBorder_8(R.string.client_notes, "\n" + order.getMessage()));
				document.add(observations);
			}

			//QR
			if (PermissionUser.isPermission("show_qr_tracking"))
            {
				// The QR block needs the "show_qr_tracking" permission. Its heading text depends
				// on the service type, and service types outside 1–6 get no QR block.
				switch (Config.SERVICE_TYPE)
				{
					case 5:
					case 6:
						getHash_key(document, R.string.check_status_motorcycle_online);
						break;
					case 1:
					case 3:
						getHash_key(document, R.string.check_status_vehicle_online);
						break;
					case 2:
					case 4:
						getHash_key(document, R.string.check_status_bike_online);
						break;
				}
            }

			// This separator and the blank paragraphs are always added, whether or not the
			// optional blocks above were printed.
			document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5f));
			document.add(new Paragraph(" "));
			document.add(new Paragraph(" "));
			
			//SIGNATURE	
			try 
			{
				// Any exception in the signature block, such as a null userSignature or a null
				// path, is caught here. foot_pdf is added only at the end, so the signature
				// appears whole or not at all, and the PDF still closes and reports success.
				PdfPTable foot_pdf = new PdfPTable(3);
				foot_pdf.setHorizontalAlignment(Element.ALIGN_LEFT);
				foot_pdf.setWidthPercentage(100f);
					
				String urlImage = ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim();										
				// The signature image sits in the middle of three columns, and the caption row
				// under it keeps the same empty–content–empty layout.
				foot_pdf.addCell(pdf.newCeldaEmpty(1));
				foot_pdf.addCell(pdf.newCeldaImage(urlImage.trim(), context));
				foot_pdf.addCell(pdf.newCeldaEmpty(1));
				
				foot_pdf.addCell(pdf.newCeldaEmpty(1));
				foot_pdf.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + company.getName(), 1, Element.ALIGN_CENTER));
				foot_pdf.addCell(pdf.newCeldaEmpty(1));
				document.add(foot_pdf);
			} 
			catch (Exception e) { }
			
			// Closing finalizes and writes the file before the listener is told. This runs on the
			// background thread, so the callback is not on the UI thread.
			document.close();	
			listener.onOrderProformaSuccess();
		}
		catch(FileNotFoundException e)
		{
			// Reached when the output file cannot be opened. The document was never opened, so it
			// is not closed here.
			e.printStackTrace();
			listener.onOrderProformaFail();					
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// The close is attempted so the output stream is released, and its own failure is
			// ignored so the fail callback still runs.
			try { document.close(); } catch (Exception ignored) { }
			listener.onOrderProformaFail();
		}
		return null;
	}

	/**
	 * Builds the tracking link from the order's hash key and adds it as a clickable anchor
	 * labelled by the given string resource. It then adds a 5-column row: a static image (1), a QR
	 * code of the same link (1) and a message (3). A separator and a footer line formatted with
	 * the configured company name follow. Document errors propagate to doInBackground's catch.
	 */
	private void getHash_key(Document document, int string) throws DocumentException {
		String link = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

		Paragraph paragraph = new Paragraph();
		// An empty phrase precedes the anchor inside the paragraph, so the paragraph has content
		// set in the blue 12-point font.
		Phrase phrase = new Phrase("", pdf.helveticaBlue_12);
		Anchor anchor = new Anchor(pdf.getTextView(string).toUpperCase(), pdf.helveticaBlue_12);
		anchor.setReference(link);
		anchor.setFont(pdf.helveticaBlue_12);
		paragraph.add(phrase);
		paragraph.add(anchor);

		document.add(paragraph);

		PdfPTable qr = new PdfPTable(5);
		qr.setHorizontalAlignment(Element.ALIGN_LEFT);
		qr.setWidthPercentage(100f);

		qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
		// The QR encodes the same link as the anchor, so scanning it and clicking it reach the
		// same page.
		qr.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, link, context));
		qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
		document.add(qr);
		document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5f));
		document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
	}

	/**
	 * Appends 11 label/value pairs of 3 columns each (33 columns) to the 6-column table. The final
	 * 3-column cell, either color code or blank, brings the total to 36, i.e. six complete rows.
	 */
	private void vehicleDetail(PdfPTable vehicle_table)
	{
		vehicle_table.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

		// The miles flag changes only the label. The kilometers value is printed unconverted.
		vehicle_table.addCell(pdf.newCelda8((order.is_miles()?R.string.miles_pdf:R.string.kilometers), 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()) , 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
		// The fuel level is printed with a percent sign appended to the order's value.
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
		// The fuel type and transmission names are read through nested vehicle objects, so both
		// must be present on the order's vehicle.
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));
		
		vehicle_table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));
		
		vehicle_table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
		
		vehicle_table.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

		vehicle_table.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
		vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));
		
		// The same module 3 check as the bicycle branch. The blank cell keeps the last row
		// complete when the color code is not shown.
		if (GlobalContext.getInstance().getCompany().isModule(3))
		{
			vehicle_table.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
			vehicle_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
		}
		else		
			vehicle_table.addCell(pdf.newCeldaEmpty(3));
	}

}
