/*
 * Builds a column chart with the hellocharts library: one single-bar column per value, coloured
 * from the library's palette and labelled with the formatted number. A bottom axis carries each
 * value's label at the same index, and the left axis has grid lines. Each call replaces the whole
 * chart data, so a reused holder shows only the new chart.
 */
package com.teltevo.tallermoto.holder.chart;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.model.graphic.Chart;
import com.teltevo.tallermoto.model.graphic.ChartValue;
import com.teltevo.tallermoto.utility.PatternFormatUtility;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/** Bar chart: one labelled column per value. */
public class ChartBartViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv_title;
    private final ColumnChartView chart_bar;

    public ChartBartViewHolder(View view) {
        super(view);
        tv_title = view.findViewById(R.id.tv_title);
        chart_bar = view.findViewById(R.id.chart_bar);
    }

    public void setChart(Chart chart) {
        tv_title.setText(chart.getTitle());
        List<Column> columns = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        for (int i = 0; i < chart.getValues().size(); i++) {
            ChartValue value = chart.getValues().get(i);
            List<SubcolumnValue> bar = new ArrayList<>();
            // Colours cycle through the palette by index, so with a palette of n colours the value
            // at index n reuses the first colour.
            bar.add(new SubcolumnValue((float) value.getValue(), ChartUtils.COLORS[i % ChartUtils.COLORS.length])
                    .setLabel(PatternFormatUtility.NUMBER_FORMAT(value.getValue())));
            columns.add(new Column(bar).setHasLabels(true));
            // Axis value i lines up with column i, which is how each label sits under its bar.
            labels.add(new AxisValue(i).setLabel(value.getLabel()));
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(labels));
        data.setAxisYLeft(new Axis().setHasLines(true));
        chart_bar.setColumnChartData(data);
    }
}
