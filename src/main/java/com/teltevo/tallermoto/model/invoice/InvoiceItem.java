/*
 * Serializable invoice line: quantity, code, description, two boolean flags, price, discount and
 * total, plus a tax list and reparation states. The total is stored, not computed, so it need not
 * equal quantity times price minus discount.
 */
package com.teltevo.tallermoto.model.invoice;

import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallermoto.model.tax.Tax;

import java.io.Serializable;
import java.util.ArrayList;

/** One line of an invoice. */
public class InvoiceItem implements Serializable {
    private double quantity;
    private String code;
    private String description;
    /**
     * is_external and apply_iva are plain booleans that read false when unset. No method here uses
     * them to adjust price or total.
     */
    private boolean is_external;
    private boolean apply_iva;
    private double price;
    private double discount;
    private double total;
    /**
     * Returned as the live list and null when absent. The same holds for reparation_state.
     */
    private ArrayList<Tax> tax_list;
    private ArrayList<ServiceReparationState> reparation_state;

    public double getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean is_external() {
        return is_external;
    }

    public boolean isApply_iva() {
        return apply_iva;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public ArrayList<Tax> getTax_list() {
        return tax_list;
    }

    public ArrayList<ServiceReparationState> getReparation_state() {
        return reparation_state;
    }
}
