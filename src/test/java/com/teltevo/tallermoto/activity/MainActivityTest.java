/*
 * Opens the main screen under Robolectric and checks that the company name from the loaded session
 * reaches its header text view.
 */
package com.teltevo.tallermoto.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.teltevo.tallermoto.AppTest;
import com.teltevo.tallermoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void showsTheSessionCompany() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_company_name);
        // The name is filled in after setup returns, so the check waits for non-empty text instead
        // of reading the view at once.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Taller Moto Veloz", name.getText().toString());
    }
}
