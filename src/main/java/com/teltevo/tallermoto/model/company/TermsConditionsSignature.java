/*
 * Groups the texts a signature area can use: a data-protection text, a personalized signature text
 * and a default signature text. Each of the first two is paired with an int switch that the class
 * does not interpret. Choosing between the personalized text and the default one is left to the
 * caller.
 */
package com.teltevo.tallermoto.model.company;

import java.io.Serializable;

/** The company's signature and data-protection texts. */
public class TermsConditionsSignature implements Serializable {
    private int show_personal_data_protection;
    private String personal_data_protection_text;
    /**
     * Reads 0 when unset. Nothing here falls back to default_signature_text when this is 0 or
     * personalized_signature_text is null; callers do that choice.
     */
    private int show_personalized_signature;
    private String personalized_signature_text;
    private String default_signature_text;

    public int getShow_personal_data_protection() {
        return show_personal_data_protection;
    }

    public String getPersonal_data_protection_text() {
        return personal_data_protection_text;
    }

    public int getShow_personalized_signature() {
        return show_personalized_signature;
    }

    public String getPersonalized_signature_text() {
        return personalized_signature_text;
    }

    public String getDefault_signature_text() {
        return default_signature_text;
    }
}
