/*
 * Serializable id and name pair that Proforma keeps as its insurance policy. When unset, the id
 * reads 0 and the name reads null.
 */
package com.teltevo.tallermoto.model.insurance;

import java.io.Serializable;

/** An insurance carrier. */
public class InsurancePolicy implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
