/*
 * Serializable holder of one number, the client's current credit balance. It reads 0.0 when unset.
 */
package com.teltevo.tallermoto.model.credit;

import java.io.Serializable;

/** The summary of a client's credit. */
public class CreditDetail implements Serializable {
    private double current_credit_balance;

    public double getCurrent_credit_balance() {
        return current_credit_balance;
    }
}
