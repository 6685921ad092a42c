/*
 * Launches MainActivity on the host through Robolectric with native graphics and waits for its
 * data to load. It then prints the visible text and saves a full-height screenshot. AppTest's
 * setup runs first, so the app talks to the test server; TicketPrinter.shared is called before the
 * activity is built.
 */
package com.teltevo.tallermoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltevo.tallermoto.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import workshop.TicketPrinter;

/**
 * The program's start (README): the server and printer stand-ins and MainActivity under Robolectric, the host
 * in place of a device. Prints what the screen shows and saves target/screenshot.png.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        TicketPrinter.shared();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the company name has text and the charts list has an adapter, both of which
        // depend on data coming back.
        waitFor(() -> ((android.widget.TextView) activity.findViewById(R.id.tv_company_name)).getText().length() > 0
                && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_charts)).getAdapter() != null);
        // Then waits for the icon image, so that the screenshot includes it.
        waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.img_icon)).getDrawable() != null);
        // The whole scrolling screen, as tall as its content.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the tree out at its measured height, so nothing below the window's height is
        // clipped.
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        System.out.println("===== Screen =====\n" + screenText(root) + "==================");
        Bitmap bitmap = Bitmap.createBitmap(1080, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view tree into the bitmap; native graphics mode gives real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
