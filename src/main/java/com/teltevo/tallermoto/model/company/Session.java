/*
 * Holds the sign-in result as plain fields that have only getters. Nothing in the class assigns
 * them, so each one stays null until it is filled from outside. Callers reach the company, its
 * settings, the permission strings, the printer and the signature through this one object.
 */
package com.teltevo.tallermoto.model.company;

import com.teltevo.tallermoto.model.printer.PrinterDevice;

import java.util.ArrayList;

/** What the server returns at sign-in: the company, its settings and the user's permissions, printer and signature. */
public class Session {
    private Company company;
    private Setting setting;
    /**
     * getPermissions returns this list itself, not a copy, so adding or removing strings through
     * it changes the session. It is null when no permissions were filled.
     */
    private ArrayList<String> permissions;
    private PrinterDevice printer_device;
    /**
     * Unlike most models here, this class does not implement Serializable, so Java object
     * serialization of a Session throws NotSerializableException.
     */
    private UserSignature user_signature;

    public Company getCompany() {
        return company;
    }

    public Setting getSetting() {
        return setting;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public PrinterDevice getPrinter_device() {
        return printer_device;
    }

    public UserSignature getUser_signature() {
        return user_signature;
    }
}
