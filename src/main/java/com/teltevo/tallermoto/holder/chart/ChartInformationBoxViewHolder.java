/*
 * Shows a single figure. setChart writes the chart's title and its already formatted value, and
 * setIcon loads an icon image by name from the server with Glide. The constructor writes the
 * period text once.
 */
package com.teltevo.tallermoto.holder.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.model.graphic.Chart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Information box: the chart's title and value, its icon, and the period it was created with. */
public class ChartInformationBoxViewHolder extends RecyclerView.ViewHolder {
    private final TextView tv_title;
    private final TextView tv_value;
    private final TextView tv_period;
    private final ImageView img_icon;

    public ChartInformationBoxViewHolder(View view, Date start_date, Date end_date) {
        super(view);
        tv_title = view.findViewById(R.id.tv_title);
        tv_value = view.findViewById(R.id.tv_value);
        tv_period = view.findViewById(R.id.tv_period);
        img_icon = view.findViewById(R.id.img_icon);
        // Day, month and four-digit year, with a fixed US locale so the digits don't change with
        // the device's language.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // The dates are fixed for the holder's life, so the period is written here and not on each
        // bind.
        tv_period.setText(view.getContext().getString(R.string.chart_period, format.format(start_date), format.format(end_date)));
    }

    public void setChart(Chart chart) {
        tv_title.setText(chart.getTitle());
        tv_value.setText(chart.getValue());
    }

    /** Loads the icon named by the chart from the server's chart icons. */
    public void setIcon(String icon_url) {
        // The icon name is appended to the chart-icon base path; Glide loads it off the main
        // thread and fills the view when it is ready.
        Glide.with(itemView.getContext()).load(ApiConstant.URL_CHART_ICON + icon_url).into(img_icon);
    }
}
