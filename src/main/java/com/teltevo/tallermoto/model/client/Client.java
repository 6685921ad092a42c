/*
 * Read-only client record: name, contact details, identification, civil status, and whether the
 * client is exempt. The class never assigns its fields, so unset strings read as null and exempt
 * reads as false.
 */
package com.teltevo.tallermoto.model.client;

import java.io.Serializable;

/** A workshop client. */
public class Client implements Serializable {
    private String name;
    private String address;
    private String email;
    private String whatsapp_number;
    private String identification;
    private String civil_status;
    private boolean exempt;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public String getIdentification() {
        return identification;
    }

    public String getCivil_status() {
        return civil_status;
    }

    public boolean isExempt() {
        return exempt;
    }
}
