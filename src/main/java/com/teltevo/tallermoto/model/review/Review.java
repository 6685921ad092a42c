/*
 * Serializable vehicle review: number and creation date, a Vehicle and Client, a package name, a
 * list of ReviewService, an observation, fuel level and odometer. Two constructors give either a
 * fully empty review or one carrying only an id.
 */
package com.teltevo.tallermoto.model.review;

import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.client.Client;

import java.io.Serializable;
import java.util.ArrayList;

/** A vehicle review (inspection) with its services. */
public class Review implements Serializable {
    private int id;
    private int review_number;
    private Vehicle vehicle;
    private Client client;
    private String created_at;
    private String review_package;
    /**
     * Returned as the live list and null when absent.
     */
    private ArrayList<ReviewService> services;
    private String observation;
    /**
     * A bare int with no scale stated. kilometers is returned as stored whatever is_miles holds.
     */
    private int fuel_level;
    private boolean is_miles;
    private int kilometers;

    /**
     * Leaves every field at its default: ids 0, references null, is_miles false.
     */
    public Review() {
    }

    /**
     * Sets only id, giving a placeholder that identifies a review while vehicle, client and
     * services stay null.
     */
    public Review(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getReview_number() {
        return review_number;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Client getClient() {
        return client;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReview_package() {
        return review_package;
    }

    public ArrayList<ReviewService> getServices() {
        return services;
    }

    public String getObservation() {
        return observation;
    }

    public int getFuel_level() {
        return fuel_level;
    }

    public boolean is_miles() {
        return is_miles;
    }

    public int getKilometers() {
        return kilometers;
    }
}
