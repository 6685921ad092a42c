/*
 * Reuses the pie chart holder, only turning on the centre circle that hollows it.
 */
package com.teltevo.tallermoto.holder.chart;

import android.view.View;

/** Donut chart: a pie with a hollow centre, one labelled slice per value. */
public class ChartDonutViewHolder extends ChartPieViewHolder {

    public ChartDonutViewHolder(View view) {
        super(view, true);
    }
}
