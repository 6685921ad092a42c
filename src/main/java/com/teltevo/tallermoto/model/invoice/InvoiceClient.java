/*
 * Serializable client contact block for invoices: email, identification, WhatsApp number and
 * address. All four are strings that read null when missing. The class checks no email or number
 * format.
 */
package com.teltevo.tallermoto.model.invoice;

import java.io.Serializable;

/** The client data printed on an invoice. */
public class InvoiceClient implements Serializable {
    private String email;
    private String identification;
    private String whatsapp_number;
    private String address;

    public String getEmail() {
        return email;
    }

    public String getIdentification() {
        return identification;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public String getAddress() {
        return address;
    }
}
