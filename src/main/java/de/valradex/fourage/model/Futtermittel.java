/*
 * Plain data holder for one feed: name, category and daily maximum can change, the hints cannot.
 * Nutrients live in a mutable list that the catalog loader fills and the editor changes in place.
 */
package de.valradex.fourage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Futtermittel des Katalogs: Name, Hinweise, Kategorie, die maximale Menge pro Tag in kg und
 * seine Naehrstoffe.
 */
public class Futtermittel {

    private String name;
    private final String hints;
    private String category;
    private double maximalwert;
    private final List<Naehrstoff> naehrstoffe = new ArrayList<Naehrstoff>();

    public Futtermittel(String name, String hints, String category, double maximalwert) {
        this.name = name;
        this.hints = hints;
        this.category = category;
        this.maximalwert = maximalwert;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHints() {
        return hints;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getMaximalwert() {
        return maximalwert;
    }

    public void setMaximalwert(double maximalwert) {
        this.maximalwert = maximalwert;
    }

    /**
     * Returns the field itself, so adding to or changing this list changes the feed.
     */
    public List<Naehrstoff> getNaehrstoffe() {
        return naehrstoffe;
    }

    /** Der Naehrstoff mit diesem Namen, oder null, wenn es keinen gibt. */
    public Naehrstoff getNaehrstoffByName(String name) {
        // Linear search by exact, case-sensitive name; with duplicate names, the first in list
        // order wins.
        for (Naehrstoff naehrstoff : naehrstoffe) {
            if (naehrstoff.getName().equals(name)) {
                return naehrstoff;
            }
        }
        return null;
    }
}
