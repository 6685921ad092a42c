/*
 * Read-only record of one item of a service on an order. It holds the service and type the item
 * belongs to, its quantity and price, and the mechanics, products and reparation states attached
 * to it. Three flags mark the item as a review, a repair or an observation, and nothing here keeps
 * them exclusive of one another.
 */
package com.teltevo.tallermoto.model.service;

import com.teltevo.tallermoto.model.Mechanic;
import com.teltevo.tallermoto.model.order.ReparationState;
import com.teltevo.tallermoto.model.product.Product;

import java.io.Serializable;
import java.util.ArrayList;

/** One item of a service on an order. */
public class ServiceItem implements Serializable {
    private int service_id;
    private String service_name;
    private String name;
    private boolean is_review;
    private boolean is_repair;
    private boolean is_observation;
    private int service_type_id;
    private double quantity;
    /**
     * Unit price. Nothing in this class multiplies it by quantity.
     */
    private double price;
    /**
     * These three lists may be null, since nothing in this class creates them.
     */
    private ArrayList<Mechanic> mechanics;
    private ArrayList<Product> products;
    private ArrayList<ReparationState> reparation;

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getName() {
        return name;
    }

    /**
     * The three flag getters keep the field names as they are, not a get or is prefix, so callers
     * use is_review(), is_repair() and is_observation().
     */
    public boolean is_review() {
        return is_review;
    }

    public boolean is_repair() {
        return is_repair;
    }

    public boolean is_observation() {
        return is_observation;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<Mechanic> getMechanics() {
        return mechanics;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<ReparationState> getReparation() {
        return reparation;
    }
}
