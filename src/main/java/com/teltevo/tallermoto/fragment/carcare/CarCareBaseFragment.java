/*
 * Base for each car-care step screen: the host calls saveData with the vehicle type and service
 * ids, and showErrors to mark what is missing.
 */
package com.teltevo.tallermoto.fragment.carcare;

import androidx.fragment.app.Fragment;

/** A car-care step's screen: saves its data and shows what is missing. */
public abstract class CarCareBaseFragment extends Fragment {

    public abstract void saveData(int vehicleTypeId, int serviceId);

    public abstract void showErrors();
}
