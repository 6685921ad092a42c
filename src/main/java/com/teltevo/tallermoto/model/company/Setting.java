/*
 * Holds the company settings as fields that nothing in the class writes. An unfilled instance
 * reports country 0, null labels, false for electronic billing, 0 for every display switch and 0.0
 * for tax.
 */
package com.teltevo.tallermoto.model.company;

/** The company's settings: country, labels and what invoices and proformas show. */
public class Setting {
    private int country_id;
    private String lbl_ced_juridical;
    private String lbl_invoice_number;
    private boolean is_electronic_billing;
    /**
     * These display switches are ints, not booleans, and no method here maps them to true or
     * false. Each caller decides which numbers mean show.
     */
    private int print_electronic_billing_data_on_invoice;
    private int show_made_by;
    private int show_seller;
    private int show_terms_and_conditions;
    private int show_taxes_on_proform;
    private int show_taxes_on_invoice;
    /**
     * A bare double with no unit stated in the class. Whether it is read as a whole percentage or
     * as a fraction is left to the code that uses it.
     */
    private double tax;

    public int getCountry_id() {
        return country_id;
    }

    public String getLbl_ced_juridical() {
        return lbl_ced_juridical;
    }

    public String getLbl_invoice_number() {
        return lbl_invoice_number;
    }

    public boolean is_electronic_billing() {
        return is_electronic_billing;
    }

    public int getPrint_electronic_billing_data_on_invoice() {
        return print_electronic_billing_data_on_invoice;
    }

    public int getShow_made_by() {
        return show_made_by;
    }

    public int getShow_seller() {
        return show_seller;
    }

    public int getShow_terms_and_conditions() {
        return show_terms_and_conditions;
    }

    public int getShow_taxes_on_proform() {
        return show_taxes_on_proform;
    }

    public int getShow_taxes_on_invoice() {
        return show_taxes_on_invoice;
    }

    public double getTax() {
        return tax;
    }
}
