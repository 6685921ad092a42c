/*
 * Builds a fixed list of car-care steps from the parallel arrays STEP_IDS and STEP_NAMES, and
 * marks each one ended by comparing its id with the current order's current_step. One list object
 * backs both the vertical step adapter and the horizontal menu-bar adapter, so any change to a
 * CarCareStep reaches both lists after refreshSteps. Clicks in either list return through
 * onClickCarCareStep to selectStep, which sets the selected flag and swaps the fragment in
 * R.id.container. The signature screen reports back through updateStepStatus, and the selected id
 * survives recreation under the "step" key.
 */
package com.teltevo.tallermoto.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.adapter.carCare.CarCareStepAdapter;
import com.teltevo.tallermoto.adapter.carCare.CarCareStepMenuBarAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.CarCare.OnCarCareStep;
import com.teltevo.tallermoto.callback.OnStepStatusChange;
import com.teltevo.tallermoto.fragment.carcare.ClientSignatureFragment;
import com.teltevo.tallermoto.model.order.CarCareStep;
import com.teltevo.tallermoto.model.order.RepairOrder;

import java.util.ArrayList;

/**
 * The car-care steps of the current order, in a step bar and a menu bar, opened at the "step"
 * extra. Steps come in id order; those with an id below the order's current_step are ended.
 */
public class CarCareActivity extends AppCompatActivity implements OnCarCareStep, OnStepStatusChange {
    /**
     * Must equal the id in STEP_IDS whose name is client_signature; both sit at index 6.
     */
    private static final int SIGNATURE_STEP = 6;
    /**
     * STEP_IDS and STEP_NAMES are read by the same index, so they must keep the same length and
     * order. Ids jump from 6 to 9, so an id is not a position: index 7 holds id 9,
     * step_screwdriver.
     */
    private static final int[] STEP_IDS = {0, 1, 2, 3, 4, 5, 6, 9, 10, 11};
    private static final int[] STEP_NAMES = {R.string.step_order_history, R.string.title_activity_car_repair,
            R.string.details_motorcycle, R.string.step_check_list, R.string.step_photos, R.string.step_notes,
            R.string.client_signature, R.string.step_screwdriver, R.string.step_paint, R.string.prompt_client};

    /**
     * Shared by both adapters; neither copies it, so changing a step's flags here shows in both
     * lists once they are notified.
     */
    private final ArrayList<CarCareStep> steps = new ArrayList<>();
    private CarCareStepAdapter stepAdapter;
    private CarCareStepMenuBarAdapter menuBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_care);
        // A current order must already be in GlobalContext; it is dereferenced in the loop with no
        // null check.
        RepairOrder order = GlobalContext.getInstance().getCurrent_order();
        // With current_step 5, ids 0 to 4 start as ended and ids 5, 6, 9, 10 and 11 do not.
        for (int i = 0; i < STEP_IDS.length; i++)
            steps.add(new CarCareStep(STEP_IDS[i], getString(STEP_NAMES[i]), STEP_IDS[i] < order.getCurrent_step()));

        // Both adapters get the same list and this activity twice, so either list can report a
        // click here.
        stepAdapter = new CarCareStepAdapter(steps, this, this);
        RecyclerView rv_steps = findViewById(R.id.rv_steps);
        rv_steps.setLayoutManager(new LinearLayoutManager(this));
        rv_steps.setAdapter(stepAdapter);
        menuBarAdapter = new CarCareStepMenuBarAdapter(steps, this, this);
        RecyclerView rv_menu_bar = findViewById(R.id.rv_menu_bar);
        rv_menu_bar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_menu_bar.setAdapter(menuBarAdapter);

        // After a rotation the step that was selected comes back, with the screen the system restored.
        selectStep(savedInstanceState != null ? savedInstanceState.getInt("step")
                : getIntent().getIntExtra("step", STEP_IDS[0]));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a selected step is written. If no id matched, "step" is missing and getInt falls
        // back to 0, which restores the first step.
        for (CarCareStep carCareStep : steps)
            if (carCareStep.isSelected()) outState.putInt("step", carCareStep.getId());
    }

    @Override
    public void onClickCarCareStep(int adapterPosition, int stepId) {
        // The adapter position is ignored; selection goes by step id, so both lists select the
        // same step.
        selectStep(stepId);
    }

    @Override
    public void updateStepStatus(int step, boolean done) {
        // Matches by id, so an unknown id changes nothing, but both lists are still refreshed.
        for (CarCareStep carCareStep : steps)
            if (carCareStep.getId() == step) carCareStep.setEnded(done);
        refreshSteps();
    }

    /** Marks the step selected in both lists and shows its screen: the signature for step 6, else none. */
    private void selectStep(int stepId) {
        // Exactly one step ends up selected when stepId is in STEP_IDS, and none otherwise.
        for (CarCareStep carCareStep : steps) carCareStep.setSelected(carCareStep.getId() == stepId);
        refreshSteps();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        // When the signature screen is already in the container, whether restored by the system or
        // clicked again, it is kept and only given this activity as its listener again, not
        // replaced by a new one.
        if (shown instanceof ClientSignatureFragment && stepId == SIGNATURE_STEP) {
            ((ClientSignatureFragment) shown).setOnStepStatusChange(this);
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (stepId == SIGNATURE_STEP) {
            ClientSignatureFragment fragment = new ClientSignatureFragment();
            fragment.setOnStepStatusChange(this);
            ft.replace(R.id.container, fragment);
        } else if (shown != null) {
            ft.remove(shown);
        }
        ft.commit();
    }

    private void refreshSteps() {
        // Both lists show the same steps, so both must be told about every change.
        stepAdapter.notifyDataSetChanged();
        menuBarAdapter.notifyDataSetChanged();
    }
}
