/*
 * Drives the PDF screen end to end under Robolectric. Each test edits the fake server's JSON store
 * and reloads the session when settings or permissions change. It then starts the activity with
 * the Intent extras the app sends and waits until the screen either hands a PDF to a viewer or
 * shows an error. The written file is read back with iText to check its text, the sizes of its
 * embedded images, or the state of its checklist icons. Native graphics mode gives real bitmap
 * pixels, and the pixel test in checklist depends on that.
 */
package com.teltevo.tallermoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.teltevo.tallermoto.AppTest;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.asyncTask.pdf.RenderProforma_PDF_Task;
import com.teltevo.tallermoto.model.company.TermsConditions;
import com.teltevo.tallermoto.model.credit.Credit;
import com.teltevo.tallermoto.model.credit.CreditDetail;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.proforma.Proforma;
import com.teltevo.tallermoto.model.review.Review;
import com.teltevo.tallermoto.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPdfActivityTest extends AppTest {
    /** Image sizes in the PDFs: the 120x60 logo and the photo and signatures as loaded into 1000x1000, the 300x300 QR code. */
    private static final String LOGO = "2000x1000", PHOTO = "1333x1000", SIGNATURE = "2500x1000", QR = "300x300";

    @Before
    public void session() throws Exception {
        // The session is loaded first, so each test begins with what the store holds; tests that
        // later edit the session call loadSession again themselves.
        loadSession();
        // FileProvider keeps the files folder it first saw, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void invoiceItemOpensTheInvoice() throws Exception {
        // Option 1 with both an order id and a sale id renders the invoice; start sends both ids
        // as int extras.
        String text = opened(start(1, "order_id", 102, "sale_id", 301), "factura.pdf");
        assertTrue(text, text.contains("N.º 001-001-01-1042") && text.contains("Facturar a : Carlos Mora"));
        assertTrue(text, text.contains("CAMBIO DE ACEITE") && text.contains("Total ¢ 106,530.00"));
        // Besides the logo and the QR code, the invoice must also embed a 150x50 image.
        assertTrue(images("factura.pdf").containsAll(Arrays.asList(LOGO, QR, "150x50")));
    }

    @Test
    public void orderItemOpensTheOrder() throws Exception {
        // Option 2 needs only the order id; the order PDF must embed the order photo next to the
        // logo and QR code.
        String text = opened(start(2, "order_id", 101), "orden.pdf");
        assertTrue(text, text.contains("DIAGNÓSTICO DE") && text.contains("N.º 5001") && text.contains("Nombre Ana Rojas"));
        assertTrue(text, text.contains("1 Cambio de aceite") && text.contains("Pintura de tanque"));
        assertTrue(images("orden.pdf").containsAll(Arrays.asList(LOGO, QR, PHOTO)));
    }

    @Test
    public void creditPaymentFromTheIntent() throws Exception {
        // Option 3 receives a whole Credit object as a Serializable extra, here the first credit
        // of the store.
        String text = opened(start(3, "credit", credits().get(0)), "credito.pdf");
        assertTrue(text, text.contains("N.º 55") && text.contains("Cliente: Carlos Mora") && text.contains("Saldo actual ¢ 76,530.00"));
        assertTrue(images("credito.pdf").contains(LOGO));
    }

    @Test
    public void allCreditPaymentsFromTheIntent() throws Exception {
        // Option 4 takes one credit plus the full list and a credit detail. The PDF must print one
        // row per payment, including a zero one, and the total paid.
        String text = opened(start(4, "credit", credits().get(1), "credits", credits(), "credit_detail", fixture("credit_detail", CreditDetail.class)),
                "creditoglobal.pdf");
        assertTrue(text, text.contains("1042 901 ¢ 20,000.00") && text.contains("1042 902 ¢ 0.00") && text.contains("Total abonado ¢ 56,530.00"));
    }

    @Test
    public void proformaFromTheIntent() throws Exception {
        // The proforma is the first element of the store's proformas array, as fixture returns it.
        String text = opened(start(5, "proforma", fixture("proformas", Proforma.class)), "proforma.pdf");
        assertTrue(text, text.contains("Cotización 88") && text.contains("Cliente Ana Rojas") && text.contains("CAMBIO DE ACEITE"));
        assertTrue(text, text.contains("Total ¢ 46,330.00") && text.contains("Condiciones de recepción"));
        assertTrue(images("proforma.pdf").containsAll(Arrays.asList(LOGO, PHOTO, SIGNATURE)));
    }

    @Test
    public void proformaAndPreinvoiceItemsOpenTheOrderWithItsInvoiceItems() throws Exception {
        // Options 6 and 9 render the same order as a proforma and as a preinvoice. Each start
        // consumes its own started Intent in opened, so the two checks do not mix.
        String text = opened(start(6, "order", order(101)), "orden_proforma.pdf");
        assertTrue(text, text.contains("PROFORMA DE") && text.contains("N.º 5001") && text.contains("AJUSTE DE CADENA EXE ¢ 12,000.00"));
        assertTrue(images("orden_proforma.pdf").containsAll(Arrays.asList(LOGO, QR, SIGNATURE)));
        text = opened(start(9, "order", order(101)), "prefactura.pdf");
        assertTrue(text, text.contains("PREFACTURA") && text.contains("Total ¢ 64,352.90"));
    }

    @Test
    public void reviewItemOpensTheReviewLoadedById() throws Exception {
        // Only the id is set on the Review, so every other field in the PDF must come from the
        // screen's own loading.
        String text = opened(start(8, "review_order", new Review(401)), "review.pdf");
        assertTrue(text, text.contains("N.º 77") && text.contains("Nombre Carlos Mora") && text.contains("Pastillas delanteras"));
        // The review PDF lists items but prints no Subtotal line.
        assertFalse(text, text.contains("Subtotal"));
        assertTrue(images("review.pdf").contains(LOGO));
    }

    @Test
    public void variantsByCountryAndOrigin() throws Exception {
        // The country is written into the store, so it stays in effect for every later start in
        // this test until the next country call.
        country(ViewPdfActivity.COUNTRY_MEXICO);
        String text = opened(start(2, "order_id", 101), "orden.pdf");
        assertTrue(text, text.contains("SERVICIO") && text.contains("Cambio de aceite ¢ 25,000.00"));
        text = opened(start(6, "order", order(101)), "orden_proforma.pdf");
        assertTrue(text, text.contains("COTIZACIÓN") && text.contains("N.º 5001") && text.contains("AJUSTE DE CADENA EXE ¢ 12,000.00"));
        // An order made from a review gets the control review, whatever the country, with its items grouped by service.
        text = opened(start(2, "order_id", 102), "review.pdf");
        // The grouped items come out one per line under the service name, which is why the
        // expected text contains newlines.
        assertTrue(text, text.contains("Marque aquí los daños") && text.contains("Mantenimiento\nCambio de aceite\nAjuste de cadena"));
        assertTrue(text, text.contains("MLHPC123456789") && text.contains("RJ-02"));
        country(ViewPdfActivity.COUNTRY_DOMINICAN_REPUBLIC);
        text = opened(start(2, "order_id", 101), "orden.pdf");
        assertTrue(text, text.contains("Ingreso de orden") && text.contains("Cambio de aceite, Ajuste de cadena.") && text.contains("AZ-01"));
        // The workshop's checklist: the order has the mirrors, not the battery.
        String checklist = checklist("orden.pdf");
        // checklist joins icon marks and texts with no spaces, so each mark sits directly before
        // its label.
        assertTrue(checklist, checklist.contains("[x]Espejos") && checklist.contains("[ ]Batería"));
        country(ViewPdfActivity.COUNTRY_HONDURAS);
        text = opened(start(8, "review_order", new Review(401)), "review.pdf");
        // In the Honduran review the item row ends with the amount and no currency sign.
        assertTrue(text, text.contains("Pastillas delanteras Desgaste alto 20,340.00"));
    }

    @Test
    public void invoiceFileAndNumberByCountry() throws Exception {
        country(ViewPdfActivity.COUNTRY_SALE);
        // The sale country writes venta.pdf instead of factura.pdf, with the same invoice number.
        assertTrue(opened(start(1, "order_id", 102, "sale_id", 301), "venta.pdf").contains("N.º 001-001-01-1042"));
        country(ViewPdfActivity.COUNTRY_HONDURAS);
        String text = opened(start(1, "order_id", 102, "sale_id", 301), "factura.pdf");
        // Honduras pads the last block of the number to eight digits. 1042 becomes 00001042, and
        // the range limits 1 and 5000 become 00000001 and 00005000.
        assertTrue(text, text.contains("N.º 001-001-01-00001042") && text.contains("DEL 001-001-01-00000001 AL 001-001-01-00005000"));
    }

    @Test
    public void amountsHiddenWithoutThePricesPermission() throws Exception {
        JsonArray permissions = server.store().getAsJsonObject("session").getAsJsonArray("permissions");
        // JsonArray.remove drops the matching permission string. loadSession must follow, or the
        // screen would still see the old permission list.
        permissions.remove(new JsonPrimitive("seepricespdf"));
        loadSession();
        String text = opened(start(1, "order_id", 102, "sale_id", 301), "factura.pdf");
        String lines = RuntimeEnvironment.getApplication().getString(R.string.lines);
        // Without the permission, every amount is replaced by the lines string, both in the item
        // rows and in the total.
        assertTrue(text, text.contains("CAMBIO DE ACEITE GRA " + lines) && text.contains("Total " + lines));
        assertFalse(text, text.contains("106,530.00"));
        // The Mexican order template must hide prices too; 40,000.00 is the painting amount it
        // would otherwise show.
        country(ViewPdfActivity.COUNTRY_MEXICO);
        text = opened(start(2, "order_id", 101), "orden.pdf");
        assertTrue(text, text.contains("Pintura de tanque") && !text.contains("40,000.00"));
    }

    @Test
    public void termsWithoutClientAddressOrIdentificationAndWithAnOpenTitle() throws Exception {
        // Only the first order's client is edited, and that client must be the one order 101
        // shows.
        JsonObject client = server.store().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonObject("client");
        client.remove("address");
        client.remove("identification");
        JsonObject terms = server.store().getAsJsonObject("session").getAsJsonObject("company").getAsJsonArray("terms_conditions").get(0).getAsJsonObject();
        // The appended text opens a title tag that is never closed, so the terms parser must cope
        // with an unclosed tag.
        terms.addProperty("description", terms.get("description").getAsString() + "\n<title>Nota");
        // The data's country (the default template), then the Mexican and the Dominican ones.
        for (int id : new int[]{52, ViewPdfActivity.COUNTRY_MEXICO, ViewPdfActivity.COUNTRY_DOMINICAN_REPUBLIC}) {
            country(id);
            String text = opened(start(2, "order_id", 101), "orden.pdf");
            // Missing address and identification print as empty text, leaving "en ," and "cédula
            // ," in every template.
            assertTrue(text, text.contains("Yo ANA ROJAS, con domicilio en , estado civil SOLTERA, cédula , autorizo la reparación."));
        }
    }

    @Test
    public void creditInvoiceShowsItsDueDateWithoutAMaker() throws Exception {
        JsonObject invoice = server.store().getAsJsonArray("invoices").get(0).getAsJsonObject();
        // The test name calls this a credit invoice; make_by is set empty rather than removed.
        invoice.addProperty("payment_type_id", 2);
        invoice.addProperty("make_by", "");
        invoice.addProperty("end_date_payment_credit", "2027-01-04");
        String text = opened(start(1, "order_id", 102, "sale_id", 301), "factura.pdf");
        // Only the short due-date label is checked; the date value itself is not.
        assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.due_date_short)));
    }

    @Test
    public void companyWithoutSecondPhonePrintsNoneInTheReviewHeaders() throws Exception {
        // The second phone is removed from the company, and the session is reloaded so the screen
        // sees the change.
        server.store().getAsJsonObject("session").getAsJsonObject("company").remove("second_phone");
        loadSession();
        String text = opened(start(8, "review_order", new Review(401)), "review.pdf");
        // The literal text null must not appear where the missing phone would have gone, in either
        // header template.
        assertTrue(text, text.contains("2222-1111") && !text.contains("null"));
        country(ViewPdfActivity.COUNTRY_HONDURAS);
        text = opened(start(8, "review_order", new Review(401)), "review.pdf");
        assertTrue(text, text.contains("2222-1111") && !text.contains("null"));
    }

    @Test
    public void rowsAddUpWithoutTaxesAndWithADisabledPhoto() throws Exception {
        // show_taxes_on_proform lives in the session setting, so loadSession is needed before the
        // change takes effect.
        server.store().getAsJsonObject("session").getAsJsonObject("setting").addProperty("show_taxes_on_proform", 0);
        loadSession();
        JsonObject proforma = server.store().getAsJsonArray("proformas").get(0).getAsJsonObject();
        // Single quotes are accepted by Gson's lenient parsing. The item costs 30000 with one 13%
        // tax and is linked to the reparation state added below.
        proforma.add("items_painting", new Gson().fromJson("[{'quantity': 1, 'name': 'Pintura de tanque', 'apply_iva': 1, 'price': 30000,"
                + " 'tax_list': [{'percentage': 13}], 'reparation_states': [{'reparation_state_id': 1}]}]", JsonArray.class));
        proforma.add("service_reparation_state", new Gson().fromJson("[{'id': 1, 'name': 'Enderezado'}]", JsonArray.class));
        // A disabled photo entry with an unusable URL must not stop the proforma from rendering.
        proforma.getAsJsonArray("photos").add(new Gson().fromJson("{'is_enable': false, 'photo_url': 'none.png'}", JsonObject.class));
        String text = opened(start(5, "proforma", fixture("proformas", Proforma.class)), "proforma.pdf");
        // Even with the taxes column hidden, the row shows its taxed total: 30,000 × 1.13 =
        // 33,900.
        assertTrue(text, text.contains("Pintura de tanque ¢ 33,900.00"));
        // The existing enabled photo is still embedded.
        assertTrue(images("proforma.pdf").contains(PHOTO));
        // A price of one million pushes the subtotal into seven figures, which tests the thousands
        // grouping in the order proforma.
        server.store().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonArray("invoice_items").get(0).getAsJsonObject().addProperty("price", 1000000);
        text = opened(start(6, "order", order(101)), "orden_proforma.pdf");
        assertTrue(text, text.contains("Subtotal ¢ 1,160,080.00"));
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Sale id 999 is not in the store, so loading fails and the load error is shown.
        assertFailure(start(1, "order_id", 102, "sale_id", 999), R.string.pdf_load_error);
        // Without insurance_policy, loading succeeds but rendering fails, which gives the general
        // PDF error instead.
        server.store().getAsJsonArray("proformas").get(0).getAsJsonObject().remove("insurance_policy");
        assertFailure(start(5, "proforma", fixture("proformas", Proforma.class)), R.string.pdf_error);
        // The proforma task reports its failure alone, with no success after it.
        ArrayList<String> calls = new ArrayList<>();
        // The task is built directly with an empty TermsConditions and an empty list, so the
        // listener calls can be recorded without the screen.
        RenderProforma_PDF_Task task = new RenderProforma_PDF_Task(fixture("proformas", Proforma.class), new TermsConditions(), new ArrayList<>(),
                new RenderProforma_PDF_Task.RenderProforma_PDF_TaskListenr() {
                    public void onCreateProformaPdfSuccess(String phone, String email, String name) {
                        calls.add("success");
                    }

                    public void onCreateProformaPdfFail() {
                        calls.add("fail");
                    }
                }, null, RuntimeEnvironment.getApplication());
        task.execute();
        // execute runs the work in the background, so the check waits for FINISHED before reading
        // calls.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Exactly one recorded fail: a success after the failure, or a second report, would change
        // the list.
        assertEquals(Arrays.asList("fail"), calls);
        // The Mexican order proforma of a vehicle without fuel type.
        country(ViewPdfActivity.COUNTRY_MEXICO);
        // The fuel type is removed from the first order's vehicle after the country switch, so the
        // Mexican proforma template meets the missing field.
        server.store().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonObject("vehicle").remove("vehicle_fuel");
        assertFailure(start(6, "order", order(101)), R.string.pdf_error);
    }

    /**
     * A failure means no viewer Intent was started and the screen stays open. The same message
     * appears both in the status text view and in the latest toast.
     */
    private static void assertFailure(ViewPdfActivity activity, int message) {
        String expected = activity.getString(message);
        // getNextStartedActivity returns null when nothing was started, which is what a failure
        // requires.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(expected, ((TextView) activity.findViewById(R.id.tv_pdf_message)).getText().toString());
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Starts the screen with the Intent the app sends and waits until it opens the PDF or reports a failure. */
    private ViewPdfActivity start(int option, Object... extras) {
        // OPTION is put as a byte, so the screen must read it as a byte extra; an int extra under
        // the same key would not match.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPdfActivity.class).putExtra("OPTION", (byte) option);
        // extras alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, and
        // a value that is neither Integer nor Serializable throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            // Integers go through the int overload, so the screen can read them as int extras
            // rather than as Serializable objects.
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        ViewPdfActivity activity = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        // The wait ends when the screen finishes after opening the viewer, or when the progress
        // bar is hidden after a failure.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.pb_pdf).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** The text of the PDF the screen handed to a PDF viewer. */
    private static String opened(ViewPdfActivity activity, String file) throws Exception {
        // This consumes the Intent; if no activity was started it is null, and the next line fails
        // with a NullPointerException.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // Only the end of the content URI is checked, so the FileProvider authority and path can
        // vary between tests.
        assertTrue(viewer.getData().toString().endsWith("/" + file));
        // After handing the PDF over, the screen must close itself.
        assertTrue(activity.isFinishing());
        return text(file);
    }

    private static String text(String file) throws Exception {
        // The file is read back by name through FileUtility.newFile. iText numbers pages from 1,
        // hence the loop bounds below.
        PdfReader reader = new PdfReader(FileUtility.newFile(file).getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        return text.toString();
    }

    /** The sizes (width x height) of the images in the PDF. */
    private static Set<String> images(String file) throws Exception {
        PdfReader reader = new PdfReader(FileUtility.newFile(file).getPath());
        Set<String> sizes = new HashSet<>();
        // Every object number in the cross-reference table is visited. Unused slots give null,
        // which fails the instanceof test and is skipped.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            // Only streams with Subtype Image count. The set collapses images that share a size,
            // so each size is listed once.
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE)))
                sizes.add(((PRStream) object).get(PdfName.WIDTH) + "x" + ((PRStream) object).get(PdfName.HEIGHT));
        }
        return sizes;
    }

    /** The PDF's texts in drawing order, each 48x48 icon among them as [x] when dark (ticked) or [ ] when light (open). */
    private static String checklist(String file) throws Exception {
        PdfReader reader = new PdfReader(FileUtility.newFile(file).getPath());
        StringBuilder marks = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
                public void renderText(TextRenderInfo info) {
                    marks.append(info.getText());
                }

                public void renderImage(ImageRenderInfo info) {
                    try {
                        // getImageAsBytes throws a checked IOException, which the listener method
                        // cannot declare, so it is wrapped below.
                        byte[] png = info.getImage().getImageAsBytes();
                        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
                        // Only 48-pixel-wide images are treated as checklist icons, judged by the
                        // green channel of the centre pixel (24,24). For example, green 40 gives
                        // [x] and green 220 gives [ ].
                        if (icon.getWidth() == 48) marks.append(Color.green(icon.getPixel(24, 24)) < 128 ? "[x]" : "[ ]");
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                public void beginTextBlock() {
                }

                public void endTextBlock() {
                }
            });
        return marks.toString();
    }

    /** Changes the country of the session's setting on the server and loads the session again. */
    private void country(int id) throws Exception {
        // The country lives in the session's setting, so the change reaches the screen only
        // through the loadSession call that follows.
        server.store().getAsJsonObject("session").getAsJsonObject("setting").addProperty("country_id", id);
        loadSession();
    }

    private <T> T fixture(String key, Class<T> type) {
        JsonElement e = server.store().get(key);
        // An array key yields its first element and any other element is parsed as it is. A
        // missing key gives null here and a NullPointerException on isJsonArray.
        return new Gson().fromJson(e.isJsonArray() ? e.getAsJsonArray().get(0) : e, type);
    }

    private ArrayList<Credit> credits() {
        ArrayList<Credit> credits = new ArrayList<>();
        // Each credit is parsed on its own, keeping the store's order, so index 0 and 1 in the
        // tests follow the JSON.
        for (JsonElement e : server.store().getAsJsonArray("credits")) credits.add(new Gson().fromJson(e, Credit.class));
        return credits;
    }

    private RepairOrder order(int id) {
        for (JsonElement e : server.store().getAsJsonArray("orders"))
            if (((JsonObject) e).get("id").getAsInt() == id) return new Gson().fromJson(e, RepairOrder.class);
        return null;
    }
}
