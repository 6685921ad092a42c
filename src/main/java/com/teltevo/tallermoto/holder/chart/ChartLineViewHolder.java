/*
 * Plots the chart's values as one blue line with hellocharts. Point i sits at x = i and is
 * labelled with its formatted number, and the bottom axis shows the value's label at the same x.
 * The left axis has grid lines and room for up to 7 label characters. After the data is set, the
 * viewport is widened so the end points stay visible.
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
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/** Line chart: one point per value, in order, labelled on the bottom axis. */
public class ChartLineViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv_title;
    private final LineChartView chart_line;

    public ChartLineViewHolder(View view) {
        super(view);
        tv_title = view.findViewById(R.id.tv_title);
        chart_line = view.findViewById(R.id.chart_line);
    }

    public void setChart(Chart chart) {
        tv_title.setText(chart.getTitle());
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        for (int i = 0; i < chart.getValues().size(); i++) {
            ChartValue value = chart.getValues().get(i);
            // x is the position in the list, not a value of its own, so points are evenly spaced
            // in list order.
            points.add(new PointValue(i, (float) value.getValue()).setLabel(PatternFormatUtility.NUMBER_FORMAT(value.getValue())));
            labels.add(new AxisValue(i).setLabel(value.getLabel()));
        }
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(points).setColor(ChartUtils.COLOR_BLUE).setHasLabels(true));
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis(labels));
        data.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(7));
        chart_line.setLineChartData(data);
        // Half a step of room on each side, so the first and last points and labels are not cut.
        Viewport viewport = new Viewport(chart_line.getMaximumViewport());
        viewport.left -= 0.5f;
        viewport.right += 0.5f;
        chart_line.setMaximumViewport(viewport);
        // Setting the current viewport as well makes the widened range show at once, instead of
        // only bounding later zoom and scroll.
        chart_line.setCurrentViewport(viewport);
    }
}
