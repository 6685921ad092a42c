/*
 * Builds the iText cells and tables that the app's PDF reports are assembled from: single styled
 * text cells, image cells, and composite blocks for review checklists, vehicle assets,
 * repair-state grids, mechanic times, proforma packages and itemized proforma or invoice lines.
 * Text comes either as a ready String or as an Android string resource id, which getTextView
 * resolves through GlobalContext's resources. Drawable icons are read the same way and re-encoded
 * as PNG bytes before iText wraps them. The composite builders fill an inner PdfPTable with cells
 * from the simpler factories, then either wrap that table in one PdfPCell or return it for the
 * caller to place. All fields are final fonts, colors and alignment codes, so calls on one
 * instance share no per-document state.
 */
package com.teltevo.tallermoto.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.model.Mechanic;
import com.teltevo.tallermoto.model.Vehicle.VehicleAsset;
import com.teltevo.tallermoto.model.invoice.InvoiceItem;
import com.teltevo.tallermoto.model.order.ReparationState;
import com.teltevo.tallermoto.model.proforma.ProformaItem;
import com.teltevo.tallermoto.model.proforma.ProformaPackage;
import com.teltevo.tallermoto.model.review.ReviewService;
import com.teltevo.tallermoto.model.review.ReviewServiceItem;
import com.teltevo.tallermoto.model.service.Service;
import com.teltevo.tallermoto.model.service.ServiceItem;
import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.teltevo.tallermoto.utility.PatternFormatUtility.CURRENCY_FORMAT;
import static com.teltevo.tallermoto.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallermoto.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallermoto.utility.PatternFormatUtility.NUMBER_FORMAT_ROUND;
import static com.teltevo.tallermoto.utility.Utility.IS_EMPTY_OR_NULL;

public class PDF_HelperUtility {

    /**
     * Plain int alignment codes. Values 0 to 3 and 6 are the numbers iText's Element uses for
     * left, center, right, justified and bottom. The builders in this class pass Element constants
     * directly rather than these fields.
     */
    public final int ALIGN_LEFT = 0;
    public final int ALIGN_RIGHT = 2;
    public final int ALIGN_CENTER = 1;
    public final int ALIGN_JUSTIFIED = 3;
    public final int ALIGN_BOTTOM = 6;
    public final int ALIGN_TOP = 7;


    /**
     * Shared Font objects, one per family, size, style and color combination; the numeric suffix
     * is the point size. Every Phrase built by this instance refers to one of these instances
     * rather than to a new font.
     */
    public final Font helveticaBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    public final Font helveticaBold_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
    public final Font helveticaBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD);
    public final Font helveticaBoldWhite_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.WHITE);
    public final Font helveticaBold_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
    public final Font helveticaBoldWhite_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
    /**
     * Built with the same arguments as helveticaBoldWhite_8, so text in either font renders bold
     * and white.
     */
    public final Font helveticaWhite_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
    public final Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL, BaseColor.BLUE);
    public final Font helveticaRedBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD, BaseColor.RED);
    public final Font helvetica_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
    public final Font helvetica_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);
    /**
     * Despite the names, this font and helveticaRedBold_8 use Font.NORMAL; only
     * helveticaRedBold_10 is bold.
     */
    public final Font helveticaRedBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL, BaseColor.RED);
    public final Font helveticaRedBold_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.RED);
    public final Font helvetica_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);



    /**
     * RGB triples used for borders, header bands and the alternating row shading of the checklist
     * tables.
     */
    public final BaseColor BASE_BLUE = new BaseColor(55, 96, 145);
    public final BaseColor BASE_WHITE = new BaseColor(255, 255, 255);
    public final BaseColor BASE_RED_LIGHT = new BaseColor(202, 21, 28);
    public final BaseColor BASE_RED_DARK = new BaseColor(153, 22, 27);
    public final BaseColor BASE_GRAY_LIGHT = new BaseColor(236, 236, 236);
    public final BaseColor BASE_GRAY_DARK = new BaseColor(217, 217, 217);
    /**
     * Opaque white with the same channels as BASE_WHITE; a cell given this background is painted
     * white, not left uncovered.
     */
    public final BaseColor BASE_TRANSPARENT = new BaseColor(255,255,255);

    /**
     * Header band: resolves the string resource, sets white bold 12pt text on the given
     * background, adds 6pt top and bottom padding and anchors the text at the bottom-left. The
     * cell keeps iText's default full border.
     */
    public PdfPCell newCeldaHeader(int i_text_id, int colspan, BaseColor backgroundColor) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helveticaBoldWhite_12));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBackgroundColor(backgroundColor);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return celda;

    }

    /**
     * Same padding and bottom-left placement as newCeldaHeader, but with a caller-chosen font and
     * no background color.
     */
    public PdfPCell newCeldaBotton(int i_text_id, int colspan, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), font));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return celda;

    }

    /**
     * Variant of newCeldaBotton whose horizontal alignment is given by the caller, expected to be
     * an Element alignment constant.
     */
    public PdfPCell newCeldaBotton(int i_text_id, int colspan, Font font, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), font));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setHorizontalAlignment(align_horizontal);
        celda.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return celda;

    }

    /**
     * Section-title cell: the bitmask TOP | BOTTOM keeps only the upper and lower rules, so
     * consecutive cells in a row read as one banded strip. loadItemsRV uses it for service titles
     * and item names.
     */
    public PdfPCell newCelda(String title, int colspan, BaseColor backgroundColor, Font font) {
        PdfPCell celda = new PdfPCell(new Phrase(title, font));
        celda.setColspan(colspan);
        celda.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
        celda.setBackgroundColor(backgroundColor);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * Resource-id twin of the String overload above; the resolved text gets the same top and
     * bottom rules, background and left alignment.
     */
    public PdfPCell newCelda(int i_text_id, int colspan, BaseColor backgroundColor, Font font) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), font));
        celda.setColspan(colspan);
        celda.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
        celda.setBackgroundColor(backgroundColor);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * Labelled value with a full 1pt blue frame. The text is "label value", built by getTextView
     * with a single space between them.
     */
    public PdfPCell newCeldaBorder_8(int i_text_id, String str){

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, str), helvetica_8));
        celda.setBorderWidth(1f);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * Underlined field: all border widths are zeroed except the bottom, which stays at 1, giving a
     * single blue rule under the text. The 3pt top and 2pt bottom padding keep these rows compact.
     */
    public PdfPCell newCeldaBorderBottom(int i_text_id, String str, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, str), helvetica_8));
        celda.setPaddingTop(3f);
        celda.setColspan(colspan);
        celda.setPaddingBottom(2f);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Same underline style as the labelled variant, but showing only the resolved resource text
     * with no value appended.
     */
    public PdfPCell newCeldaBorderBottom(int i_text_id, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helvetica_8));
        celda.setPaddingTop(3f);
        celda.setColspan(colspan);
        celda.setPaddingBottom(2f);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Font-accepting variant of the underline cell built from a resource id; padding and rule
     * match the other underline cells.
     */
    public PdfPCell newCeldaBorderBottom(int i_text_id, int colspan, int align_horizontal, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), font));
        celda.setPaddingTop(3f);
        celda.setColspan(colspan);
        celda.setPaddingBottom(2f);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Underline cell for literal text. Unlike the resource-id variants it sets no padding, so
     * iText's default cell padding applies.
     */
    public PdfPCell newCeldaBorderBottom(String str, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_8));
        celda.setColspan(colspan);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Literal-text underline cell with a caller font; newCeldaPack uses it with helveticaBold_8
     * for item and package names.
     */
    public PdfPCell newCeldaBorderBottom(String str, int colspan, int align_horizontal, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(str, font));
        celda.setColspan(colspan);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Framed 8pt cell with iText's default border width in blue. The repair-state grids add it
     * with an empty string as the unticked box.
     */
    public PdfPCell newCeldaBorder_8(String str){

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_8));
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * 10pt framed cell spanning the given columns, with 6pt vertical padding and left alignment.
     */
    public PdfPCell newCeldaBorder_10(String str, int colspan){

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_10));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * 8pt counterpart of newCeldaBorder_10 with a column span.
     */
    public PdfPCell newCeldaBorder_8(String str, int colspan){

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_8));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        return celda;
    }

    /**
     * 10pt framed cell whose horizontal alignment is supplied by the caller.
     */
    public PdfPCell newCeldaBorder_10(String str, int colspan, int align_horizontal){

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_10));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * 6pt framed cell; loadMechanicBorder builds its name and time columns from it.
     */
    public PdfPCell newCeldaBorder_6(String str, int colspan, int align_horizontal){

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_6));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Borderless bold 10pt cell: setBorderWidth(0) removes all four rules.
     */
    public PdfPCell newCeldaBold_10(String str, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(str, helveticaBold_10));
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Resource-id variant of the borderless bold 10pt cell, spanning one column.
     */
    public PdfPCell newCeldaBold_10(int i_text_id, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helveticaBold_10));
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Resource-id variant of the borderless bold 10pt cell with a column span.
     */
    public PdfPCell newCeldaBold_10(int i_text_id, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helveticaBold_10));
        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Borderless bold 10pt "label value" cell; the text comes from getTextView(i_text_id, s).
     */
    public PdfPCell newCeldaBold_10(int i_text_id, String s, int colspan, int align_horizontal){
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, s), helveticaBold_10));

        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless bold 10pt cell for literal text with a column span.
     */
    public PdfPCell newCeldaBold_10(String str, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(str, helveticaBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Red bold 10pt "label value" text inside a full 1pt blue frame.
     */
    public PdfPCell newCeldaRedBorderBoll_10(int i_text_id, String s, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, s), helveticaRedBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(1f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * setBorderWidth(1f) first sets every side to 1, then top, left and right are zeroed, so only
     * the bottom rule survives. The order matters: calling setBorderWidth afterwards would restore
     * all four sides.
     */
    public PdfPCell newCeldaBorderBottomBoll_10(int i_text_id, String s, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, s), helveticaBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(1f);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Same bottom-only rule as newCeldaBorderBottomBoll_10, with the "label value" text drawn in
     * the caller's font.
     */
    public PdfPCell newCeldaBorderBottom(int i_text_id, String str, int colspan, int align_horizontal, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, str), font));
        celda.setColspan(colspan);
        celda.setBorderWidth(1f);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Literal-text variant of the framed red bold 10pt cell.
     */
    public PdfPCell newCeldaRedBorderBoll_10(String str, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(str, helveticaRedBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(1f);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Red bold 10pt "label value" text with no border.
     */
    public PdfPCell newCeldaRedBol_10(int i_text_id, String s, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, s), helveticaRedBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Literal-text red bold 10pt cell with no border.
     */
    public PdfPCell newCeldaRedBol_10(String s, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(s, helveticaRedBold_10));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Uses helveticaRedBold_8, which is normal weight, so the text is red but not bold.
     */
    public PdfPCell newCeldaRedBol_8(String s, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(s, helveticaRedBold_8));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBorderColor(BASE_BLUE);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 8pt "label value" cell that spans a single column.
     */
    public PdfPCell newCelda8(int i_text_id, String str, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, str), helvetica_8));

        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 8pt cell with only the resolved resource text and a column span.
     */
    public PdfPCell newCelda8(int i_text_id, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helvetica_8));

        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 8pt "label value" cell with a column span.
     */
    public PdfPCell newCelda8(int i_text_id, String str, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id, str), helvetica_8));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 8pt resource-text cell with a background fill.
     */
    public PdfPCell newCelda8(int i_text_id, int colspan, int align_horizontal, BaseColor background_color) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helvetica_8));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBackgroundColor(background_color);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Literal-text borderless 8pt cell with a background fill.
     */
    public PdfPCell newCelda8(String str, int colspan, int align_horizontal, BaseColor background_color) {

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_8));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setBackgroundColor(background_color);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Workhorse cell for table rows: borderless 8pt text with span and alignment. The proforma and
     * invoice builders pass it quantities, codes, names and amounts.
     */
    public PdfPCell newCelda8(String str, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_8));
        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 6pt cell from a resource id.
     */
    public PdfPCell newCelda6(int i_text_id, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helvetica_6));
        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Borderless 6pt cell from literal text.
     */
    public PdfPCell newCelda6(String str, int colspan, int align_horizontal) {

        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_6));
        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);

        return celda;
    }

    /**
     * Column header whose text is rotated 90 degrees so narrow columns can carry long labels. This
     * overload uses 10pt text, while the String overload below uses 6pt.
     */
    public PdfPCell newCeldaHeaderRotate_90(int i_text_id, int colspan) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(i_text_id), helvetica_10));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setRotation(90);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return celda;
    }

    /**
     * Rotated 6pt header; newCeldaPaintHeader puts one of these above each repair-state column.
     */
    public PdfPCell newCeldaHeaderRotate_90(String str, int colspan) {
        PdfPCell celda = new PdfPCell(new Phrase(str, helvetica_6));
        celda.setColspan(colspan);
        celda.setPaddingTop(6f);
        celda.setPaddingBottom(6f);
        celda.setRotation(90);
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return celda;
    }

    /**
     * Labelled color swatch. A three-column inner table holds the underlined label in one column
     * and a two-column swatch beside it, then the table is wrapped in a cell with only a bottom
     * blue rule. getTextView(i_text_id, "") appends a trailing space to the label.
     */
    public PdfPCell getColorVehicle(int i_text_id, int rgb) {
        PdfPTable tableHeaderColor = new PdfPTable(3);
        tableHeaderColor.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableHeaderColor.setWidthPercentage(100);

        PdfPCell itemColor = new PdfPCell(new Phrase(""));
        itemColor.setColspan(2);
        itemColor.setBorderColor(BASE_BLUE);
        itemColor.setBorder(Rectangle.TOP);
        // rgb goes to BaseColor's packed-int constructor, which reads the top byte as alpha. An
        // Android color int such as 0xFFFF0000 gives opaque red, while a value with a zero alpha
        // byte gives a fully transparent fill.
        itemColor.setBackgroundColor(new BaseColor(rgb));

        tableHeaderColor.addCell(newCeldaBorderBottom(i_text_id, "", 1, Element.ALIGN_LEFT));
        tableHeaderColor.addCell(itemColor);

        PdfPCell cellFinal = new PdfPCell(tableHeaderColor);

        cellFinal.setBorderWidthTop(0);
        cellFinal.setBorderWidthBottom(1);
        cellFinal.setBorderWidthLeft(0);
        cellFinal.setBorderWidthRight(0);
        cellFinal.setBorderColor(BASE_BLUE);
        cellFinal.setHorizontalAlignment(Element.ALIGN_LEFT);

        return cellFinal;
    }

    /**
     * Bare swatch without label or wrapper; the caller chooses the span, and the font only styles
     * the empty phrase.
     */
    public PdfPCell getColorVehicle(int colspan, int rgb, Font font) {

        PdfPCell itemColor = new PdfPCell(new Phrase("", font));
        itemColor.setColspan(colspan);
        itemColor.setBorderColor(BASE_BLUE);
        itemColor.setBorder(Rectangle.TOP);
        itemColor.setBackgroundColor(new BaseColor(rgb));

        return itemColor;
    }

    /**
     * Concatenates the resolved resource, one space and the value, with null treated as empty. For
     * example, a resource reading "Plate:" and the value "ABC123" give "Plate: ABC123", while a
     * null value gives "Plate: " with a trailing space.
     */
    public String getTextView(int id, String value) {
        return GlobalContext.getInstance().getResources().getString(id) + " " + (value == null ? "" : value);
    }

    /**
     * Resolves a string resource through the application-wide context, so it works without an
     * Activity but needs GlobalContext to be initialised.
     */
    public String getTextView(int id) {
        return GlobalContext.getInstance().getResources().getString(id);
    }

    /**
     * Loads an image from a path or URL into a centred, borderless picture cell. Glide's
     * submit(...).get() blocks until the bitmap is decoded, so this must run off the main thread.
     * The bitmap is then re-encoded as PNG and handed to iText.
     */
    public PdfPCell newCeldaImage(String path_image, Context context) {

        try {

            Bitmap bmp = Glide.with(context)
                    .asBitmap()
                    .load(path_image)
                    .submit(1000, 1000)
                    .get();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored by Android. The round
            // trip produces bytes that Image.getInstance can parse.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.setWidthPercentage(10);
            // Scales the image to 80% of its natural size in points, relative to the pixel size of
            // the requested bitmap.
            image.scalePercent(80);

            PdfPCell cellIcon = new PdfPCell();
            cellIcon.setPadding(2f);
            cellIcon.setImage(image);
            cellIcon.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellIcon.setBorderColor(BASE_BLUE);
            cellIcon.setBorder(Rectangle.NO_BORDER);
            cellIcon.setBackgroundColor(BASE_TRANSPARENT);


            return (cellIcon);

        } catch (Exception e) {
            // Any failure, whether loading, decoding or Glide rejecting the call, yields an empty
            // borderless cell. The caller still gets one cell, so the surrounding table keeps its
            // column count.
            PdfPCell cellIcon = new PdfPCell(new Phrase(""));
            cellIcon.setBorder(Rectangle.NO_BORDER);
            return  cellIcon;
        }

    }

    /**
     * Signature-style cell: builds an Image from the trimmed path and places it at natural size,
     * because the fit flag is false. If the image cannot be read, the pre-built empty cell is
     * kept, and the result is a blank cell with only a bottom rule.
     */
    public PdfPCell newCeldaImageBorderBotton(String image_uri){
        PdfPCell cell_signature = new PdfPCell();

        try {
            Image image_signature = Image.getInstance(image_uri.trim());
            cell_signature = new PdfPCell(image_signature, false);


        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These border settings apply to whichever cell survived the try block, so the bottom rule
        // is present with or without an image.
        cell_signature.setBorderWidthTop(0);
        cell_signature.setBorderWidthBottom(1);
        cell_signature.setBorderWidthLeft(0);
        cell_signature.setBorderWidthRight(0);

        return cell_signature;
    }

    /**
     * Spacer that occupies colspan columns with no border. Callers use it to pad rows to the
     * table's full width.
     */
    public PdfPCell newCeldaEmpty(int colspan){

        PdfPCell celda = new PdfPCell(new Phrase());
        celda.setBorder(0);
        celda.setColspan(colspan);
        return celda;
    }

    /**
     * Empty cell with only a bottom blue rule, for blank underlined fields.
     */
    public PdfPCell newCeldaEmptyBorderBottom(int colspan){

        PdfPCell celda = new PdfPCell(new Phrase());
        celda.setColspan(colspan);
        celda.setBorderWidthTop(0);
        celda.setBorderWidthBottom(1);
        celda.setBorderWidthLeft(0);
        celda.setBorderWidthRight(0);
        celda.setBorderColor(BASE_BLUE);
        return celda;
    }

    /**
     * Turns a drawable resource into a 5x5-point iText Image. The cast requires the resource to
     * resolve to a BitmapDrawable; any other drawable type throws ClassCastException before any
     * bytes are produced.
     */
    public Image image_checked(int id_drawable){

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance().getResources().getDrawable(id_drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = null;
        try {
            image = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleAbsolute(5,5);
        image.setBorderColor(BASE_BLUE);
        return image;
    }

    /**
     * Icon cell for the checklist tables: a 5x5-point icon with 1pt padding on the given
     * background, with only a top border. The top rule and the matching background let it blend
     * with the name cell from newCelda that sits beside it.
     */
    public PdfPCell image_drawable(int id_drawable, int colspan, BaseColor background ){

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance().getResources().getDrawable(id_drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = null;
        try {
            image = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleAbsolute(5,5);
        image.setBorderColor(BASE_BLUE);


        PdfPCell cell = new PdfPCell();
        cell.setImage(image);
        cell.setPadding(1f);
        cell.setColspan(colspan);
        cell.setBackgroundColor(background);
        cell.setBorder(Rectangle.TOP);

        return cell;
    }

    /**
     * Borderless icon cell spanning colspan columns; loadVehicleAsset uses it for the status mark.
     */
    public PdfPCell image_drawable(int id_drawable, int colspan ){

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance().getResources().getDrawable(id_drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = null;
        try {
            image = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.scaleAbsolute(5,5);
        image.setBorderColor(BASE_BLUE);


        PdfPCell cell = new PdfPCell();
        cell.setColspan(colspan);
        cell.setImage(image);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }

    /**
     * Tick box for the repair-state grids: the icon is scaled to 1x1 point inside a cell fixed at
     * 5pt height and framed by a 0.5pt blue border on every side.
     */
    public PdfPCell image_drawable_border(int id_drawable, int colspan){

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance().getResources().getDrawable(id_drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = null;
        try {
            image = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        image.scaleAbsolute(1,1);
        image.setBorderColor(BASE_BLUE);

        PdfPCell celda = new PdfPCell();
        celda.setColspan(colspan);
        celda.setFixedHeight(5);
        celda.setImage(image);
        celda.setBorderWidth(0.5f);
        celda.setBorderColorRight(BASE_BLUE);
        celda.setBorderColorLeft(BASE_BLUE);
        celda.setBorderColorTop(BASE_BLUE);
        celda.setBorderColorBottom(BASE_BLUE);

        return  celda;
    }

    /**
     * Same Glide, PNG and iText path as newCeldaImage, plus the caller's column span and
     * background, for logo placement in header rows. This is a blocking load as well, so it must
     * be called off the main thread.
     */
    public PdfPCell image_logo(String path_image, int colspan, BaseColor background, Context context){

        try {

            Bitmap bmp = Glide.with(context)
                    .asBitmap()
                    .load(path_image)
                    .submit(1000, 1000)
                    .get();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.setWidthPercentage(10);
            image.scalePercent(80);

            PdfPCell cellIcon = new PdfPCell();
            cellIcon.setPadding(2f);
            cellIcon.setImage(image);
            cellIcon.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellIcon.setBorderColor(BASE_BLUE);
            cellIcon.setBorder(Rectangle.NO_BORDER);
            cellIcon.setColspan(colspan);
            cellIcon.setBackgroundColor(background);
            return cellIcon;
        } catch (Exception e) {
            PdfPCell cellIcon = new PdfPCell(new Phrase(""));
            cellIcon.setBorder(Rectangle.NO_BORDER);
            return cellIcon;
        }
    }

    /**
     * Encodes data through the given generator, compresses the resulting bitmap as PNG and centres
     * it in a borderless cell. Any exception, including one raised by the generator, produces an
     * empty borderless cell instead.
     */
    public PdfPCell image_qr(GenerateQR generator,  int colspan, BaseColor background, String data, Context context){

        try {

            Bitmap bmp = generator.TextToImageEncode(data, context);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.setWidthPercentage(10);
            image.scalePercent(80);

            PdfPCell cellIcon = new PdfPCell();
            cellIcon.setPadding(2f);
            cellIcon.setImage(image);
            cellIcon.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellIcon.setBorderColor(BASE_BLUE);
            cellIcon.setBorder(Rectangle.NO_BORDER);
            cellIcon.setColspan(colspan);
            cellIcon.setBackgroundColor(background);
            return cellIcon;
        } catch (Exception e) {
            PdfPCell cellIcon = new PdfPCell(new Phrase(""));
            cellIcon.setBorder(Rectangle.NO_BORDER);
            return cellIcon;
        }
    }

    /**
     * Empty cell framed on all four sides with 1pt blue rules.
     */
    public PdfPCell newCeldaEmptyBorder(int colspan){

        PdfPCell celda = new PdfPCell(new Phrase());
        celda.setColspan(colspan);
        celda.setBorderWidthTop(1);
        celda.setBorderWidthLeft(1);
        celda.setBorderWidthRight(1);
        celda.setBorderWidthBottom(1);
        celda.setBorderColor(BASE_BLUE);
        return celda;
    }

    /**
     * Borderless bold 8pt cell from a resource id.
     */
    public PdfPCell newCeldaBold_8(int textoId, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(getTextView(textoId), helveticaBold_8));
        celda.setBorderWidth(0);
        celda.setColspan(colspan);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Borderless bold 8pt cell from literal text.
     */
    public PdfPCell newCeldaBold_8(String texto, int colspan, int align_horizontal) {
        PdfPCell celda = new PdfPCell(new Phrase(texto, helveticaBold_8));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Borderless "label value" cell in any font, spanning colspan columns.
     */
    public PdfPCell newCelda(int textoId, String texto ,int colspan, int align_horizontal, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(getTextView(textoId, texto),font));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Borderless literal-text cell in any font; the itemized and pack tables use it for their
     * title rows.
     */
    public PdfPCell newCelda(String texto ,int colspan, int align_horizontal, Font font) {

        PdfPCell celda = new PdfPCell(new Phrase(texto,font));
        celda.setColspan(colspan);
        celda.setBorderWidth(0);
        celda.setHorizontalAlignment(align_horizontal);
        return celda;
    }

    /**
     * Checklist for a Service. An eight-column table gets a full-width red title, then one row per
     * item with the name over seven columns and a check or empty square in the eighth. A footer
     * "all right" row is ticked only when every item is reviewed. The table is wrapped in a
     * borderless cell with 10pt side padding.
     */
    public PdfPCell loadItemsRV(Service service, int align) {

        PdfPTable celda_header_services = new PdfPTable(8);
        ArrayList<ServiceItem> service_items = service.getItems();

        celda_header_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda_header_services.setWidthPercentage(100f);

        celda_header_services.addCell(newCelda(service.getName(), 8, BASE_RED_LIGHT, helveticaWhite_8));

        int counter = 0;
        int counter_items = service_items.size();

        for (int i = 0; i < counter_items; i++) {
            // Even indices get the light gray and odd indices the dark gray, so rows alternate
            // starting with light. The icon cell takes the same color as its row.
            if (i % 2 == 0) {

                celda_header_services.addCell(newCelda(service_items.get(i).getName(), 7, BASE_GRAY_LIGHT, helvetica_6));

                if(service_items.get(i).is_review()){
                    // counter counts reviewed items; it is compared with the list size after the
                    // loop.
                    counter++;
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_GRAY_LIGHT));
                }
                else{
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_GRAY_LIGHT));
                }
            } else {
                celda_header_services.addCell(newCelda(service_items.get(i).getName(), 7, BASE_GRAY_DARK, helvetica_6));

                if(service_items.get(i).is_review()){
                    counter++;
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_GRAY_DARK));
                }
                else{
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_GRAY_DARK));
                }
            }

        }
        celda_header_services.addCell(newCelda(R.string.all_right, 7, BASE_RED_DARK, helveticaWhite_8));

        // With 3 items of which 2 are reviewed, 2 != 3 and the footer shows a gray square. An
        // empty item list gives 0 == 0, so the footer is ticked.
        if( counter == counter_items){
            celda_header_services.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_RED_DARK));
        }
        else{
            celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        PdfPCell celda_service = new PdfPCell(celda_header_services);
        celda_service.setBorder(Rectangle.NO_BORDER);
        celda_service.setPaddingLeft(10.0f);
        celda_service.setPaddingRight(10.0f);
        celda_service.setPaddingTop(3f);
        celda_service.setPaddingBottom(3f);
        celda_service.setVerticalAlignment(align);

        return celda_service;
    }

    /**
     * ReviewService checklist on an eleven-column grid. Each row has a seven-column name followed
     * by four status columns, and exactly one column carries a colored check for the item's
     * status. Because the footer label spans ten columns and its mark takes one, every row totals
     * eleven.
     */
    public PdfPCell loadItemsRV(ReviewService service, int align) {

        PdfPTable celda_header_services = new PdfPTable(11);
        ArrayList<ReviewServiceItem> service_items = service.getService_item();

        celda_header_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda_header_services.setWidthPercentage(100f);

        celda_header_services.addCell(newCelda(String.format("%s %s", service.getService(), service.getService_title()), 11, BASE_RED_LIGHT, helveticaBoldWhite_8));

        int counter = 0;
        int counter_items = service_items.size();

        BaseColor background_color;

        for (int i = 0; i < counter_items; i++) {
            if (i % 2 == 0) {
                background_color = BASE_GRAY_LIGHT;
            } else {
                background_color = BASE_GRAY_DARK;
            }

                // The name cell spans seven columns, leaving exactly four for the status icons
                // that the switch below always adds.
                celda_header_services.addCell(newCelda(service_items.get(i).getName(), 7, background_color, helvetica_6));

                // one check column per status; only status 1 counts towards the "all right" mark
                switch (service_items.get(i).getStatus_id()) {
                    case 1:
                        // Only status 1 increments counter, so the footer tick requires every item
                        // to have status 1.
                        counter++;
                        celda_header_services.addCell(image_drawable(R.drawable.ic_check_green, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        break;
                    case 4:
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_check_blue, 1, background_color));
                        break;
                    case 2:
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_check_orange, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        break;
                    case 3:
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_check_red, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        break;
                    // Any status other than 1 to 4 leaves all four boxes empty, which still fills
                    // the row to eleven columns.
                    default:
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                        break;
                }

        }
        // With 4 items all at status 1, counter reaches 4 and the footer shows a green check. A
        // single item at status 2 leaves the square gray.
        celda_header_services.addCell(newCelda(R.string.all_right, 10, BASE_RED_DARK, helveticaBoldWhite_8));

        if( counter == counter_items){
            celda_header_services.addCell(image_drawable(R.drawable.ic_check_green, 1, BASE_RED_DARK));
        }
        else{
            celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        PdfPCell celda_service = new PdfPCell(celda_header_services);
        celda_service.setBorder(Rectangle.NO_BORDER);
        celda_service.setPaddingLeft(2f);
        celda_service.setPaddingRight(2f);
        celda_service.setPaddingTop(3f);
        celda_service.setPaddingBottom(3f);
        celda_service.setVerticalAlignment(align);

        return celda_service;
    }

    /**
     * ReviewService checklist with observations and a price column on a 21-column grid. The header
     * is split 11, 6 and 4. Each row is name 7, four status columns, observation 6 and amount 4,
     * and the footer is 20 plus 1. seePricesPdf must not be null, because it is unboxed in the
     * price condition.
     */
    public PdfPCell loadItemsRV_VIVAS(ReviewService service, int align, Boolean seePricesPdf) {

        PdfPTable celda_header_services = new PdfPTable(21);
        ArrayList<ReviewServiceItem> service_items = service.getService_item();

        celda_header_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda_header_services.setWidthPercentage(100f);

        celda_header_services.addCell(newCelda(String.format("%s %s", service.getService(), service.getService_title()), 11, BASE_RED_LIGHT, helveticaBoldWhite_8));
        // getTextView already resolves the id here, so this call receives the finished text
        // through the String overload.
        celda_header_services.addCell(newCelda(getTextView(R.string.observations), 6, BASE_RED_LIGHT, helveticaBoldWhite_8));
        celda_header_services.addCell(newCelda(getTextView(R.string.sub_total), 4, BASE_RED_LIGHT, helveticaBoldWhite_8));

        int counter = 0;
        int counter_items = service_items.size();

        BaseColor background_color;

        for (int i = 0; i < counter_items; i++) {
            if (i % 2 == 0) {
                background_color = BASE_GRAY_LIGHT;
            } else {
                background_color = BASE_GRAY_DARK;
            }

            celda_header_services.addCell(newCelda(service_items.get(i).getName(), 7, background_color, helvetica_6));

            // one check column per status; only status 1 counts towards the "all right" mark
            switch (service_items.get(i).getStatus_id()) {
                case 1:
                    counter++;
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_green, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    break;
                case 4:
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_blue, 1, background_color));
                    break;
                case 2:
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_orange, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    break;
                case 3:
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_check_red, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    break;
                default:
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, background_color));
                    break;
            }


            // The observation cell takes the row's background so the stripe continues across all
            // 21 columns.
            celda_header_services.addCell(newCelda(service_items.get(i).getObservation(), 6, background_color, helvetica_6));
            // Shows the formatted price only when prices are allowed and a price is present;
            // otherwise the R.string.lines text fills the cell. The cell is added in every case,
            // which keeps the row at 21 columns.
            celda_header_services.addCell(newCelda(seePricesPdf && !IS_EMPTY_OR_NULL(service_items.get(i).getPrice_iva()) ? CURRENCY_FORMAT(service_items.get(i).getPrice_iva()): getTextView(R.string.lines), 4, background_color, helvetica_6));

        }
        // Spans 20 columns so that the single check cell after it completes the 21-column row.
        celda_header_services.addCell(newCelda(R.string.all_right, 20, BASE_RED_DARK, helveticaBoldWhite_8));

        if( counter == counter_items){
            celda_header_services.addCell(image_drawable(R.drawable.ic_check_green, 1, BASE_RED_DARK));
        }
        else{
            celda_header_services.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        PdfPCell celda_service = new PdfPCell(celda_header_services);
        celda_service.setBorder(Rectangle.NO_BORDER);
        celda_service.setPaddingLeft(2f);
        celda_service.setPaddingRight(2f);
        celda_service.setPaddingTop(3f);
        celda_service.setPaddingBottom(3f);
        celda_service.setVerticalAlignment(align);

        return celda_service;
    }

    /**
     * One line for a vehicle asset in a 20-column table: status icon over two columns, the
     * quantity over three, and the name over fifteen. The inner table is wrapped in a borderless
     * cell with the given vertical alignment.
     */
    public PdfPCell loadVehicleAsset(VehicleAsset vehicleAsset, int align) {

        PdfPTable celda_header_service = new PdfPTable(20);

        celda_header_service.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda_header_service.setWidthPercentage(100f);

        // Status 3 shows red and status 2 orange, while status 1 and any unmatched value both show
        // the green check.
        switch (vehicleAsset.getStatus_id()) {
            case 1:
                celda_header_service.addCell(image_drawable(R.drawable.ic_check_green, 2));
                break;
            case 3:
                celda_header_service.addCell(image_drawable(R.drawable.ic_check_red, 2));
                break;
            case 2:
                celda_header_service.addCell(image_drawable(R.drawable.ic_check_orange, 2));
                break;
            default:
                celda_header_service.addCell(image_drawable(R.drawable.ic_check_green, 2));
                break;
        }

        // A quantity of 0 is shown as 1; any other value, including a negative one, is shown
        // unchanged.
        int quantity = vehicleAsset.getQuantity() == 0 ? 1 : vehicleAsset.getQuantity();

        // The resource is used as a format string that receives the int quantity, so it must
        // contain a placeholder that accepts an int.
        celda_header_service.addCell(newCelda8(String.format(getTextView(R.string.quantity_parenthesis), quantity), 3, Element.ALIGN_CENTER));
        celda_header_service.addCell(newCelda8(vehicleAsset.getName(), 15, Element.ALIGN_LEFT));

        PdfPCell celda_service = new PdfPCell(celda_header_service);
        celda_service.setBorder(Rectangle.NO_BORDER);
        celda_service.setVerticalAlignment(align);

        return celda_service;
    }

    /**
     * Header row for a repair-state grid, with one rotated 6pt label per state in list order.
     * iText requires at least one column, so the list must not be empty.
     */
    public PdfPCell newCeldaPaintHeader(ArrayList<ServiceReparationState> serviceReparationStates, int colspan) {
        PdfPTable celda = new PdfPTable(serviceReparationStates.size());

        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setWidthPercentage(100f);

        for (ServiceReparationState reparation_state : serviceReparationStates) {
            celda.addCell(newCeldaHeaderRotate_90(reparation_state.getName(), 1));
        }

        PdfPCell celda_body = new PdfPCell(celda);
        celda_body.setBorder(Rectangle.NO_BORDER);
        celda_body.setColspan(colspan);

        return celda_body;
    }

    /**
     * Tick row aligned with newCeldaPaintHeader. For each state, in the same list order, it adds a
     * tick box if any selected entry's reparation_state_id equals the state's id; otherwise it
     * adds an empty framed cell. Passing the same state list to both methods keeps the ticks under
     * their labels.
     */
    public PdfPCell newCeldaPaintItem(ArrayList<ServiceReparationState> serviceReparationStates, ArrayList<ServiceReparationState> serviceReparationStatesSelect, int colspan) {

        PdfPTable celda = new PdfPTable(serviceReparationStates.size());
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setWidthPercentage(100f);

        for (ServiceReparationState reparation_state : serviceReparationStates) {

            boolean activo = false;

            for (ServiceReparationState reparation_state_select : serviceReparationStatesSelect) {
                // The break stops at the first match, so duplicate selections still add only one
                // cell for a state and the column count stays equal to the state count.
                if (reparation_state.getId() == reparation_state_select.getReparation_state_id()) {
                    activo = true;
                    celda.addCell(image_drawable_border(R.drawable.ic_check_blue, 1));
                    break;
                }
            }
            // Every state gets exactly one cell, either the tick box or this empty frame.
            if (!activo) {
                celda.addCell(newCeldaBorder_8(""));
            }
        }
        PdfPCell celda_body = new PdfPCell(celda);
        celda_body.setBorder(Rectangle.NO_BORDER);
        celda_body.setColspan(colspan);

        return celda_body;
    }

    /**
     * Lists each proforma item under a title on a 12-column grid. An item row is name 7, blank 3
     * and subtotal 2, followed by one row per product (quantity 2, code 1, name 4, blank 5) and a
     * full-width spacer. seePricesPdf must not be null.
     */
    public PdfPTable newCeldaPack(ArrayList<ProformaItem> items, int pack, Boolean seePricesPdf) {
        PdfPTable table_common_services = new PdfPTable(12);
        table_common_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_common_services.setWidthPercentage(100f);

        // pack is a string resource id that supplies the section title.
        table_common_services.addCell(newCelda(getTextView(pack), 12, Element.ALIGN_LEFT, helveticaBold_10));

        for (ProformaItem item : items) {

            // The subtotal covers the item itself plus all its nested products; see
            // calculateSutTotal(ProformaItem).
            Double subTotal = calculateSutTotal(item);

            table_common_services.addCell(newCeldaBorderBottom(item.getName().toUpperCase(), 7, Element.ALIGN_LEFT, helveticaBold_8));
            table_common_services.addCell(newCeldaEmpty(3));
            // A subtotal of zero or less shows the excluded marker whether or not prices may be
            // seen. For example, an item priced 0 with no products shows the marker, not a zero
            // amount.
            if (subTotal <= 0)
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));

            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT(subTotal) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

            // Nested products are optional; a null list simply adds no product rows.
            if (item.getItems_products() != null) {
                for (ProformaItem item_products : item.getItems_products()) {
                    table_common_services.addCell(newCelda8(NUMBER_FORMAT(item_products.getQuantity()), 2, Element.ALIGN_LEFT));
                    table_common_services.addCell(newCelda8(item_products.getCode(), 1, Element.ALIGN_LEFT));
                    table_common_services.addCell(newCelda8(item_products.getName().toUpperCase(), 4, Element.ALIGN_LEFT));
                    table_common_services.addCell(newCeldaEmpty(5));
                }
            }
            // Full-width empty spacer that separates consecutive items.
            table_common_services.addCell(newCeldaEmpty(12));
        }

        return table_common_services;
    }

    /**
     * Package-level variant: a single "package" title, then for each package a header row with the
     * package subtotal in the given currency, followed by every item and its nested products.
     * pkg.getItems() is iterated without a null check, so each package must carry a list.
     */
    public PdfPTable newCeldaPack(ArrayList<ProformaPackage> packages, Boolean seePricesPdf, String currency) {
        PdfPTable table_common_services = new PdfPTable(12);
        table_common_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_common_services.setWidthPercentage(100f);

        table_common_services.addCell(newCelda(getTextView(R.string.s_package), 12, Element.ALIGN_LEFT, helveticaBold_10));

        for (ProformaPackage pkg : packages) {

            Double subTotal = calculateSutTotal(pkg);

            table_common_services.addCell(newCeldaBorderBottom(pkg.getName(), 7, Element.ALIGN_LEFT, helveticaBold_8));
            table_common_services.addCell(newCeldaEmpty(3));
            // Same rule as for items: a rounded package total of zero or less shows the excluded
            // marker.
            if (subTotal <= 0)
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));

            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(subTotal, currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

            // Item rows here have no per-item price; only the package header carries an amount.
            for (ProformaItem item : pkg.getItems()) {

                table_common_services.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, Element.ALIGN_LEFT));
                table_common_services.addCell(newCelda8(item.getCode(), 1, Element.ALIGN_LEFT));
                table_common_services.addCell(newCelda8(item.getName().toUpperCase(), 4, Element.ALIGN_LEFT));
                table_common_services.addCell(newCeldaEmpty(5));

                if (item.getItems_products() != null) {
                    for (ProformaItem item_products : item.getItems_products()) {
                        table_common_services.addCell(newCelda8(NUMBER_FORMAT(item_products.getQuantity()), 2, Element.ALIGN_LEFT));
                        table_common_services.addCell(newCelda8(item_products.getCode(), 1, Element.ALIGN_LEFT));
                        table_common_services.addCell(newCelda8(item_products.getName().toUpperCase(), 4, Element.ALIGN_LEFT));
                        table_common_services.addCell(newCeldaEmpty(5));
                    }
                }
                // This spacer sits inside the item loop, so a blank row follows each item of the
                // package, not just each package.
                table_common_services.addCell(newCeldaEmpty(12));
            }
        }

        return table_common_services;
    }

    /**
     * Itemized proforma table. With tax display on, a row is quantity 2, code 1, name 4, tax 1,
     * unit price 2 and line total 2, giving 12 columns; without it the tax cell is omitted and the
     * table has 11. Nested products repeat the same layout under their parent item.
     */
    public PdfPTable newCeldadItemized(ArrayList<ProformaItem> items, int pack, Boolean seePricesPdf, String currency) {

        // The column count and every tax-cell decision below both read
        // Utility.showTaxesOnProform(), so each row's width matches the table.
        int columns = Utility.showTaxesOnProform() ? 12 : 11;
        PdfPTable table_common_services = new PdfPTable(columns);

        table_common_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_common_services.setWidthPercentage(100f);

        table_common_services.addCell(newCelda(getTextView(pack), 12, Element.ALIGN_LEFT, helveticaBold_10));

        for (ProformaItem item : items) {

            table_common_services.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, Element.ALIGN_LEFT));
            table_common_services.addCell(newCelda8(item.getCode(), 1, Element.ALIGN_LEFT));
            table_common_services.addCell(newCelda8(item.getName().toUpperCase(), 4, Element.ALIGN_LEFT));

            // apply_iva equal to 1 shows the iva label; any other value shows the exempt label.
            if (Utility.showTaxesOnProform())
                table_common_services.addCell(newCelda8(item.getApply_iva() == 1 ? getTextView(R.string.iva) : getTextView(R.string.exe), 1, Element.ALIGN_CENTER));

            // An empty or null unit price shows the excluded marker instead of an amount.
            if(IS_EMPTY_OR_NULL(item.getPrice_iva()))
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(item.getPrice_iva(), currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));


            // sub_total decides only whether the marker appears. The amount shown is the rounded
            // price_iva times quantity; for example, a price of 12.50 and a quantity of 3 display
            // 37.50 in the given currency, if rounding leaves 12.50 unchanged.
            if(IS_EMPTY_OR_NULL(item.getSub_total()))
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(item.getPrice_iva()) * item.getQuantity(), currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));


            // Product rows use exactly the same cell sequence as their parent item, so they line
            // up under its columns.
            if (item.getItems_products() != null) {
                for (ProformaItem item_products : item.getItems_products()) {
                    table_common_services.addCell(newCelda8(NUMBER_FORMAT(item_products.getQuantity()), 2, Element.ALIGN_LEFT));
                    table_common_services.addCell(newCelda8(item_products.getCode(), 1, Element.ALIGN_LEFT));
                    table_common_services.addCell(newCelda8(item_products.getName().toUpperCase(), 4, Element.ALIGN_LEFT));

                    if (Utility.showTaxesOnProform())
                        table_common_services.addCell(newCelda8(item_products.getApply_iva() == 1 ? getTextView(R.string.iva) : getTextView(R.string.exe), 1, Element.ALIGN_CENTER));

                    if(IS_EMPTY_OR_NULL(item_products.getPrice_iva()))
                        table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
                    else
                        table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(item_products.getPrice_iva(), currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));


                    if(IS_EMPTY_OR_NULL(item_products.getSub_total()))
                        table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
                    else
                        table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(item_products.getPrice_iva()) * item_products.getQuantity(), currency)
                                : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));


                }
            }
        }

        return table_common_services;
    }

    /**
     * Itemized invoice table. A row is quantity 2, code 1, description 4, an optional tax column
     * 1, then price, discount and total at 2 each, giving 14 columns with taxes and 13 without.
     * Price visibility comes from the user's "seepricespdf" permission rather than a parameter.
     */
    public PdfPTable newCeldadItemized(ArrayList<InvoiceItem> items, int pack, String currency) {

        Boolean seePricesPdf  = PermissionUser.isPermission("seepricespdf");

        // The tax cell below is added under the same Utility.showTaxesOnInvoice() condition that
        // sizes the table.
        int columns = Utility.showTaxesOnInvoice() ? 14 : 13;

        PdfPTable table_common_services = new PdfPTable(columns);

        table_common_services.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_common_services.setWidthPercentage(100f);

        table_common_services.addCell(newCelda(getTextView(pack), 14, Element.ALIGN_LEFT, helveticaBold_10));

        for (InvoiceItem item : items) {

            table_common_services.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, Element.ALIGN_LEFT));
            table_common_services.addCell(newCelda8(item.getCode(), 1, Element.ALIGN_LEFT));
            // External items get the external-product label appended in parentheses before the
            // whole text is uppercased. A non-external item keeps a trailing space, because the
            // format always inserts one between the two parts.
            table_common_services.addCell(newCelda8(String.format("%s %s", item.getDescription(), item.is_external() ? "(" + getTextView(R.string.external_product) + ")" : "").toUpperCase(), 4, Element.ALIGN_LEFT));

            if (Utility.showTaxesOnInvoice())
                table_common_services.addCell(newCelda8(getTextView(item.isApply_iva() ? R.string.taxed : R.string.exe), 1, Element.ALIGN_CENTER));

            if(IS_EMPTY_OR_NULL(item.getPrice()))
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(item.getPrice()), currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

            // The discount is rounded, formatted and followed by " %"; unlike price and total, it
            // has no excluded-marker branch.
            table_common_services.addCell(newCelda8(seePricesPdf ? NUMBER_FORMAT(NUMBER_FORMAT_ROUND(item.getDiscount())) + " %" : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

            // getTotal only selects between the marker and an amount. The amount printed is the
            // rounded price times quantity, so the discount column does not change it.
            if(IS_EMPTY_OR_NULL(item.getTotal()))
                table_common_services.addCell(newCelda8(R.string.excluded_value, 2, Element.ALIGN_RIGHT));
            else
                table_common_services.addCell(newCelda8(seePricesPdf ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(item.getPrice()) * item.getQuantity(), currency) : getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));
        }

        return table_common_services;
    }

    /**
     * Sums the item and its nested products. Each price_iva is rounded before being multiplied by
     * its quantity, and the final sum is rounded again. For example, a price of 10.00 with
     * quantity 2 plus a product at 5.00 with quantity 3 gives 20.00 + 15.00 = 35.00.
     */
    private Double calculateSutTotal(ProformaItem item) {
        Double subTotal = 0.0;
        subTotal = subTotal + NUMBER_FORMAT_ROUND(item.getPrice_iva()) * item.getQuantity();
        // Items without products contribute only their own line.
        if (item.getItems_products() != null) {
            for (ProformaItem item_products : item.getItems_products())
                subTotal = subTotal + NUMBER_FORMAT_ROUND(item_products.getPrice_iva()) * item_products.getQuantity();
        }
        return NUMBER_FORMAT_ROUND(subTotal);
    }

    /**
     * Package total: applies the same per-line rounding and multiplication as the item overload to
     * every item and its products, then rounds the grand total once more. An empty item list
     * yields the rounded value of 0.0.
     */
    private Double calculateSutTotal(ProformaPackage pkg) {
        Double subTotal = 0.0;
        for (ProformaItem item : pkg.getItems()) {
            subTotal = subTotal + NUMBER_FORMAT_ROUND(item.getPrice_iva()) * item.getQuantity();
            if (item.getItems_products() != null) {
                for (ProformaItem item_products : item.getItems_products())
                    subTotal = subTotal + NUMBER_FORMAT_ROUND(item_products.getPrice_iva()) * item_products.getQuantity();
            }
        }
        return NUMBER_FORMAT_ROUND(subTotal);
    }

    /**
     * Order variant of newCeldaPaintItem. A state column is ticked when any ReparationState's
     * getIs_select() value equals the state id, so that field must hold a state id for the tick to
     * appear.
     */
    public PdfPCell newCeldaPaintItemOrder(ArrayList<ServiceReparationState> serviceReparationStates, ArrayList<ReparationState> serviceReparationStatesSelect, int colspan) {

        PdfPTable celda = new PdfPTable(serviceReparationStates.size());
        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
        celda.setWidthPercentage(100f);

        for (ServiceReparationState reparation_state : serviceReparationStates) {

            boolean activo = false;

            for (ReparationState selectState : serviceReparationStatesSelect) {
                // The first match adds the tick and breaks, so each state still contributes
                // exactly one cell to the row.
                if (reparation_state.getId() == selectState.getIs_select()) {
                    activo = true;
                    celda.addCell(image_drawable_border(R.drawable.ic_check_blue, 1));
                    break;
                }
            }

            if (!activo) {
                celda.addCell(newCeldaBorder_8(""));
            }
        }
        PdfPCell celda_body = new PdfPCell(celda);
        celda_body.setBorder(Rectangle.NO_BORDER);
        celda_body.setColspan(colspan);

        return celda_body;
    }

    /**
     * Mechanic time list: for each mechanic, a two-column name cell and a one-column time cell in
     * borderless 6pt text. The inner table is wrapped in a borderless cell with the given
     * background and span. An empty list gives a table with no rows.
     */
    public PdfPCell loadMechanic(ArrayList<Mechanic> mechanic, int colspan, BaseColor background){

        PdfPTable tableMechanic = new PdfPTable(3);

        tableMechanic.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableMechanic.setWidthPercentage(100f);

        for(Mechanic item: mechanic){
            tableMechanic.addCell(newCelda(item.getName(), 2, Element.ALIGN_LEFT, helvetica_6));
            // Hours and minutes are printed as given with ":00" seconds appended and no zero
            // padding. For example, hours 2 and minutes 5 give "2:5:00".
            tableMechanic.addCell(newCelda(String.format("%s:%s:00",item.getHours(),item.getMinutes()),1, Element.ALIGN_LEFT, helvetica_6));
        }

        PdfPCell cell = new PdfPCell(tableMechanic);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(background);
        cell.setColspan(colspan);

        return cell;
    }

    /**
     * Framed variant of loadMechanic: each name and time goes into a 6pt blue-bordered cell, and
     * the wrapper cell keeps its default border, drawn in blue.
     */
    public PdfPCell loadMechanicBorder(ArrayList<Mechanic> mechanic, int colspan, BaseColor background){

        PdfPTable tableMechanic = new PdfPTable(3);

        tableMechanic.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableMechanic.setWidthPercentage(100f);

        for(Mechanic item: mechanic){
            tableMechanic.addCell(newCeldaBorder_6(item.getName(), 2, Element.ALIGN_LEFT));
            tableMechanic.addCell(newCeldaBorder_6(String.format("%s:%s:00",item.getHours(),item.getMinutes()),1, Element.ALIGN_LEFT));
        }

        PdfPCell cell = new PdfPCell(tableMechanic);
        cell.setBorderColor(BASE_BLUE);
        cell.setBackgroundColor(background);
        cell.setColspan(colspan);

        return cell;
    }

}
