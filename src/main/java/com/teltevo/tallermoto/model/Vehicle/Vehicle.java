/*
 * Read-only vehicle record. It holds the plaque, chassis and year, the colour as both a number and
 * a code, and the brand, model and style names. Fuel and transmission are nested objects, and
 * insurance details come with amounts. The class never assigns its fields, so unset numbers read
 * as 0, booleans as false and objects as null.
 */
package com.teltevo.tallermoto.model.Vehicle;

import java.io.Serializable;

/** A client's vehicle as shown on orders, invoices, proformas and reviews. */
public class Vehicle implements Serializable {
    private String plaque;
    private int year;
    private int color;
    private String code_color;
    private String brand_name;
    private String model_name;
    private String style_name;
    private String chassis;
    /**
     * Serializing a Vehicle also serializes these nested objects, which is why VehicleFuel and
     * VehicleTransmission implement Serializable as well.
     */
    private VehicleFuel vehicle_fuel;
    private VehicleTransmission vehicle_transmission;
    private String notice_number;
    private String fleet;
    private int insurance_policy_id;
    private String insurance_policy_name;
    private String insurance_contact_name;
    private String name_insure;
    private String policy;
    /**
     * Each flag and its amount are separate fields read through separate getters; the class ties
     * neither to the other.
     */
    private boolean is_deductible;
    private double deductible;
    private boolean is_demerito;
    private double demerito;

    public String getPlaque() {
        return plaque;
    }

    public int getYear() {
        return year;
    }

    public int getColor() {
        return color;
    }

    public String getCode_color() {
        return code_color;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getStyle_name() {
        return style_name;
    }

    public String getChassis() {
        return chassis;
    }

    /**
     * Returns the nested object, so callers read the name with getVehicle_fuel().getName() and get
     * null when no fuel is set.
     */
    public VehicleFuel getVehicle_fuel() {
        return vehicle_fuel;
    }

    public VehicleTransmission getVehicle_transmission() {
        return vehicle_transmission;
    }

    public String getNotice_number() {
        return notice_number;
    }

    public String getFleet() {
        return fleet;
    }

    public int getInsurance_policy_id() {
        return insurance_policy_id;
    }

    public String getInsurance_policy_name() {
        return insurance_policy_name;
    }

    public String getInsurance_contact_name() {
        return insurance_contact_name;
    }

    public String getName_insure() {
        return name_insure;
    }

    public String getPolicy() {
        return policy;
    }

    public boolean is_deductible() {
        return is_deductible;
    }

    public double getDeductible() {
        return deductible;
    }

    public boolean is_demerito() {
        return is_demerito;
    }

    public double getDemerito() {
        return demerito;
    }
}
