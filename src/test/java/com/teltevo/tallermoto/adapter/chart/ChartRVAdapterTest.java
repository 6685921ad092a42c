/*
 * Starts the main screen against the fake server's chart list and checks that each chart type
 * lands in its own RecyclerView holder. Each holder must show the expected title, values, labels
 * and proportions. Tests edit chart entries in the store before the activity starts, because the
 * charts are loaded as it opens. The tall screen qualifier keeps all six items laid out at once,
 * which the wait in startMain depends on.
 */
package com.teltevo.tallermoto.adapter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.AppTest;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.MainActivity;
import com.teltevo.tallermoto.holder.chart.ChartBarHorizontalViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartBartViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartDonutViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartInformationBoxViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartLineViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartPieViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h4000dp")
public class ChartRVAdapterTest extends AppTest {

    private RecyclerView startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_charts);
        // Waiting until every adapter item is a laid-out child makes getChildAt(i) line up with
        // item i.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        return rv;
    }

    private static List<Class<?>> holderClasses(RecyclerView rv) {
        List<Class<?>> classes = new ArrayList<>();
        // Holder classes are collected in child order, which matches the chart order in the store.
        for (int i = 0; i < rv.getChildCount(); i++) classes.add(rv.getChildViewHolder(rv.getChildAt(i)).getClass());
        return classes;
    }

    private static List<Float> slices(View item, int id) {
        List<Float> values = new ArrayList<>();
        // Slice values are read straight from the chart data, in drawing order.
        for (SliceValue slice : ((PieChartView) item.findViewById(id)).getPieChartData().getValues()) values.add(slice.getValue());
        return values;
    }

    @Test
    public void mainActivityShowsTheMonthsChartsEachInItsHolder() {
        // Fractional first values in the bar and line charts show whether their value labels keep
        // decimals.
        server.store().getAsJsonArray("charts").get(1).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject().addProperty("value", 2.5);
        server.store().getAsJsonArray("charts").get(4).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject().addProperty("value", 2.5);
        RecyclerView rv = startMain();
        // A shared buffer for the chart formatters, which write at its end and return the number
        // of characters written.
        char[] label = new char[32];
        assertEquals(Arrays.asList(ChartInformationBoxViewHolder.class, ChartBartViewHolder.class, ChartBarHorizontalViewHolder.class,
                ChartDonutViewHolder.class, ChartLineViewHolder.class, ChartPieViewHolder.class), holderClasses(rv));

        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // lengthOfMonth gives 28 to 31, so the end of the period is the real last day of the
        // current month.
        String period = "Del " + first.format(format) + " al " + first.withDayOfMonth(first.lengthOfMonth()).format(format);
        assertEquals("Ingresos del mes\n₡1.250.000\n" + period + "\n", screenText(rv.getChildAt(0)));
        ImageView icon = rv.getChildAt(0).findViewById(R.id.img_icon);
        // The icon drawable is set after the item binds, so the check waits for it.
        waitFor(() -> icon.getDrawable() != null);

        View bar = rv.getChildAt(1);
        assertEquals("Órdenes por estado\n", screenText(bar));
        ColumnChartData barData = ((ColumnChartView) bar.findViewById(R.id.chart_bar)).getColumnChartData();
        List<Float> columns = new ArrayList<>();
        // Each column's first value is collected, so the 2.5 set above must come first.
        barData.getColumns().forEach(c -> columns.add(c.getValues().get(0).getValue()));
        assertEquals(Arrays.asList(2.5f, 6f, 3f, 9f), columns);
        Column column = barData.getColumns().get(0);
        assertEquals("2.5", shown(label, column.getFormatter().formatChartValue(label, column.getValues().get(0))));
        // Axis label 1 belongs to the second column.
        assertEquals("En reparación", new String(barData.getAxisXBottom().getValues().get(1).getLabelAsChars()));

        View horizontal = rv.getChildAt(2);
        assertEquals("Servicios más solicitados\nCambio de aceite\n12\nFrenos\n8\nCadena y piñones\n6\nAfinamiento\n5\n", screenText(horizontal));
        LinearLayout bars = horizontal.findViewById(R.id.lay_bars);
        View longest = bars.getChildAt(0).findViewById(R.id.view_bar);
        View shortest = bars.getChildAt(3).findViewById(R.id.view_bar);
        // Bar widths follow the values. The shortest and longest are 5 and 12, so the ratio is
        // about 0.417, allowing 0.02 for pixel rounding.
        assertEquals(5 / 12f, shortest.getWidth() / (float) longest.getWidth(), 0.02);

        View donut = rv.getChildAt(3);
        assertEquals("Pagos por método\n", screenText(donut));
        assertEquals(Arrays.asList(45f, 35f, 20f), slices(donut, R.id.chart_pie));
        // The donut and the pie use the same chart view; only the centre circle tells them apart.
        assertTrue(((PieChartView) donut.findViewById(R.id.chart_pie)).getPieChartData().hasCenterCircle());

        View line = rv.getChildAt(4);
        assertEquals("Ingresos por semana (miles)\n", screenText(line));
        Line weekly = ((LineChartView) line.findViewById(R.id.chart_line)).getLineChartData().getLines().get(0);
        List<Float> points = new ArrayList<>();
        weekly.getValues().forEach(p -> points.add(p.getY()));
        assertEquals(Arrays.asList(2.5f, 280f, 410f, 240f), points);
        assertEquals("2.5", shown(label, weekly.getFormatter().formatChartValue(label, weekly.getValues().get(0))));

        View pie = rv.getChildAt(5);
        assertEquals("Ventas por categoría\n", screenText(pie));
        PieChartData pieData = ((PieChartView) pie.findViewById(R.id.chart_pie)).getPieChartData();
        assertEquals(Arrays.asList(55f, 35f, 10f), slices(pie, R.id.chart_pie));
        // Pie slice labels combine the category name and its value.
        assertEquals("Mano de obra: 55", new String(pieData.getValues().get(0).getLabelAsChars()));
        assertFalse(pieData.hasCenterCircle());
    }

    /** The value label as drawn: the formatter writes its characters at the end of the buffer. */
    private static String shown(char[] buffer, int count) {
        // For example, with count 3 in the 32-character buffer, the label is characters 29 to 31.
        return new String(buffer, buffer.length - count, count);
    }

    @Test
    public void anUnknownChartTypeFallsBackToThePieHolder() {
        // Chart types 9 and 0 are not mapped to a holder of their own, so both must fall back to
        // the pie holder.
        server.store().getAsJsonArray("charts").get(1).getAsJsonObject().addProperty("chart_type", 9);
        server.store().getAsJsonArray("charts").get(3).getAsJsonObject().addProperty("chart_type", 0);
        RecyclerView rv = startMain();
        assertEquals(Arrays.asList(ChartInformationBoxViewHolder.class, ChartPieViewHolder.class, ChartBarHorizontalViewHolder.class,
                ChartPieViewHolder.class, ChartLineViewHolder.class, ChartPieViewHolder.class), holderClasses(rv));
        // The bar chart's values, with its first value unedited at 4, are now drawn as pie slices
        // under the same title.
        assertEquals(Arrays.asList(4f, 6f, 3f, 9f), slices(rv.getChildAt(1), R.id.chart_pie));
        assertEquals("Órdenes por estado\n", screenText(rv.getChildAt(1)));
        // The donut chart's values come out unchanged as plain pie slices.
        assertEquals(Arrays.asList(45f, 35f, 20f), slices(rv.getChildAt(3), R.id.chart_pie));
    }
}
