/*
 * Carries one terms-and-conditions block: a title, a terms title, the description text and an int
 * switch. It is Serializable, so it can be written with Java object serialization together with
 * its strings.
 */
package com.teltevo.tallermoto.model.company;

import java.io.Serializable;

/** A block of the company's terms and conditions, printed on tickets and PDFs. */
public class TermsConditions implements Serializable {
    private String title;
    private String terms_title;
    private String description;
    /**
     * An int, not a boolean. The class never checks it, so the title and description are returned
     * whatever this value is.
     */
    private int show_terms_and_conditions;

    public String getTitle() {
        return title;
    }

    public String getTerms_title() {
        return terms_title;
    }

    public String getDescription() {
        return description;
    }

    public int getShow_terms_and_conditions() {
        return show_terms_and_conditions;
    }
}
