/*
 * Builds a hellocharts pie with one slice per value. Each slice's size is its value, its label is
 * "label: formatted number", and its colour comes by index from the library palette. A protected
 * constructor flag adds the centre circle, which is how the donut subclass reuses all of this.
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

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

/** Pie chart: one labelled slice per value. */
public class ChartPieViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv_title;
    private final PieChartView chart_pie;
    /**
     * Fixed at construction, so a holder draws either pies or donuts for its whole life.
     */
    private final boolean centerCircle;

    public ChartPieViewHolder(View view) {
        this(view, false);
    }

    /** With a hollow centre the pie is a donut. */
    protected ChartPieViewHolder(View view, boolean centerCircle) {
        super(view);
        tv_title = view.findViewById(R.id.tv_title);
        chart_pie = view.findViewById(R.id.chart_pie);
        this.centerCircle = centerCircle;
    }

    public void setChart(Chart chart) {
        tv_title.setText(chart.getTitle());
        List<SliceValue> slices = new ArrayList<>();
        for (int i = 0; i < chart.getValues().size(); i++) {
            ChartValue value = chart.getValues().get(i);
            // Slice sizes are relative: values 1 and 3 take a quarter and three quarters of the
            // circle.
            slices.add(new SliceValue((float) value.getValue(), ChartUtils.COLORS[i % ChartUtils.COLORS.length])
                    .setLabel(value.getLabel() + ": " + PatternFormatUtility.NUMBER_FORMAT(value.getValue())));
        }
        PieChartData data = new PieChartData(slices);
        data.setHasLabels(true);
        data.setHasCenterCircle(centerCircle);
        chart_pie.setPieChartData(data);
    }
}
