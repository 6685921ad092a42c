package com.teltevo.tallermoto.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallermoto.AppTest;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.AttachedFileActivity;
import com.teltevo.tallermoto.activity.CarCareActivity;
import com.teltevo.tallermoto.activity.CarRepairActivity;
import com.teltevo.tallermoto.activity.HistoryActivity;
import com.teltevo.tallermoto.activity.MainActivity;
import com.teltevo.tallermoto.activity.MechanicActivity;
import com.teltevo.tallermoto.activity.OrderDetailActivity;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.review.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import workshop.TicketPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottomSheetOrderOptionsTest extends AppTest {
    private MainActivity main;

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's Bluetooth permission request is the first screen it opens; the items' screens come after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        RecyclerView rv_orders = main.findViewById(R.id.rv_orders);
        waitFor(() -> rv_orders.getChildCount() == 3);
        return main;
    }

    /** Taps the options image of the order list's row, as a user does, and waits for the sheet's menu. */
    private BottomSheetOrderOptions openSheet(int row) {
        RecyclerView rv_orders = main.findViewById(R.id.rv_orders);
        rv_orders.getChildAt(row).findViewById(R.id.img_list).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("order_options") != null);
        BottomSheetOrderOptions sheet = (BottomSheetOrderOptions) main.getSupportFragmentManager().findFragmentByTag("order_options");
        waitFor(() -> sheet.getDialog() != null && menu(sheet).getChildCount() > 0);
        return sheet;
    }

    private static RecyclerView menu(BottomSheetOrderOptions sheet) {
        return sheet.getDialog().findViewById(R.id.rv_list);
    }

    private static List<String> labels(BottomSheetOrderOptions sheet) {
        List<String> labels = new ArrayList<>();
        RecyclerView rv = menu(sheet);
        for (int i = 0; i < rv.getChildCount(); i++)
            labels.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title_step)).getText().toString());
        return labels;
    }

    private static List<String> strings(int... ids) {
        List<String> list = new ArrayList<>();
        for (int id : ids) list.add(RuntimeEnvironment.getApplication().getString(id));
        return list;
    }

    private static void tap(BottomSheetOrderOptions sheet, int label) {
        RecyclerView rv = menu(sheet);
        String text = RuntimeEnvironment.getApplication().getString(label);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_title_step)).getText().toString().equals(text)) {
                rv.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no menu item " + text);
    }

    private Intent tapAndGetStarted(int row, int label) {
        tap(openSheet(row), label);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private JsonObject storedOrder(int index) {
        return server.store().getAsJsonArray("orders").get(index).getAsJsonObject();
    }

    @Test
    public void menuFollowsStatusStepAndPermissions() {
        startMain();
        assertEquals(strings(R.string.motorcycle_of_the_history, R.string.client_history, R.string.cancel_order, R.string.call_client,
                R.string.mechanics, R.string.summary, R.string.update_damages, R.string.edit_services, R.string.details_motorcycle,
                R.string.order_products, R.string.share_order_pdf, R.string.share_ticket_pdf, R.string.share_proforma,
                R.string.share_preinvoice, R.string.attach_document_images_short), labels(openSheet(0)));
        openSheet(0).dismiss();
        assertEquals(strings(R.string.motorcycle_of_the_history, R.string.client_history, R.string.cancel_order, R.string.call_client,
                R.string.mechanics, R.string.summary, R.string.share_invoice_pdf, R.string.share_order_pdf, R.string.share_ticket_pdf,
                R.string.share_proforma, R.string.share_preinvoice, R.string.share_review, R.string.attach_document_images_short,
                R.string.order_products, R.string.edit_services), labels(openSheet(1)));
        openSheet(1).dismiss();
        assertEquals(strings(R.string.client_history, R.string.activate_order, R.string.call_client), labels(openSheet(2)));

        GlobalContext.getInstance().getPermissions().clear();
        openSheet(2).dismiss();
        assertEquals(strings(R.string.motorcycle_of_the_history, R.string.client_history, R.string.call_client,
                R.string.mechanics, R.string.summary, R.string.update_damages, R.string.edit_services, R.string.details_motorcycle,
                R.string.order_products, R.string.share_order_pdf, R.string.share_ticket_pdf), labels(openSheet(0)));
    }

    @Test
    public void itemsOpenTheirScreensWithTheOrder() {
        startMain();
        Intent history = tapAndGetStarted(0, R.string.client_history);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(11, history.getIntExtra("id", 0));
        assertEquals(5, history.getIntExtra("action_type", 0));
        TextView shown = Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.tv_extras);
        assertTrue(shown.getText().toString().contains("id: 11"));

        Intent vehicleHistory = tapAndGetStarted(0, R.string.motorcycle_of_the_history);
        assertEquals(HistoryActivity.class.getName(), vehicleHistory.getComponent().getClassName());
        assertEquals(Arrays.asList(101, 1), Arrays.asList(vehicleHistory.getIntExtra("id", 0), vehicleHistory.getIntExtra("action_type", 0)));

        Intent mechanics = tapAndGetStarted(1, R.string.mechanics);
        assertEquals(MechanicActivity.class.getName(), mechanics.getComponent().getClassName());
        assertEquals(Arrays.asList(102, 2, 1), Arrays.asList(mechanics.getIntExtra("order_id", 0), mechanics.getIntExtra("status", 0), mechanics.getIntExtra("task_type", 0)));

        Intent summary = tapAndGetStarted(1, R.string.summary);
        assertEquals(OrderDetailActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(5002, ((RepairOrder) summary.getSerializableExtra("order")).getOrder_number());

        Intent attached = tapAndGetStarted(1, R.string.attach_document_images_short);
        assertEquals(AttachedFileActivity.class.getName(), attached.getComponent().getClassName());
        assertEquals(7, attached.getByteExtra("OPTION", (byte) 0));

        Intent orderPdf = tapAndGetStarted(0, R.string.share_order_pdf);
        assertEquals(ViewPdfActivity.class.getName(), orderPdf.getComponent().getClassName());
        assertEquals(Arrays.asList(2, 101), Arrays.asList((int) orderPdf.getByteExtra("OPTION", (byte) 0), orderPdf.getIntExtra("order_id", 0)));

        Intent invoice = tapAndGetStarted(1, R.string.share_invoice_pdf);
        assertEquals(Arrays.asList(1, 102, 301), Arrays.asList((int) invoice.getByteExtra("OPTION", (byte) 0), invoice.getIntExtra("order_id", 0), invoice.getIntExtra("sale_id", 0)));

        Intent proforma = tapAndGetStarted(1, R.string.share_proforma);
        assertEquals(6, proforma.getByteExtra("OPTION", (byte) 0));
        assertEquals(102, ((RepairOrder) proforma.getSerializableExtra("order")).getId());

        Intent preinvoice = tapAndGetStarted(0, R.string.share_preinvoice);
        assertEquals(9, preinvoice.getByteExtra("OPTION", (byte) 0));

        Intent review = tapAndGetStarted(1, R.string.share_review);
        assertEquals(8, review.getByteExtra("OPTION", (byte) 0));
        assertEquals(401, ((Review) review.getSerializableExtra("review_order")).getId());
    }

    @Test
    public void editItemsLoadTheOrderFirst() {
        startMain();
        Intent repair = tapAndGetStarted(0, R.string.edit_services);
        assertEquals(CarRepairActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals(Arrays.asList(12, 1), Arrays.asList(repair.getIntExtra("step", 0), repair.getIntExtra("status", 0)));
        assertEquals(101, GlobalContext.getInstance().getCurrent_order().getId());

        Intent products = tapAndGetStarted(1, R.string.order_products);
        assertEquals(Arrays.asList(13, 2), Arrays.asList(products.getIntExtra("step", 0), products.getIntExtra("status", 0)));

        Intent care = tapAndGetStarted(0, R.string.details_motorcycle);
        assertEquals(CarCareActivity.class.getName(), care.getComponent().getClassName());
        assertEquals(2, care.getIntExtra("step", 0));
        assertFalse(care.getBooleanExtra("isUpdateCurrentStep", true));
    }

    @Test
    public void cancelAndActivateAreSavedAndShownInTheRow() {
        startMain();
        tap(openSheet(0), R.string.cancel_order);
        waitFor(() -> storedOrder(0).get("status_id").getAsInt() == 3);
        assertTrue(labels(openSheet(0)).contains(RuntimeEnvironment.getApplication().getString(R.string.activate_order)));

        tap((BottomSheetOrderOptions) main.getSupportFragmentManager().findFragmentByTag("order_options"), R.string.activate_order);
        waitFor(() -> storedOrder(0).get("status_id").getAsInt() == 1);
        assertTrue(labels(openSheet(0)).contains(RuntimeEnvironment.getApplication().getString(R.string.cancel_order)));

        // A cancel that the server refuses (it knows no such order): the list is shown again as the server keeps it, open.
        storedOrder(0).addProperty("id", 999);
        boolean[] reloaded = {false};
        ((RecyclerView) main.findViewById(R.id.rv_orders)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        tap((BottomSheetOrderOptions) main.getSupportFragmentManager().findFragmentByTag("order_options"), R.string.cancel_order);
        waitFor(() -> reloaded[0]);
        assertTrue(labels(openSheet(0)).contains(RuntimeEnvironment.getApplication().getString(R.string.cancel_order)));
    }

    @Test
    public void damagesEditorRequiresTextAndSavesIt() {
        startMain();
        BottomSheetOrderOptions sheet = openSheet(0);
        tap(sheet, R.string.update_damages);
        View editor = sheet.getDialog().findViewById(R.id.lay_edit_order_observations);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.GONE, menu(sheet).getVisibility());
        EditText damages = sheet.getDialog().findViewById(R.id.txt_observations);
        assertEquals("Raspón en el tanque", damages.getText().toString());

        damages.setText("   ");
        sheet.getDialog().findViewById(R.id.ibtn_ok).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_field_required), damages.getError().toString());
        assertTrue(sheet.getDialog().isShowing());

        damages.setText(" Faro roto ");
        sheet.getDialog().findViewById(R.id.ibtn_ok).performClick();
        waitFor(() -> storedOrder(0).get("damages").getAsString().equals("Faro roto"));
    }

    @Test
    public void callClientListsThePhonesAndDials() {
        startMain();
        BottomSheetOrderOptions sheet = openSheet(0);
        tap(sheet, R.string.call_client);
        waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("dialog_phones") != null);
        AlertDialog phones = (AlertDialog) ((androidx.fragment.app.DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("dialog_phones")).getDialog();
        assertEquals(2, phones.getListView().getCount());
        assertEquals("2255-1111", phones.getListView().getItemAtPosition(1));
        phones.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2255-1111", dial.getDataString());
    }

    /** The ticket as text: printer commands other than text stay as bytes that print nothing. */
    private static String ticket(byte[] bytes) {
        return new String(bytes, Charset.forName("IBM850"));
    }

    @Test
    public void ticketPrintsAtTheEthernetPrinter() throws Exception {
        TicketPrinter printer = TicketPrinter.shared();
        printer.clear();
        startMain();
        tap(openSheet(0), R.string.share_ticket_pdf);
        waitFor(() -> printer.jobs().size() == 1);
        byte[] job = printer.jobs().get(0);
        String text = ticket(job);
        assertTrue(text.startsWith("\u001b@\u001bt\u0002"));
        assertTrue(text.endsWith("\u001bd\u0003\u001dV\u0001"));
        assertTrue("logo raster", text.contains("\u001dv0"));
        for (String line : new String[]{"Taller Moto Veloz", "Tels 2222-1111 /  2222-2222 /  8888-3333 \n", "5001", "Cliente: Ana Rojas",
                "Placa: MOT-123 / MT-07 / Yamaha", "CAMBIO DE ACEITE", "ACEITE 10W40", "AJUSTE DE CADENA", "Luis Pérez",
                "Yo ANA ROJAS, con domicilio en BARRIO ESCALANTE, SAN JOSÉ, estado civil SOLTERA, cédula 1-1111-1111"})
            assertTrue(line + " in\n" + text, text.contains(line));
        assertTrue(text, text.contains("1     CAMBIO DE ACEITE          ¢  25,000\n"));
    }

    @Test
    public void ticketKeepsTheTermsWithoutAnAddressAndReportsAFailedPrint() throws Exception {
        TicketPrinter printer = TicketPrinter.shared();
        printer.clear();
        storedOrder(0).getAsJsonObject("client").remove("address");
        storedOrder(1).remove("vehicle");
        startMain();
        tap(openSheet(0), R.string.share_ticket_pdf);
        waitFor(() -> printer.jobs().size() == 1);
        String text = ticket(printer.jobs().get(0));
        assertTrue(text, text.contains("Yo ANA ROJAS, con domicilio en , estado civil SOLTERA, cédula 1-1111-1111"));
        // The ticket of an order without its vehicle stops halfway: the user is told, not shown a success.
        tap(openSheet(1), R.string.share_ticket_pdf);
        String fail = RuntimeEnvironment.getApplication().getString(R.string.print_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ticketPrintsOverBluetooth() throws Exception {
        server.store().getAsJsonObject("session").getAsJsonObject("printer_device").addProperty("printer_type_id", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                shadowOf(socket).getOutputStreamSink().transferTo(received);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        startMain();
        // The start asks for the Bluetooth permissions; the user grants them.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), Arrays.asList(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        tap(openSheet(1), R.string.share_ticket_pdf);
        waitFor(() -> ticket(received.toByteArray()).endsWith("\u001dV\u0001"));
        String text = ticket(received.toByteArray());
        assertTrue(text, text.contains("5002") && text.contains("AJUSTE DE CADENA") && text.contains("Cliente: Carlos Mora"));
        assertFalse("no logo for brand 1 without the logo setting", text.contains("\u001dv0"));
    }

    @Test
    public void failedBluetoothConnectionOffersRetry() throws Exception {
        server.store().getAsJsonObject("session").getAsJsonObject("printer_device").addProperty("printer_type_id", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.close();
        startMain();
        tap(openSheet(0), R.string.share_ticket_pdf);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bluetooth_fail_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
