/*
 * Read-only record of the signed-in workshop, reached through GlobalContext and Config. It holds
 * identity and contact details, invoice settings (legend, prefix, trade number, currency, rank
 * numbers, deadline), terms, the reception checklist and the enabled modules. The modules list has
 * no getter, so isModule is its only reader. Serializing a Company serializes its lists too.
 */
package com.teltevo.tallermoto.model.company;

import com.teltevo.tallermoto.model.Vehicle.VehicleAsset;

import java.io.Serializable;
import java.util.ArrayList;

/** The signed-in workshop: its data for headers, tickets and invoices. */
public class Company implements Serializable {
    /**
     * Read by Config.getCompanyId, just as Config.getCompanyType returns company_type.
     */
    private int id;
    private int company_type;
    private String name;
    private String ced_juridical;
    private String main_phone;
    private String second_phone;
    private String cell_phone;
    private String website;
    private String email;
    private String address;
    private String photo_url;
    private String invoice_legend;
    private String invoice_prefix;
    private String trade_number;
    private String local_currency;
    private String cai;
    /**
     * Both rank fields are long, so numbers beyond the int range fit.
     */
    private long rank_from;
    private long rank;
    private String invoice_deadline;
    private String terms;
    /**
     * May be null; isModule treats that the same as an empty list.
     */
    private ArrayList<Integer> modules;
    private ArrayList<TermsConditions> terms_conditions;
    /** The parts checked at reception, in the checklist's order. */
    private ArrayList<VehicleAsset> assets;

    public int getId() {
        return id;
    }

    public int getCompany_type() {
        return company_type;
    }

    public String getName() {
        return name;
    }

    public String getCed_juridical() {
        return ced_juridical;
    }

    public String getMain_phone() {
        return main_phone;
    }

    public String getSecond_phone() {
        return second_phone;
    }

    public String getCell_phone() {
        return cell_phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getInvoice_legend() {
        return invoice_legend;
    }

    public String getInvoice_prefix() {
        return invoice_prefix;
    }

    public String getTrade_number() {
        return trade_number;
    }

    public String getLocal_currency() {
        return local_currency;
    }

    public String getCai() {
        return cai;
    }

    public long getRank_from() {
        return rank_from;
    }

    public long getRank() {
        return rank;
    }

    public String getInvoice_deadline() {
        return invoice_deadline;
    }

    public String getTerms() {
        return terms;
    }

    public ArrayList<TermsConditions> getTerms_conditions() {
        return terms_conditions;
    }

    public ArrayList<VehicleAsset> getAssets() {
        return assets;
    }

    /** Whether the company has the given module (2 painting, 3 colour codes) enabled. */
    public boolean isModule(int module) {
        // The int is boxed to Integer, so contains compares by value; for example, modules [2, 3]
        // makes isModule(2) true and isModule(1) false, and a null list returns false for every
        // module without throwing.
        return modules != null && modules.contains(module);
    }
}
