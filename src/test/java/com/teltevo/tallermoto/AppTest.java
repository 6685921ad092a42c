/*
 * Base class for Robolectric tests that run against a local workshop server. Before every test it
 * takes the shared server, resets it and writes its address into the base_url preference, so the
 * app's API calls go there. Subclasses use loadSession, waitFor and screenText to fill the
 * session, wait for asynchronous work and read what a screen shows.
 */
package com.teltevo.tallermoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.Config;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import workshop.WorkshopServer;

/** Base of the app's tests: the server stand-in, pointed at by the base_url preference. */
public abstract class AppTest {
    protected WorkshopServer server;

    @Before
    public void startServer() throws Exception {
        // shared returns one server for all tests, so it is reset before each test.
        server = WorkshopServer.shared();
        server.reset();
        // commit writes synchronously, so the preference is in place before the test's first
        // request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("base_url", server.baseUrl()).commit();
    }

    /** Loads the session from the server as MainActivity does, for tests that start another screen. */
    public static void loadSession() throws IOException {
        // execute runs the request on the calling thread, so the session is set by the time this
        // returns.
        GlobalContext.getInstance().setSession(ApiAdapter.getApi().getSession(Config.getToken()).execute().body());
    }

    /** Runs the main looper until the condition holds, while server replies and tasks arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Running the main looper until idle handles tasks posted to it, such as reply
            // callbacks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep lets background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every text shown under the view, one per line. */
    public static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is not visible contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Text views with empty text are skipped, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        // Children are visited depth-first in order, so the text follows the layout's nesting from
        // top to bottom.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(screenText(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
