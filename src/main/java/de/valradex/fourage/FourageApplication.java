/*
 * Holds the app-wide state that screens share: the feed catalog, the feed currently being edited,
 * and the horses as raw JSON text. At start, the catalog comes from futtermittel.json in the app's
 * files directory. When that file does not exist yet, it comes from the bundled asset of the same
 * name, and the first feed is then selected. saveFuttermittel and savePferde write the two files
 * back.
 */
package de.valradex.fourage;

import android.app.Application;

import de.valradex.fourage.model.Futtermittel;
import de.valradex.fourage.model.FuttermittelKatalog;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FourageApplication extends Application {

    public FuttermittelKatalog futtermittelKatalog = new FuttermittelKatalog();
    public Futtermittel currentlySelectedFuttermittel;
    // Die Pferde liest dieser Bildschirm nicht: sie bleiben der Text ihrer Datei und werden so
    // zurueckgeschrieben, wie sie beim Start geladen wurden.
    String pferde = "[]";

    @Override
    public void onCreate() {
        super.onCreate();
        ladeFuttermittelKatalog();
        // sonst waehlt nichts ein Futtermittel aus: das erste wird bearbeitet
        currentlySelectedFuttermittel = futtermittelKatalog.futtermittel.get(0);
        try {
            // A missing file leaves the default "[]", so savePferde then writes an empty array.
            pferde = new String(Files.readAllBytes(pferdeFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // noch keine Pferde gespeichert
        }
    }

    public File futtermittelFile() {
        return new File(getFilesDir(), "futtermittel.json");
    }

    File pferdeFile() {
        return new File(getFilesDir(), "pferde.json");
    }

    /** Laedt den gespeicherten Katalog, sonst den mitgelieferten aus den Assets. */
    public void ladeFuttermittelKatalog() {
        try {
            // Only FileNotFoundException from opening the file reaches this catch. Read or parse
            // errors are caught and logged inside lade, which then keeps the previous contents and
            // does not fall back to the asset.
            futtermittelKatalog.lade(new FileInputStream(futtermittelFile()));
        } catch (FileNotFoundException ex) {
            try {
                futtermittelKatalog.lade(getAssets().open("futtermittel.json"));
            } catch (IOException ex2) {
                Logger.getLogger(FourageApplication.class.getName()).log(Level.SEVERE, null, ex2);
            }
        }
    }

    public void saveFuttermittel() {
        try {
            futtermittelKatalog.speichere(futtermittelFile());
        } catch (IOException | JSONException ex) {
            Logger.getLogger(FourageApplication.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void savePferde() {
        try {
            Files.write(pferdeFile().toPath(), pferde.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Logger.getLogger(FourageApplication.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
