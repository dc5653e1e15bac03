package de.valradex.fourage.model;

/**
 * Ein Naehrstoff eines Futtermittels. Die Menge ist bei "Energie" in MJ angegeben, bei allen
 * anderen Naehrstoffen als Anteil (0.125 sind 12.5 %).
 */
public class Naehrstoff {

    private final String name;
    private double menge;

    public Naehrstoff(String name, double menge) {
        this.name = name;
        this.menge = menge;
    }

    public String getName() {
        return name;
    }

    public double getMenge() {
        return menge;
    }

    public void setMenge(double menge) {
        this.menge = menge;
    }
}
