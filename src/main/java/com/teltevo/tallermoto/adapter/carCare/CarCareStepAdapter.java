/*
 * Binds a list of CarCareStep models into step rows for a RecyclerView and reports taps to an
 * OnCarCareStep listener. onCreateViewHolder inflates car_care_step into a CarCareStepViewHolder,
 * and onBindViewHolder then passes each step's name, id, ended flag and selected flag into that
 * holder through its setters. Two of those setters write the same container background, so their
 * call order decides the row's final color. The holder is an inner class that reads the adapter's
 * items and listener fields when clicked.
 */
package com.teltevo.tallermoto.adapter.carCare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.CarCare.OnCarCareStep;
import com.teltevo.tallermoto.model.order.CarCareStep;
import com.teltevo.tallermoto.utility.Utility;

import java.util.ArrayList;

/**
 * Uses the generic ViewHolder type, so onBindViewHolder must cast to CarCareStepViewHolder; the
 * cast holds because onCreateViewHolder creates no other holder type.
 */
public class CarCareStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Steps in display order; must be non-null because getItemCount, every bind and every click
     * index into it.
     */
    private ArrayList<CarCareStep> items;
    /**
     * Receives the position and step id of a tapped row; it must be set before any row can be
     * clicked.
     */
    private OnCarCareStep listener;
    private Context context;

    public CarCareStepAdapter(ArrayList<CarCareStep> items, Context context,  OnCarCareStep listener){
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflater crea el layout a partir de uno existente
        View view = LayoutInflater.from(parent .getContext()).inflate(R.layout.car_care_step, parent, false);

        //crea el portador de la vista
        return new CarCareStepAdapter.CarCareStepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CarCareStepViewHolder carCareStepViewHolder = (CarCareStepViewHolder) holder;
        carCareStepViewHolder.setTv_name_step_menu_bar(items.get(position).getName());
        carCareStepViewHolder.setIbtn_icon_step_colapse(items.get(position).getId());
        // Colors the state button and also sets a container background, which setSelected on the
        // next line overwrites; only the button color comes from this call, so setSelected must
        // stay after it.
        carCareStepViewHolder.setColorBtn_step_state(items.get(position).isEnded());
        carCareStepViewHolder.setSelected(items.get(position).isSelected(), items.get(position).isEnded());
        // Runs on every bind, so a recycled holder picks up the current orientation and device
        // type.
        carCareStepViewHolder.showOrHideTvStepName();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so that onClick can read the enclosing adapter's items and listener.
     */
    public class CarCareStepViewHolder extends  RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final Button btn_step_state_minimized;
        private TextView tv_name_step_menu_bar;
        private RelativeLayout layout_container;
        private final ImageButton ibtn_icon_step_colapse;

        public CarCareStepViewHolder(View view){
            super(view);
            tv_name_step_menu_bar = (TextView) view.findViewById(R.id.tv_name_step_menu_bar);
            btn_step_state_minimized = (Button) view.findViewById(R.id.btn_step_state_minimized);
            ibtn_icon_step_colapse = (ImageButton) view.findViewById(R.id.ibtn_icon_step_colapse);
            layout_container = (RelativeLayout) view.findViewById(R.id.layout_container);

            // The whole row is the click target, and the holder handles the tap itself in onClick.
            view.setOnClickListener(this);
        }

        public void setTv_name_step_menu_bar(String name){
            tv_name_step_menu_bar.setText(name);
        }

        public void setColorBtn_step_state( boolean state){
            if(state){
                this.btn_step_state_minimized.setBackgroundResource(R.color.green_500);
                layout_container.setBackgroundResource(R.color.green_white_900);
            }else {
                this.btn_step_state_minimized.setBackgroundResource(R.color.gray);
                layout_container.setBackgroundResource(R.color.white);
            }

        }

        /**
         * Maps step ids 0 to 6 and 9 to 11 to icons; any other id, such as 7 or 8, leaves res at
         * 0, and that 0 is what gets passed to getDrawable.
         */
        public void setIbtn_icon_step_colapse(int id_step){
            //asigna el icono correcto segun el Id del elemento
            int res
                    = (id_step == 0) ? R.drawable.ic_order_history_gray
                    :(id_step == 1) ? R.drawable.ic_moto_repair_gray
                    :(id_step == 2) ? R.drawable.ic_moto_gray
                    :(id_step == 3) ? R.drawable.ic_check_list_rv
                    :(id_step == 4) ? R.drawable.ic_camera_gray
                    :(id_step == 5) ? R.drawable.ic_note_gray
                    :(id_step == 6) ? R.drawable.ic_signature_gray
                    :(id_step == 9) ? R.drawable.ic_screwdriver
                    :(id_step == 10) ? R.drawable.ic_airbrush_gray
                    :(id_step == 11) ? R.drawable.ic_client_gray : 0;
            this.ibtn_icon_step_colapse.setImageDrawable(GlobalContext.getInstance().getDrawable(res));
        }

        /**
         * Gives the container background, text color and icon tint their final values. Both
         * branches set all three, so a recycled holder never keeps a previous step's selected
         * styling. Example: selected=false and isEnded=true give the green_white_900 background,
         * #727272 text and a black icon.
         */
        public void setSelected(boolean selected, boolean isEnded){


            if(selected){
                layout_container.setBackgroundResource(R.color.blue_menu_step);
                // SRC_ATOP in the color filter below paints only the icon's opaque pixels, so the
                // icon's shape stays and only its color changes.
                tv_name_step_menu_bar.setTextColor(0xFFFFFFFF);

                //Change icon selected to white
                this.ibtn_icon_step_colapse.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
            }else {
                if(isEnded){ //iterated
                    layout_container.setBackgroundResource(R.color.green_white_900);
                }else { // not iterated
                    layout_container.setBackgroundResource(R.color.white);
                }
                String color = "#727272";
                tv_name_step_menu_bar.setTextColor(Color.parseColor(color));

                //Change icon to black
                this.ibtn_icon_step_colapse.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
            }


        }

        public void showOrHideTvStepName(){
            // The label shows if either check is true, for example a phone in landscape or a
            // tablet in portrait; only a portrait phone hides it, and GONE also removes the space
            // it took.
            if (Utility.isLandscapeScreen() || Utility.isDeviceATablet()){
                //if horizontal or tablet
                tv_name_step_menu_bar.setVisibility(View.VISIBLE);
            }else {
                //vertical
                tv_name_step_menu_bar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes back when the holder's item was removed or the data changed before
            // the next layout; returning here keeps -1 from being used as an index into items.
            if(getAdapterPosition() == RecyclerView.NO_POSITION){
                return;
            }
            // Sends the position together with the step's model id, so the listener gets both
            // without reading the list itself.
            listener.onClickCarCareStep(this.getAdapterPosition(), items.get((getAdapterPosition())).getId());
        }

    }

}
