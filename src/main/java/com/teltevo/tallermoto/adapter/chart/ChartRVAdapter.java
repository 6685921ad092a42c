package com.teltevo.tallermoto.adapter.chart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.holder.chart.ChartBarHorizontalViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartBartViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartDonutViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartInformationBoxViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartLineViewHolder;
import com.teltevo.tallermoto.holder.chart.ChartPieViewHolder;
import com.teltevo.tallermoto.model.graphic.Chart;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows one row per Chart, and each chart's chart_type picks the layout. The date range goes only
 * to the information box and horizontal bar holders, and only when they are created.
 */
public class ChartRVAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    private ArrayList<Chart> items;
    private Date start_date;
    private Date end_date;

    public ChartRVAdapter(ArrayList<Chart> items, Date start_date, Date end_date){
        this.items = items;
        this.start_date =  start_date;
        this.end_date = end_date;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chart_type itself, so a recycled holder is only reused for a chart of
        // the same type.
        return items.get(position).getChart_type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 1 to 6 each have their own layout and holder. Any other value falls back to the
        // pie layout and ChartPieViewHolder.
        switch (viewType){

            case 1:
                //inflater crea el layout a partir de uno existente tipo(informacion_box)
                View info_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_information_box, parent, false);
                //crea el portador de la vista tipo(informacion_box)
                return new ChartInformationBoxViewHolder(info_view, this.start_date, this.end_date);
            case 2:
                //inflater crea el layout a partir de uno existente tipo(bar)
                View bar_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_bar, parent, false);
                //crea el portador de la vista tipo(bar)
                return new ChartBartViewHolder(bar_view);
            case 3:
                //inflater crea el layout a partir de uno existente tipo(horizontal_bar)
                View horizontalBar_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_horizontal_bar, parent, false);
                //crea el portador de la vista tipo(horizontal_bar)
                return new ChartBarHorizontalViewHolder(horizontalBar_view, this.start_date, this.end_date);
            case 4:
                //inflater crea el layout a partir de uno existente tipo(doughnut)
                View donut_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_donut, parent, false);
                //crea el portador de la vista tipo(doughnut)
                return new ChartDonutViewHolder(donut_view);
            case 5:
                //inflater crea el layout a partir de uno existente tipo(line)
                View line_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_line, parent, false);
                //crea el portador de la vista tipo(line)
                return new ChartLineViewHolder(line_view);
            case 6:
                //inflater crea el layout a partir de uno existente tipo(pie)
                View pie_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_pie, parent, false);
                //crea el portador de la vista tipo(pie)
                return new ChartPieViewHolder(pie_view);
            default:
                //inflater crea el layout a partir de uno existente tipo(pie)
                View default_view = LayoutInflater.from(parent .getContext()).inflate(R.layout.chart_item_type_pie, parent, false);
                //crea el portador de la vista tipo(pie)
                return new ChartPieViewHolder(default_view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each case casts to the holder class that onCreateViewHolder builds for the same type. A
        // new type must be added to both switches, or the cast throws ClassCastException.
        switch (holder.getItemViewType()){
            case 1:
                ChartInformationBoxViewHolder informationBoxViewHolder = (ChartInformationBoxViewHolder) holder;
                informationBoxViewHolder.setChart(items.get(position));
                // Besides the chart, the information box also gets the icon url.
                informationBoxViewHolder.setIcon(items.get(position).getIcon_url());
                break;
            case 2:
                ChartBartViewHolder barViewHolder = (ChartBartViewHolder) holder;
                barViewHolder.setChart(items.get(position));
                break;
            case 3:
                ChartBarHorizontalViewHolder barHorizontalViewHolder = (ChartBarHorizontalViewHolder) holder;
                barHorizontalViewHolder.setChart(items.get(position));
                // The horizontal bar holder also receives the chart's id.
                barHorizontalViewHolder.setId(items.get(position).getId());
                break;
            case 4:
                ChartDonutViewHolder donutViewHolder = (ChartDonutViewHolder) holder;
                donutViewHolder.setChart(items.get(position));
                break;
            case 5:
                ChartLineViewHolder lineViewHolder = (ChartLineViewHolder) holder;
                lineViewHolder.setChart(items.get(position));
                break;
            case 6:
                ChartPieViewHolder pieViewHolder = (ChartPieViewHolder) holder;
                pieViewHolder.setChart(items.get(position));
                break;
            default:
                // This cast holds because onCreateViewHolder builds a ChartPieViewHolder for every
                // unknown type.
                ChartPieViewHolder defaultViewHolder = (ChartPieViewHolder) holder;
                defaultViewHolder.setChart(items.get(position));
                break;
        }



    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never reached
        // with it.
        return items != null ? items.size() : 0;
    }

    public Date getStart_date() {
        return start_date;
    }

    /**
     * Only the stored reference changes. Holders already created keep the date they got in their
     * constructor, and only holders created later see the new one.
     */
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    /**
     * Only holders created after this call receive the new end date. Existing holders keep the one
     * they were built with.
     */
    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }
}
