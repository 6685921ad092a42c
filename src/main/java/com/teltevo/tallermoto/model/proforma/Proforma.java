/*
 * Serializable quotation: number and dates, flat client strings, a Vehicle, insurance policy and
 * contact, five ProformaItem lists by kind of work plus packages, four show_pack_ switches,
 * reparation states, stored totals, an observation and photos. There are no setters, and every
 * getter returns the stored reference, so list edits made through a getter change the proforma.
 */
package com.teltevo.tallermoto.model.proforma;

import com.teltevo.tallermoto.model.Photo;
import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.insurance.InsuranceContact;
import com.teltevo.tallermoto.model.insurance.InsurancePolicy;
import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;

import java.io.Serializable;
import java.util.ArrayList;

/** A quotation with its client, vehicle, insurance and items. */
public class Proforma implements Serializable {
    private int id;
    /**
     * proform_number is kept apart from id. The class does not derive one from the other.
     */
    private int proform_number;
    /**
     * Both dates are plain strings. Nothing here compares them or checks that due_date follows
     * creation_date.
     */
    private String creation_date;
    private String due_date;
    private String client_name;
    private String client_email;
    /**
     * Client data is stored as flat strings rather than a Client object as in RepairOrder. Each is
     * null when missing.
     */
    private String client_ced;
    private String client_contact;
    private String client_phone;
    private Vehicle vehicle;
    /**
     * Either insurance reference may be null. Getters pass that null through unchanged.
     */
    private InsurancePolicy insurance_policy;
    private InsuranceContact insurance_contact;
    /**
     * Each item list may be null. items_package holds ProformaPackage groups, each with its own
     * item list.
     */
    private ArrayList<ProformaItem> items_product;
    private ArrayList<ProformaItem> items_repair;
    private ArrayList<ProformaItem> items_painting;
    private ArrayList<ProformaItem> items_review;
    private ArrayList<ProformaItem> items_carwash;
    private ArrayList<ProformaPackage> items_package;
    /**
     * These booleans read false when unset. The class does not check them against whether the
     * matching item lists are empty.
     */
    private boolean show_pack_repair;
    private boolean show_pack_review;
    private boolean show_pack_carwash;
    private boolean show_pack_painting;
    private ArrayList<ServiceReparationState> service_reparation_state;
    private String symbol;
    /**
     * Totals are stored doubles. Nothing keeps total equal to subtotal minus discount plus
     * total_tax.
     */
    private double subtotal;
    private double discount;
    private double total_tax;
    private double total;
    private String observation;
    private ArrayList<Photo> photos;

    public int getId() {
        return id;
    }

    public int getProform_number() {
        return proform_number;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getClient_email() {
        return client_email;
    }

    public String getClient_ced() {
        return client_ced;
    }

    public String getClient_contact() {
        return client_contact;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public InsurancePolicy getInsurance_policy() {
        return insurance_policy;
    }

    public InsuranceContact getInsurance_contact() {
        return insurance_contact;
    }

    public ArrayList<ProformaItem> getItems_product() {
        return items_product;
    }

    public ArrayList<ProformaItem> getItems_repair() {
        return items_repair;
    }

    public ArrayList<ProformaItem> getItems_painting() {
        return items_painting;
    }

    public ArrayList<ProformaItem> getItems_review() {
        return items_review;
    }

    public ArrayList<ProformaItem> getItems_carwash() {
        return items_carwash;
    }

    public ArrayList<ProformaPackage> getItems_package() {
        return items_package;
    }

    public boolean isShow_pack_repair() {
        return show_pack_repair;
    }

    public boolean isShow_pack_review() {
        return show_pack_review;
    }

    public boolean isShow_pack_carwash() {
        return show_pack_carwash;
    }

    public boolean isShow_pack_painting() {
        return show_pack_painting;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal_tax() {
        return total_tax;
    }

    public double getTotal() {
        return total;
    }

    public String getObservation() {
        return observation;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
