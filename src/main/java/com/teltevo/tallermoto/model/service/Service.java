/*
 * A service with an id, a name and its items. Only the two-argument constructor creates the item
 * list.
 */
package com.teltevo.tallermoto.model.service;

import java.io.Serializable;
import java.util.ArrayList;

/** A service with its items. */
public class Service implements Serializable {
    private int id;
    private String name;
    private ArrayList<ServiceItem> items;

    /**
     * Leaves every field at its default, so items stays null and getItems can return null.
     */
    public Service() {
    }

    /** A service holding no items yet. */
    public Service(int id, String name) {
        this.id = id;
        this.name = name;
        items = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ServiceItem> getItems() {
        return items;
    }
}
