/*
 * Serializable quotation line: quantity, code, name, an int apply_iva, price and tax list,
 * optional nested items_products of the same type, and reparation states. price_iva and sub_total
 * have setters, so callers can compute them and store the result back on the item.
 */
package com.teltevo.tallermoto.model.proforma;

import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallermoto.model.tax.Tax;

import java.io.Serializable;
import java.util.ArrayList;

/** One item of a proforma, possibly with sub-products. */
public class ProformaItem implements Serializable {
    private double quantity;
    private String code;
    private String name;
    /**
     * Child items of the same type, so an item can form a tree of any depth. It is null when there
     * are none.
     */
    private ArrayList<ProformaItem> items_products;
    private int apply_iva;
    private double price;
    private ArrayList<Tax> tax_list;
    private double price_iva;
    private double sub_total;
    private ArrayList<ServiceReparationState> reparation_states;

    public double getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ProformaItem> getItems_products() {
        return items_products;
    }

    /**
     * The raw int kept for callers that need the stored code. isApply_iva gives the boolean view
     * of the same field.
     */
    public int getApply_iva() {
        return apply_iva;
    }

    /**
     * True only when the value is exactly 1: 1 → true, 0 → false, 2 → false.
     */
    public boolean isApply_iva() {
        return apply_iva == 1;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<Tax> getTax_list() {
        return tax_list;
    }

    public double getPrice_iva() {
        return price_iva;
    }

    /**
     * Stores the value as given without reading price or tax_list. It stays out of step with them
     * until the caller recomputes and sets it again.
     */
    public void setPrice_iva(double price_iva) {
        this.price_iva = price_iva;
    }

    public double getSub_total() {
        return sub_total;
    }

    /**
     * Same as price_iva: the value is stored as passed, with no check against quantity or price.
     */
    public void setSub_total(double sub_total) {
        this.sub_total = sub_total;
    }

    public ArrayList<ServiceReparationState> getReparation_states() {
        return reparation_states;
    }
}
