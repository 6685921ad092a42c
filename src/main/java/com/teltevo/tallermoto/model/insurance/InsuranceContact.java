/*
 * Serializable holder of a single name. Proforma keeps one of these as its insurance contact, and
 * that reference may be null.
 */
package com.teltevo.tallermoto.model.insurance;

import java.io.Serializable;

/** An insurance carrier's contact. */
public class InsuranceContact implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
