/*
 * Serializable record of one credit payment: identifiers, the client name, the amount split by
 * cash, card, transaction and check, a currency symbol and balances. All fields are read-only
 * here, and nothing is recomputed. Every amount and balance a caller sees is exactly what was
 * stored.
 */
package com.teltevo.tallermoto.model.credit;

import java.io.Serializable;

/** A credit payment on an invoice. */
public class Credit implements Serializable {
    private int id;
    private int balance_id;
    private int invoice_number;
    private String date;
    private String client_name;
    /**
     * The four amount fields are separate doubles. The class neither adds them nor checks them
     * against payment, so a caller that needs the paid total must sum them itself, e.g. 10.0 cash
     * + 5.0 card = 15.0.
     */
    private double cash_amount;
    private double card_amount;
    private double amount_transaction;
    private double amount_check;
    private String symbol;
    /**
     * last_balance, current_credit_balance and new_balance are stored independently. Nothing here
     * keeps new_balance equal to last_balance minus payment.
     */
    private double last_balance;
    private double current_credit_balance;
    private String observations;
    private String reference_number;
    private double payment;
    private double new_balance;

    public int getId() {
        return id;
    }

    public int getBalance_id() {
        return balance_id;
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public String getDate() {
        return date;
    }

    public String getClient_name() {
        return client_name;
    }

    public double getCash_amount() {
        return cash_amount;
    }

    public double getCard_amount() {
        return card_amount;
    }

    public double getAmount_transaction() {
        return amount_transaction;
    }

    public double getAmount_check() {
        return amount_check;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getLast_balance() {
        return last_balance;
    }

    public double getCurrent_credit_balance() {
        return current_credit_balance;
    }

    public String getObservations() {
        return observations;
    }

    public String getReference_number() {
        return reference_number;
    }

    public double getPayment() {
        return payment;
    }

    public double getNew_balance() {
        return new_balance;
    }
}
