/*
 * Renders a list of CarCareStep models as menu bar entries in a RecyclerView and reports each tap
 * to an OnCarCareStep listener as a position plus a step id. onCreateViewHolder inflates
 * car_care_step_menu_bar, and onBindViewHolder fills each CarCareStepMenuBarViewHolder from its
 * model in a fixed order: ended state, name, icon, then selection. Both setBtn_step_state and
 * setBackgroundColorStepSelected write the entry's container background, so the selection call has
 * to run last for its color to stay.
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

import java.util.ArrayList;

/**
 * The holder type is generic, so the bind step casts to CarCareStepMenuBarViewHolder, which is the
 * only holder onCreateViewHolder creates.
 */
public class CarCareStepMenuBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null; the item count, each bind and each click read from it by position.
     */
    private ArrayList<CarCareStep> items;
    private Context context;
    private OnCarCareStep listener;

    public CarCareStepMenuBarAdapter(ArrayList<CarCareStep> items, Context context, OnCarCareStep listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //inflater crea el layout a partir de uno existente
        View view = LayoutInflater.from(parent .getContext()).inflate(R.layout.car_care_step_menu_bar, parent, false);

        //crea el portador de la vista
        return new CarCareStepMenuBarAdapter.CarCareStepMenuBarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CarCareStepMenuBarViewHolder carCareStepMenuBarViewHolder = (CarCareStepMenuBarViewHolder) holder;
        carCareStepMenuBarViewHolder.setBtn_step_state(items.get(position).isEnded());
        carCareStepMenuBarViewHolder.setStep_name(items.get(position).getName());
        carCareStepMenuBarViewHolder.setIbtn_icon_step(items.get(position).getId());
        // Must stay after setBtn_step_state, since it replaces the container background that call
        // set.
        carCareStepMenuBarViewHolder.setBackgroundColorStepSelected(items.get(position).isSelected(), items.get(position).isEnded());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, not static, so that the click handler can use the adapter's items and listener.
     */
    public class CarCareStepMenuBarViewHolder extends  RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final Button btn_step_state;
        private final TextView step_name;
        private final ImageButton ibtn_icon_step;
        private RelativeLayout layoutMenuBarStep;

        public CarCareStepMenuBarViewHolder(View view) {
            super(view);
            btn_step_state = (Button) view.findViewById(R.id.btn_step_state);
            step_name = (TextView) view.findViewById(R.id.step_name);
            ibtn_icon_step = (ImageButton) view.findViewById(R.id.ibtn_icon_step);
            layoutMenuBarStep = (RelativeLayout) view.findViewById(R.id.layoutMenuBarStep);

            // Taps anywhere on the entry reach onClick below.
            view.setOnClickListener(this);

        }

        public void setBtn_step_state( boolean state){
            if(state){
                this.btn_step_state.setBackgroundResource(R.color.green_500);
                layoutMenuBarStep.setBackgroundResource(R.color.green_white_900);
            }else {
                this.btn_step_state.setBackgroundResource(R.color.gray);
                layoutMenuBarStep.setBackgroundResource(R.color.white);
            }

        }

        public void setStep_name(String name){
            step_name.setText(name);
        }

        /**
         * Icons exist only for ids 0 to 6 and 9 to 11; an id such as 8 falls through to 0, which
         * is passed to getDrawable unchanged.
         */
        public void setIbtn_icon_step(int id_step){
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

            ibtn_icon_step.setImageDrawable(GlobalContext.getInstance().getDrawable(res));
        }

        /**
         * Each branch resets the background, the name color and the icon tint, so a reused holder
         * carries over none of them. Example: selected=true gives the blue_menu_step background
         * with a white name and a white icon, whatever isEnded is.
         */
        public void setBackgroundColorStepSelected(boolean selected, boolean isEnded){


            if(selected){

                layoutMenuBarStep.setBackgroundResource(R.color.blue_menu_step);
                step_name.setTextColor(0xFFFFFFFF);

                //Change icon selected to white
                this.ibtn_icon_step.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
            }else {
                // When the entry is not selected, the ended flag picks between the completed and
                // plain backgrounds.
                if(isEnded){ //iterated
                    layoutMenuBarStep.setBackgroundResource(R.color.green_white_900);
                }else { // not iterated
                    layoutMenuBarStep.setBackgroundResource(R.color.white);
                }
                String color = "#727272";
                step_name.setTextColor(Color.parseColor(color));

                //Change icon to black
                this.ibtn_icon_step.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
            }


        }

        @Override
        public void onClick(View view) {
            // Skips taps that arrive while the holder has no adapter position, such as after its
            // item was removed, so items is never read at -1.
            if(getAdapterPosition() == RecyclerView.NO_POSITION){
                return;
            }
            // The listener receives the adapter position and the id stored in the model.
            listener.onClickCarCareStep(this.getAdapterPosition(), items.get((getAdapterPosition())).getId());
        }

    }

}
