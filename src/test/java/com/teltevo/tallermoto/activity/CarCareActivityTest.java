/*
 * Tests the order steps screen end to end against the test server. It covers which step is
 * selected, ended or pending in both step lists, the signature pad, the finish flow with its email
 * dialogs, the consent switch and the expandable texts. Each test loads the session and an order
 * the way the order sheet does, opens the activity, and drives it with clicks and touches while
 * the main looper runs server replies. Orders and clients are read and changed directly in the
 * server's JSON store, so tests can set up data and check what the app saved.
 */
package com.teltevo.tallermoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.teltevo.tallermoto.AppTest;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Native graphics let the signature pad draw real bitmaps. Tests run in portrait unless they set
 * qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarCareActivityTest extends AppTest {
    // Positions in both step lists: steps come in id order 0, 1, 2, 3, 4, 5, 6, 9, 10, 11.
    private static final int HISTORY = 0, MOTORCYCLE = 2, CHECK_LIST = 3, SIGNATURE = 6;

    @Test
    public void opensAtTheSheetStepAndTapsAnother() throws IOException {
        // The stored order is changed before it is loaded, so the app reads current_step 2.
        order(101).addProperty("current_step", 2);
        // open always passes step 2, which is also the MOTORCYCLE position, so that row opens
        // selected.
        CarCareActivity activity = open(101);
        RecyclerView steps = activity.findViewById(R.id.rv_steps), bar = activity.findViewById(R.id.rv_menu_bar);
        // Step 2 selected; step 0 (below current_step 2) ended; step 3 neither. Names hidden in portrait.
        assertRows(steps, bar, MOTORCYCLE, R.color.blue_menu_step, R.color.gray, 0xFFFFFFFF);
        assertRows(steps, bar, HISTORY, R.color.green_white_900, R.color.green_500, 0xFF727272);
        assertRows(steps, bar, CHECK_LIST, R.color.white, R.color.gray, 0xFF727272);
        assertEquals(View.GONE, row(steps, HISTORY).findViewById(R.id.tv_name_step_menu_bar).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));

        // Tapping the signature row in the bar list moves the selection from step 2 to step 6 in
        // both lists.
        SignaturePad pad = showSignature(activity, bar);
        assertRows(steps, bar, SIGNATURE, R.color.blue_menu_step, R.color.gray, 0xFFFFFFFF);
        assertRows(steps, bar, MOTORCYCLE, R.color.white, R.color.gray, 0xFF727272);
        // Drawing on the pad turns the signature step's state button green.
        sign(pad);
        assertRows(steps, bar, SIGNATURE, R.color.blue_menu_step, R.color.green_500, 0xFFFFFFFF);
        // fab_clear empties the pad, and the state button goes back to gray.
        activity.findViewById(R.id.fab_clear).performClick();
        assertRows(steps, bar, SIGNATURE, R.color.blue_menu_step, R.color.gray, 0xFFFFFFFF);
    }

    @Test
    @Config(qualifiers = "land")
    public void showsTheStepNamesInLandscape() throws IOException {
        // Portrait hides the step names (the first test checks this); the land qualifier shows
        // them.
        TextView name = row(open(101).findViewById(R.id.rv_steps), HISTORY).findViewById(R.id.tv_name_step_menu_bar);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Historial de órdenes", name.getText().toString());
    }

    @Test
    public void finishesWithTheStoredSignatureAndEmailsTheClient() throws IOException {
        JsonObject order = order(101);
        // The order starts at step 8; after finishing, the server's copy must read 12.
        order.addProperty("current_step", 8);
        // Points at a signature image served by the test server, which the pad loads and shows.
        order.addProperty("client_signature_photo", server.baseUrl() + "images/signature/user_signature.png");
        CarCareActivity activity = open(101);
        SignaturePad pad = showSignature(activity, activity.findViewById(R.id.rv_steps));
        Switch consent = activity.findViewById(R.id.switch_data_protection);
        // Waits for the stored signature to be drawn and for the consent switch to come on.
        waitFor(() -> !pad.isEmpty() && consent.isChecked());
        // Clearing the client's consent on the server after the screen has loaded means that a
        // non-null value later can only come from the app saving it.
        client(11).add("use_personal_data", JsonNull.INSTANCE);

        activity.findViewById(R.id.fab_finish).performClick();
        // Finishing first asks whether to email the order to the client's address; accepting sends
        // it.
        click(dialogWith("¿Desea enviar la orden al correo ana.rojas@correo.example?"));
        // The send completes asynchronously, so the test waits for the confirmation dialog.
        waitFor(() -> dialogWith("La orden se envió al cliente") != null);
        click(dialogWith("La orden se envió al cliente"));
        // After the confirmation, the app starts CarRepairActivity and finishes this screen.
        assertEquals(CarRepairActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The server is updated in the background, so the test waits for the new signature file
        // name, step 12 and the consent value together.
        waitFor(() -> order.get("client_signature_photo").getAsString().endsWith("images/signature/client_101.png")
                && order.get("current_step").getAsInt() == 12 && !client(11).get("use_personal_data").isJsonNull());
        assertEquals(1, client(11).get("use_personal_data").getAsInt());
        // Exactly one email was recorded: for order 101, sent to the client's address.
        assertEquals("[{\"order_id\":101,\"to\":\"ana.rojas@correo.example\"}]", server.store().get("emails_sent").toString());
    }

    @Test
    public void refusedEmailStillGoesOn() throws IOException {
        // The server knows no such order, so it refuses the email.
        CarCareActivity activity = finishAnOrderTheServerLost(101);
        // Waits until the most recent dialog has closed before answering the email question.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(dialogWith("¿Desea enviar la orden al correo ana.rojas@correo.example?"));
        waitFor(() -> dialogWith("No se pudo enviar el correo") != null);
        // No progress dialog may stay open behind the error message.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        // Accepting the error still leads on to CarRepairActivity.
        click(dialogWith("No se pudo enviar el correo"));
        assertEquals(CarRepairActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedSignatureStaysWholeWhenTheTextsShow() throws IOException {
        order(101).addProperty("client_signature_photo", server.baseUrl() + "images/signature/user_signature.png");
        CarCareActivity activity = open(101);
        SignaturePad pad = showSignature(activity, activity.findViewById(R.id.rv_steps));
        // Both the stored signature and the terms block must be showing before the texts are
        // expanded.
        waitFor(() -> !pad.isEmpty() && activity.findViewById(R.id.linearLayoutTermsConditions).getVisibility() == View.VISIBLE);
        // Expanding the texts relays out the screen around the pad.
        activity.findViewById(R.id.lbl_see_more_less).performClick();
        // isLayoutRequested turns false once the new layout pass has run.
        waitFor(() -> !pad.isLayoutRequested());
        Bitmap drawn = pad.getTransparentSignatureBitmap();
        assertEquals(pad.getHeight(), drawn.getHeight());
        byte[] stored = Files.readAllBytes(Paths.get("stubs/images/signature/user_signature.png"));
        // Compares the aspect ratio of the ink within 0.1, so a squashed or cropped redraw fails
        // while plain scaling passes.
        assertEquals(inkAspect(BitmapFactory.decodeByteArray(stored, 0, stored.length)), inkAspect(drawn), 0.1);
    }

    /** Width over height of the box around the bitmap's drawn pixels. */
    private static float inkAspect(Bitmap bitmap) {
        // The box starts inverted, so the first ink pixel sets all four edges.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) >>> 24 != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
        // The +1 is needed because the edges are inclusive: ink from x 10 to 19 is 10 wide. With
        // no ink at all, the inverted box gives -width over -height, which is the whole bitmap's
        // aspect.
        return (right - left + 1) / (float) (bottom - top + 1);
    }

    @Test
    public void requiredSignatureIsAskedFor() throws IOException {
        // requiredsignature is added to the stored session before open calls loadSession, so the
        // app sees it. With it, finishing with an empty pad is refused.
        server.store().getAsJsonObject("session").getAsJsonArray("permissions").add("requiredsignature");
        CarCareActivity activity = open(101);
        showSignature(activity, activity.findViewById(R.id.rv_steps));
        activity.findViewById(R.id.fab_finish).performClick();
        // Waits for the snackbar view, which appears when finishing is refused.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Se requiere la firma del cliente", snackbar.getText().toString());
        // No next activity was started, so the screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void orderNotUpdatedIsShownAndAClientWithoutEmailGoesOn() throws IOException {
        // For order 102 the next activity starts without any email dialog being answered.
        CarCareActivity activity = finishAnOrderTheServerLost(102);
        assertEquals(CarRepairActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen has finished: no progress dialog is put on it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The failed save is reported afterwards as a toast, since the order no longer exists on
        // the server.
        waitFor(() -> "Algo salió mal, intente de nuevo".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void consentSwitchIsSaved() throws IOException {
        CarCareActivity activity = open(102);
        showSignature(activity, activity.findViewById(R.id.rv_steps));
        Switch consent = activity.findViewById(R.id.switch_data_protection);
        // The data-protection block appears once loading is done; client 12's switch starts off.
        waitFor(() -> activity.findViewById(R.id.linearLayoutDataProtection).getVisibility() == View.VISIBLE);
        assertFalse(consent.isChecked());
        // performClick toggles the switch, which saves the consent without finishing the order.
        consent.performClick();
        // Waits until the server holds the value, then expects 1 for on.
        waitFor(() -> !client(12).get("use_personal_data").isJsonNull());
        assertEquals(1, client(12).get("use_personal_data").getAsInt());
    }

    @Test
    public void seeMoreAndTheTermsDialog() throws IOException {
        CarCareActivity activity = open(101);
        showSignature(activity, activity.findViewById(R.id.rv_steps));
        waitFor(() -> activity.findViewById(R.id.linearLayoutTermsConditions).getVisibility() == View.VISIBLE);
        TextView message = activity.findViewById(R.id.data_protection_message), seeMore = activity.findViewById(R.id.lbl_see_more_less);
        assertTrue(message.getText().toString().startsWith("Autorizo al taller"));
        // See more removes the line limit (Integer.MAX_VALUE) and relabels the link; a second tap
        // restores two lines.
        seeMore.performClick();
        assertEquals(Integer.MAX_VALUE, message.getMaxLines());
        assertEquals("Ver menos", seeMore.getText().toString());
        seeMore.performClick();
        assertEquals(2, message.getMaxLines());
        assertEquals("Ver más", seeMore.getText().toString());

        // The terms link opens an alert with the terms text, and its positive button closes it.
        activity.findViewById(R.id.lb_termns_conditions).performClick();
        AlertDialog terms = dialogWith("Acepto el diagnóstico y autorizo las reparaciones indicadas en esta orden.");
        click(terms);
        assertFalse(terms.isShowing());
    }

    /** Loads the order and opens the steps as the order sheet does. */
    private CarCareActivity open(int orderId) throws IOException {
        // Fills GlobalContext's session, which holds the permissions that PermissionUser checks.
        loadSession();
        // Fetches the order synchronously and makes it the current order in GlobalContext.
        GlobalContext.getInstance().setCurrent_order(ApiAdapter.getApi()
                .getRepairOrder(com.teltevo.tallermoto.config.Config.getToken(), com.teltevo.tallermoto.config.Config.getCompanyId(), orderId, 0).execute().body());
        Bundle bundle = new Bundle();
        // isUpdateCurrentStep set to false and step 2 are the extras the screen starts from.
        bundle.putBoolean("isUpdateCurrentStep", false);
        bundle.putInt("step", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCareActivity.class);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CarCareActivity.class, intent).setup().get();
    }

    /** Opens the order's signature step, has the server forget the order, and taps Finish. */
    private CarCareActivity finishAnOrderTheServerLost(int orderId) throws IOException {
        CarCareActivity activity = open(orderId);
        showSignature(activity, activity.findViewById(R.id.rv_steps));
        synchronized (server) {
            // Removes the store's own order object, so saving the order on finish fails on the
            // server while the activity still holds its loaded copy.
            server.store().getAsJsonArray("orders").remove(order(orderId));
        }
        activity.findViewById(R.id.fab_finish).performClick();
        return activity;
    }

    /** Taps the signature step in that list and returns the laid-out pad. */
    private static SignaturePad showSignature(CarCareActivity activity, RecyclerView list) {
        row(list, SIGNATURE).performClick();
        // Waits for the pad to exist and have a width, so touches and bitmaps have a size.
        waitFor(() -> activity.findViewById(R.id.signature_pad) != null && activity.findViewById(R.id.signature_pad).getWidth() > 0);
        return activity.findViewById(R.id.signature_pad);
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        // One down event, five moves of 15 right and 10 down each, then an up at (100, 80): a
        // short diagonal stroke from (20, 20). Event times rise by 10 ms each.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 10 * i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 80, 0));
    }

    /** The row at that position, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Measuring and laying out the list by hand at
        // its current size creates the view holder now.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the step's row in both lists: row and state-button colours, name colour. */
    private static void assertRows(RecyclerView steps, RecyclerView bar, int position, int rowColor, int stateColor, int textColor) {
        View step = row(steps, position), cell = row(bar, position);
        // textColor is a raw ARGB value, not a resource; for example, 0xFFFFFFFF is white.
        int[] expected = {color(rowColor), color(stateColor), textColor};
        // The arrays are compared as strings so that a failure shows all three colours at once.
        // The step list and the bar use different view ids for the same parts.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(new int[]{background(step),
                background(step.findViewById(R.id.btn_step_state_minimized)), ((TextView) step.findViewById(R.id.tv_name_step_menu_bar)).getCurrentTextColor()}));
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(new int[]{background(cell),
                background(cell.findViewById(R.id.btn_step_state)), ((TextView) cell.findViewById(R.id.step_name)).getCurrentTextColor()}));
    }

    private static int background(View view) {
        // Expects a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /** The showing dialog whose texts hold that text, or null. */
    private static AlertDialog dialogWith(String text) {
        // Searches every dialog shown so far, keeps only AlertDialogs that are still showing, and
        // returns the first match.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && screenText(dialog.getWindow().getDecorView()).contains(text))
                return (AlertDialog) dialog;
        return null;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor(() -> true) idles the main looper once, which runs whatever the click posted.
        waitFor(() -> true);
    }

    private JsonObject order(int id) {
        return find("orders", id);
    }

    private JsonObject client(int id) {
        return find("clients", id);
    }

    private JsonObject find(String list, int id) {
        // Linear search by id. It returns the store's own object, so changes to it change what the
        // server serves. Returns null when the id is absent, such as after
        // finishAnOrderTheServerLost removes the order.
        for (JsonElement e : server.store().getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
