/*
 * Keeps, as one process-wide object, what the rest of the app reads after sign-in: the workshop,
 * its settings, the permission names, the printer, the user's signature and the order being
 * edited. onCreate stores the application object in a static field so that plain classes such as
 * Config and ApiConstant can reach it through getInstance. setSession copies the parts of a
 * signed-in session, and the current order is set on its own.
 */
package com.teltevo.tallermoto.application;

import android.app.Application;

import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.company.Session;
import com.teltevo.tallermoto.model.company.Setting;
import com.teltevo.tallermoto.model.company.UserSignature;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.printer.PrinterDevice;

import java.util.ArrayList;

/** The application: holds the signed-in session and the order being worked on. */
public class GlobalContext extends Application {
    /**
     * Null until onCreate runs, so getInstance must not be called before the application is
     * created.
     */
    private static GlobalContext instance;
    private Company company;
    private Setting setting;
    private ArrayList<String> permissions = new ArrayList<>();
    private PrinterDevice printerDevice;
    private UserSignature userSignature;
    private RepairOrder current_order;

    public static GlobalContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Leaves current_order untouched, so an order set earlier survives a new session.
     */
    public void setSession(Session session) {
        company = session.getCompany();
        setting = session.getSetting();
        // A session without permissions leaves an empty list, so getPermissions never returns
        // null.
        permissions = session.getPermissions() != null ? session.getPermissions() : new ArrayList<>();
        printerDevice = session.getPrinter_device();
        userSignature = session.getUser_signature();
    }

    public Company getCompany() {
        return company;
    }

    public Setting getSetting() {
        return setting;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public PrinterDevice getPrinterDevice() {
        return printerDevice;
    }

    public UserSignature getUserSignature() {
        return userSignature;
    }

    public RepairOrder getCurrent_order() {
        return current_order;
    }

    public void setCurrent_order(RepairOrder current_order) {
        this.current_order = current_order;
    }
}
