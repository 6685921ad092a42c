/*
 * Read-only holder for one reviewed service: a service key, its title and the items checked under
 * it. No constructor or setter fills the fields, so they are set from outside this class.
 */
package com.teltevo.tallermoto.model.review;

import java.io.Serializable;
import java.util.ArrayList;

/** A service checked during a review. */
public class ReviewService implements Serializable {
    private String service;
    private String service_title;
    /**
     * May be null, since nothing in this class creates the list.
     */
    private ArrayList<ReviewServiceItem> service_item;

    public String getService() {
        return service;
    }

    public String getService_title() {
        return service_title;
    }

    public ArrayList<ReviewServiceItem> getService_item() {
        return service_item;
    }
}
