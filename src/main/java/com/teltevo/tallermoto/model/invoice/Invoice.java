/*
 * Serializable invoice snapshot read through getters: header data, an InvoiceClient and a Vehicle,
 * seven InvoiceItem lists grouped by kind of work, painting reparation states, and totals already
 * computed. The class does no arithmetic, so subtotal, discount, tax, exoneration and total are
 * taken as stored. Its one setter replaces items_paintingAux, the only field writable from
 * outside. Every list getter hands back the live list, so edits through it change the invoice.
 */
package com.teltevo.tallermoto.model.invoice;

import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;

import java.io.Serializable;
import java.util.ArrayList;

/** An invoice (sale) with its client, vehicle, items and totals. */
public class Invoice implements Serializable {
    private int invoice_number;
    /**
     * Document type and payment type are bare int codes. This class defines no meaning for their
     * values, and both read 0 when unset.
     */
    private int electronic_billing_document_type;
    private int payment_type_id;
    /**
     * Kept as strings, not numbers, so the exact stored text comes back unchanged, including any
     * leading zeros.
     */
    private String invoice_number_hacienda;
    private String key_number_hacienda;
    /**
     * All three dates are plain strings. The class neither parses them nor checks their format, so
     * an empty or malformed date passes through as is.
     */
    private String date;
    private String end_date_payment_credit;
    private String date_exoneration;
    private String make_by;
    private String agent_name;
    private String bill_to;
    private InvoiceClient client;
    private Vehicle vehicle;
    private String exoneration_order;
    private String exoneration_registry;
    private String exoneration_type;
    private String company_name;
    /**
     * A stored double. No method here applies it to subtotal or total.
     */
    private double percentage;
    /**
     * Each items_ list, recommendations and service_reparation_state may be null when nothing was
     * filled. Unlike Chart.getValues, these getters return the stored reference without replacing
     * null.
     */
    private ArrayList<InvoiceItem> items_product;
    private ArrayList<InvoiceItem> items_repair;
    private ArrayList<InvoiceItem> items_painting;
    private ArrayList<InvoiceItem> items_review;
    private ArrayList<InvoiceItem> items_carwash;
    /**
     * The only list with a setter, so a caller can put a built or filtered list of painting items
     * here. The list is kept as given, not copied.
     */
    private ArrayList<InvoiceItem> items_paintingAux;
    private ArrayList<InvoiceItem> recommendations;
    private ArrayList<ServiceReparationState> service_reparation_state;
    private String symbol;
    /**
     * total_exonerate is not recalculated from this flag. Both are returned exactly as stored.
     */
    private boolean apply_exoneration;
    /**
     * The totals are independent doubles. Nothing keeps total equal to subtotal minus discount
     * plus tax, so any mismatch comes from the stored data.
     */
    private double total_tax;
    private double discount;
    private double total_exonerate;
    private double total;
    private double subtotal;
    private double initial_payment;
    private double current_credit_balance;
    private String observations;
    /**
     * Signatures are held as strings. The class does not load or check what they point to.
     */
    private String client_signature;
    private String employee_signature;
    private String hash_key_order;
    /**
     * No conversion happens here: getKilometers returns the stored int whatever is_miles holds, so
     * 100 stays 100 in either unit.
     */
    private boolean is_miles;
    private int kilometers;

    public int getInvoice_number() {
        return invoice_number;
    }

    public int getElectronic_billing_document_type() {
        return electronic_billing_document_type;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public String getInvoice_number_hacienda() {
        return invoice_number_hacienda;
    }

    public String getKey_number_hacienda() {
        return key_number_hacienda;
    }

    public String getDate() {
        return date;
    }

    public String getEnd_date_payment_credit() {
        return end_date_payment_credit;
    }

    public String getDate_exoneration() {
        return date_exoneration;
    }

    public String getMake_by() {
        return make_by;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getBill_to() {
        return bill_to;
    }

    public InvoiceClient getClient() {
        return client;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getExoneration_order() {
        return exoneration_order;
    }

    public String getExoneration_registry() {
        return exoneration_registry;
    }

    public String getExoneration_type() {
        return exoneration_type;
    }

    public String getCompany_name() {
        return company_name;
    }

    public double getPercentage() {
        return percentage;
    }

    public ArrayList<InvoiceItem> getItems_product() {
        return items_product;
    }

    public ArrayList<InvoiceItem> getItems_repair() {
        return items_repair;
    }

    public ArrayList<InvoiceItem> getItems_painting() {
        return items_painting;
    }

    public ArrayList<InvoiceItem> getItems_review() {
        return items_review;
    }

    public ArrayList<InvoiceItem> getItems_carwash() {
        return items_carwash;
    }

    public ArrayList<InvoiceItem> getItems_paintingAux() {
        return items_paintingAux;
    }

    /**
     * Stores the given reference. Passing null clears the list, and later edits to the list passed
     * in show through getItems_paintingAux.
     */
    public void setItems_paintingAux(ArrayList<InvoiceItem> items_paintingAux) {
        this.items_paintingAux = items_paintingAux;
    }

    public ArrayList<InvoiceItem> getRecommendations() {
        return recommendations;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isApply_exoneration() {
        return apply_exoneration;
    }

    public double getTotal_tax() {
        return total_tax;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal_exonerate() {
        return total_exonerate;
    }

    public double getTotal() {
        return total;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public double getInitial_payment() {
        return initial_payment;
    }

    public double getCurrent_credit_balance() {
        return current_credit_balance;
    }

    public String getObservations() {
        return observations;
    }

    public String getClient_signature() {
        return client_signature;
    }

    public String getEmployee_signature() {
        return employee_signature;
    }

    public String getHash_key_order() {
        return hash_key_order;
    }

    public boolean is_miles() {
        return is_miles;
    }

    public int getKilometers() {
        return kilometers;
    }
}
