/*
 * Serializable named group of ProformaItem entries. The items list is returned live and is null
 * when unset.
 */
package com.teltevo.tallermoto.model.proforma;

import java.io.Serializable;
import java.util.ArrayList;

/** A package of proforma items. */
public class ProformaPackage implements Serializable {
    private String name;
    private ArrayList<ProformaItem> items;

    public String getName() {
        return name;
    }

    public ArrayList<ProformaItem> getItems() {
        return items;
    }
}
