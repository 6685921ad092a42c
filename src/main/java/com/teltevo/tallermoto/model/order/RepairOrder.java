/*
 * Serializable repair order as loaded and partly edited on the device: ids and step counters,
 * client and vehicle data, fuel and odometer, assets, photos, a signature photo with a temporary
 * replacement, and painting reparation states. Setters exist only for damages, status_id,
 * current_step, temp_client_signature_photo and the two sub_total fields. Those are the values
 * changed locally; the rest keeps what was loaded.
 */
package com.teltevo.tallermoto.model.order;

import com.teltevo.tallermoto.model.Photo;
import com.teltevo.tallermoto.model.Vehicle.Vehicle;
import com.teltevo.tallermoto.model.Vehicle.VehicleAsset;
import com.teltevo.tallermoto.model.client.Client;
import com.teltevo.tallermoto.model.straighteningPainting.ServiceReparationState;

import java.io.Serializable;
import java.util.ArrayList;

/** A workshop repair order with its client, vehicle, photos and painting states. */
public class RepairOrder implements Serializable {
    private int id;
    private int order_number;
    /**
     * A settable free-text description. It is the only text field of the order besides the
     * temporary signature that callers can replace.
     */
    private String damages;
    private int total_orders;
    /**
     * status_id can be changed through setStatus_id, while step_id has no setter and keeps its
     * loaded value.
     */
    private int status_id;
    private int step_id;
    private boolean is_carwash;
    private int from_review_order_id;
    private int authorized_review_id;
    /**
     * Kept apart from step_id and given its own setter, so moving through steps changes
     * current_step while step_id stays as stored.
     */
    private int current_step;
    private int client_id;
    private int sale_id;
    /**
     * client_signature_photo has no setter. A newly captured signature goes into
     * temp_client_signature_photo, so the stored one stays untouched until the order is reloaded.
     */
    private String client_signature_photo;
    private String temp_client_signature_photo;
    /**
     * The Client object and the flat client_name and client_phone strings are kept separately.
     * Nothing here keeps them in step.
     */
    private Client client;
    private String create_by_name;
    private String client_name;
    private String client_phone;
    private String brand;
    private Vehicle vehicle;
    private String created_at;
    /**
     * A bare int with no scale defined in this class.
     */
    private int fuel;
    /**
     * Returned as stored whatever is_miles holds; no conversion between units happens here.
     */
    private int kilometers;
    private boolean is_miles;
    private boolean is_assets_enable;
    /**
     * assets and photos are returned as live lists and are null when absent. is_assets_enable is
     * not checked against assets.
     */
    private ArrayList<VehicleAsset> assets;
    private ArrayList<Photo> photos;
    private String message;
    private String hash_key;
    private String straightening_painting_url;
    private double discount;
    private String symbol;
    /**
     * Returned by reference, so changes to a state object through the getter affect this order.
     */
    private ArrayList<ServiceReparationState> service_reparation_state;
    private double sub_total_e;
    private double sub_total_g;

    public int getId() {
        return id;
    }

    public int getOrder_number() {
        return order_number;
    }

    public String getDamages() {
        return damages;
    }

    public void setDamages(String damages) {
        this.damages = damages;
    }

    public int getTotal_orders() {
        return total_orders;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getStep_id() {
        return step_id;
    }

    public boolean is_carwash() {
        return is_carwash;
    }

    public int getFrom_review_order_id() {
        return from_review_order_id;
    }

    public int getAuthorized_review_id() {
        return authorized_review_id;
    }

    public int getCurrent_step() {
        return current_step;
    }

    public void setCurrent_step(int current_step) {
        this.current_step = current_step;
    }

    public int getClient_id() {
        return client_id;
    }

    public int getSale_id() {
        return sale_id;
    }

    public String getClient_signature_photo() {
        return client_signature_photo;
    }

    public String getTemp_client_signature_photo() {
        return temp_client_signature_photo;
    }

    public void setTemp_client_signature_photo(String temp_client_signature_photo) {
        this.temp_client_signature_photo = temp_client_signature_photo;
    }

    public Client getClient() {
        return client;
    }

    public String getCreate_by_name() {
        return create_by_name;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public String getBrand() {
        return brand;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getFuel() {
        return fuel;
    }

    public int getKilometers() {
        return kilometers;
    }

    public boolean is_miles() {
        return is_miles;
    }

    public boolean is_assets_enable() {
        return is_assets_enable;
    }

    public ArrayList<VehicleAsset> getAssets() {
        return assets;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public String getMessage() {
        return message;
    }

    public String getHash_key() {
        return hash_key;
    }

    public String getStraightening_painting_url() {
        return straightening_painting_url;
    }

    public double getDiscount() {
        return discount;
    }

    public String getSymbol() {
        return symbol;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public void setSub_total_e(double sub_total_e) {
        this.sub_total_e = sub_total_e;
    }

    public void setSub_total_g(double sub_total_g) {
        this.sub_total_g = sub_total_g;
    }
}
