/*
 * Draws a horizontal bar chart from plain views. setChart clears the old rows, finds the largest
 * value, then inflates one row per value, giving each bar a weight equal to its share of that
 * maximum. The holder also keeps the period dates and an id given through setId.
 */
package com.teltevo.tallermoto.holder.chart;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.model.graphic.Chart;
import com.teltevo.tallermoto.model.graphic.ChartValue;
import com.teltevo.tallermoto.utility.PatternFormatUtility;

import java.util.Date;

/**
 * Horizontal bar chart: one row per value, its label, a bar as long as the value against the
 * largest one, and the value. Keeps the chart's id and the period it was created with.
 */
public class ChartBarHorizontalViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv_title;
    private final LinearLayout lay_bars;
    private final Date start_date;
    private final Date end_date;
    private int id;

    public ChartBarHorizontalViewHolder(View view, Date start_date, Date end_date) {
        super(view);
        tv_title = view.findViewById(R.id.tv_title);
        lay_bars = view.findViewById(R.id.lay_bars);
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public void setChart(Chart chart) {
        tv_title.setText(chart.getTitle());
        // RecyclerView reuses holders, so rows from the previous chart are removed first.
        lay_bars.removeAllViews();
        double max = 0;
        // max starts at 0, so with no values, or none above 0, it stays 0.
        for (ChartValue value : chart.getValues()) max = Math.max(max, value.getValue());
        for (ChartValue value : chart.getValues()) {
            View row = LayoutInflater.from(itemView.getContext()).inflate(R.layout.chart_item_horizontal_bar_row, lay_bars, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(value.getLabel());
            ((TextView) row.findViewById(R.id.tv_value)).setText(PatternFormatUtility.NUMBER_FORMAT(value.getValue()));
            View bar = row.findViewById(R.id.view_bar);
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight = max > 0 ? (float) (value.getValue() / max) : 0;
            lay_bars.addView(row);
        }
    }

    public void setId(int id) {
        this.id = id;
    }
}
