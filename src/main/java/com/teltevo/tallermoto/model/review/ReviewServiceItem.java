/*
 * Carries one checked item of a review: its name, status, observation, price and the taxes that
 * may apply to it. Only price_iva has a setter, so it is the one value that can be changed after
 * the item is filled.
 */
package com.teltevo.tallermoto.model.review;

import com.teltevo.tallermoto.model.tax.Tax;

import java.io.Serializable;
import java.util.ArrayList;

/** One checked item of a review service. */
public class ReviewServiceItem implements Serializable {
    private String name;
    private int status_id;
    private String observation;
    private double price;
    private boolean apply_iva;
    private ArrayList<Tax> tax_list;
    /**
     * Price with taxes. It stays zero until it is set. Utility.CALCULATE_PRICE_IVA(tax_list,
     * price, apply_iva) produces such a value; for example, 100 with 13 % taxes gives 113.
     */
    private double price_iva;

    public String getName() {
        return name;
    }

    public int getStatus_id() {
        return status_id;
    }

    public String getObservation() {
        return observation;
    }

    public double getPrice() {
        return price;
    }

    public boolean isApply_iva() {
        return apply_iva;
    }

    public ArrayList<Tax> getTax_list() {
        return tax_list;
    }

    public double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(double price_iva) {
        this.price_iva = price_iva;
    }
}
