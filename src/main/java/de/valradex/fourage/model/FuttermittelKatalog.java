/*
 * Holds the feed list and category list and converts them to and from one JSON object with the
 * keys "categories" and "futtermittel". lade parses a whole stream and swaps in the results only
 * after everything has parsed. speichere writes the same shape, so a saved file loads back, with
 * each feed's nutrients as an object mapping name to amount.
 */
package de.valradex.fourage.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Der Futtermittelkatalog: alle Futtermittel und die Liste der Kategorien. Er wird als JSON
 * gelesen und geschrieben, im selben Format wie der mitgelieferte Katalog in den Assets.
 */
public class FuttermittelKatalog {

    /**
     * Reassigned by lade, so a caller still holding the old list reference keeps seeing the old
     * contents after a reload.
     */
    public List<Futtermittel> futtermittel = new ArrayList<Futtermittel>();
    public List<String> categories = new ArrayList<String>();

    /**
     * Ersetzt den Inhalt des Katalogs durch den gelesenen. Ein unlesbarer Katalog wird nur
     * protokolliert, der Inhalt bleibt dann wie er war.
     */
    public void lade(InputStream in) {
        // Closes the caller's stream in every case, including when reading or parsing fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream inhalt = new ByteArrayOutputStream();
            byte[] puffer = new byte[4096];
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0.
            for (int n; (n = stream.read(puffer)) > 0;) {
                inhalt.write(puffer, 0, n);
            }
            JSONObject katalog = new JSONObject(inhalt.toString("UTF-8"));

            List<String> neueCategories = new ArrayList<String>();
            JSONArray categoriesJson = katalog.getJSONArray("categories");
            for (int i = 0; i < categoriesJson.length(); i++) {
                neueCategories.add(categoriesJson.getString(i));
            }

            List<Futtermittel> neueFuttermittel = new ArrayList<Futtermittel>();
            JSONArray futtermittelJson = katalog.getJSONArray("futtermittel");
            // Any missing key or wrongly typed value throws JSONException, which discards the
            // whole load, not just this feed.
            for (int i = 0; i < futtermittelJson.length(); i++) {
                JSONObject f = futtermittelJson.getJSONObject(i);
                Futtermittel fm = new Futtermittel(f.getString("name"), f.getString("hints"),
                        f.getString("category"), f.getDouble("maximalwert"));
                JSONObject naehrstoffe = f.getJSONObject("naehrstoffe");
                for (Iterator<String> namen = naehrstoffe.keys(); namen.hasNext();) {
                    String name = namen.next();
                    fm.getNaehrstoffe().add(new Naehrstoff(name, naehrstoffe.getDouble(name)));
                }
                neueFuttermittel.add(fm);
            }
            // Both lists are assigned only here, after everything has parsed, so a failed load
            // never mixes categories and feeds from different files.
            categories = neueCategories;
            futtermittel = neueFuttermittel;
        } catch (IOException | JSONException ex) {
            Logger.getLogger(FuttermittelKatalog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** Schreibt den Katalog in die Datei, in der Form, die lade liest. */
    public void speichere(File datei) throws IOException, JSONException {
        // Nutrients are keyed by name, so two nutrients with the same name keep only the last
        // amount.
        JSONArray futtermittelJson = new JSONArray();
        for (Futtermittel fm : futtermittel) {
            JSONObject naehrstoffe = new JSONObject();
            for (Naehrstoff ns : fm.getNaehrstoffe()) {
                naehrstoffe.put(ns.getName(), ns.getMenge());
            }
            futtermittelJson.put(new JSONObject().put("name", fm.getName())
                    .put("hints", fm.getHints())
                    .put("category", fm.getCategory())
                    .put("maximalwert", fm.getMaximalwert())
                    .put("naehrstoffe", naehrstoffe));
        }
        // erst das ganze JSON bauen, dann die Datei ueberschreiben
        String json = new JSONObject().put("categories", new JSONArray(categories))
                .put("futtermittel", futtermittelJson).toString(2);
        // Opening the stream truncates the file. Because json is already complete at this point, a
        // JSONException thrown above leaves the previous file intact; for example, org.json
        // rejects a NaN maximum.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(datei), "UTF-8")) {
            writer.write(json);
        }
    }

    /** Das Futtermittel mit diesem Namen, oder null, wenn es keines gibt. */
    public Futtermittel getFuttermittelByName(String name) {
        // Returns the first exact name match, or null.
        for (Futtermittel fm : futtermittel) {
            if (fm.getName().equals(name)) {
                return fm;
            }
        }
        return null;
    }
}
