/*
 * Writes every extra of the starting intent as a "key: value" line into one text view. A
 * RepairOrder is shown as the order label, its number and the client name; any other value uses
 * its own text form. Subclasses reuse this screen unchanged.
 */
package com.teltevo.tallermoto.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.model.order.RepairOrder;

/** The plainest screen: shows the extras it was started with, one per line. */
public class ExtrasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        // Without extras the text view is left blank.
        if (extras != null)
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof RepairOrder) {
                    RepairOrder order = (RepairOrder) value;
                    value = getString(R.string.order) + " " + order.getOrder_number() + " · " + order.getClient_name();
                }
                // Each line ends in a newline; trim removes the last one, so no blank line follows
                // the final extra.
                text.append(key).append(": ").append(value).append('\n');
            }
        ((TextView) findViewById(R.id.tv_extras)).setText(text.toString().trim());
    }
}
