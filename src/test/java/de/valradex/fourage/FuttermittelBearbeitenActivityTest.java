/*
 * Drives the feed editor under Robolectric and checks both what it shows and what it writes. Each
 * test starts the activity on the application's catalog and simulates taps and dialog answers
 * through the helpers. It then reads futtermittel.json into a separate catalog, so the assertions
 * see the saved state rather than memory. Expected values come from the bundled asset catalog,
 * whose first feed is Heu. Each test relies on Robolectric giving it a fresh application, files
 * directory and preferences, which is why the first start in a test shows the info text.
 */
package de.valradex.fourage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.valradex.fourage.model.Futtermittel;
import de.valradex.fourage.model.FuttermittelKatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FuttermittelBearbeitenActivityTest {

    final FourageApplication app = (FourageApplication) RuntimeEnvironment.getApplication();

    static FuttermittelBearbeitenActivity starte(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs any work the activity posted.
        FuttermittelBearbeitenActivity activity =
                Robolectric.buildActivity(FuttermittelBearbeitenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Tippt auf die View, gibt den Text in den neuen Dialog ein und drueckt den Knopf. */
    static AlertDialog antworte(View view, String eingabe, int knopf) {
        view.performClick();
        // Takes the most recently shown dialog, so the click must open a new one; otherwise an
        // earlier dialog would be answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (eingabe != null) {
            ((EditText) shadowOf(dialog).getView()).setText(eingabe);
        }
        dialog.getButton(knopf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Die Zeile des i-ten Naehrstoffs: Tabelle, Zeile, darin Texte und Bearbeiten-Knopf. */
    static ViewGroup zeile(FuttermittelBearbeitenActivity activity, int i) {
        ViewGroup liste = activity.findViewById(R.id.editablefuttermittellist);
        // Each list child wraps one row. Child 0 of the row holds the texts and child 1 the edit
        // button.
        return (ViewGroup) ((ViewGroup) liste.getChildAt(i)).getChildAt(0);
    }

    static String zeilenText(FuttermittelBearbeitenActivity activity, int i) {
        ViewGroup texte = (ViewGroup) zeile(activity, i).getChildAt(0);
        String text = "";
        for (int t = 0; t < texte.getChildCount(); t++) {
            // Joins the texts without separators, so expected strings such as "Energie 7.5 MJ"
            // rely on the spaces the texts themselves carry.
            text += ((TextView) texte.getChildAt(t)).getText();
        }
        return text;
    }

    static View bearbeiten(FuttermittelBearbeitenActivity activity, int i) {
        return zeile(activity, i).getChildAt(1);
    }

    /** Das Futtermittel, wie es in der Datei des Katalogs steht. */
    Futtermittel gespeichert(String name) throws Exception {
        // A fresh catalog bypasses the app's in-memory copy. A file that cannot be parsed leaves
        // it empty, so the lookup then returns null.
        FuttermittelKatalog katalog = new FuttermittelKatalog();
        katalog.lade(new FileInputStream(app.futtermittelFile()));
        return katalog.getFuttermittelByName(name);
    }

    @Test
    public void startZeigtDasErsteFuttermittel() {
        FuttermittelBearbeitenActivity activity = starte(null);
        assertEquals("Heu", text(activity, R.id.futtermittelnameinbvview));
        TextView hints = activity.findViewById(R.id.futtermittelhint);
        assertEquals("Grundlage jeder Ration, am besten zur freien Verfügung.", hints.getText().toString());
        assertEquals("fonts/ArchitectsDaughter.ttf",
                shadowOf(hints.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Raufutter", ((Spinner) activity.findViewById(R.id.futtermittelcategoryselector)).getSelectedItem());
        assertEquals("Maximale Menge pro Tag 15.0 kg", text(activity, R.id.maximalmengeprottagbutton));
        assertEquals("Namen ändern", text(activity, R.id.futtermittelnamebearbeitenbutton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.futtermittelauskatalogentferen).getVisibility());
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.editablefuttermittellist)).getChildCount());
        assertEquals("Energie 7.5 MJ", zeilenText(activity, 0));
        // Protein is stored as the fraction 0.09 (checked in keineZahlUndAbbrechenAendernNichts)
        // and displayed times 100 without decimals, as "9 %".
        assertEquals("Rohprotein 9 %", zeilenText(activity, 1));
        assertEquals(R.drawable.hammer,
                shadowOf(((ImageButton) bearbeiten(activity, 1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void infoNurBeimErstenBesuchUndNachTippAufDenNamen() {
        FuttermittelBearbeitenActivity erste = starte(null);
        assertEquals(View.VISIBLE, erste.findViewById(R.id.futtermittelbearbeiten_info).getVisibility());
        erste.finish();
        FuttermittelBearbeitenActivity activity = starte(null);
        View info = activity.findViewById(R.id.futtermittelbearbeiten_info);
        // This is the second start in the same test: the first start set the preference flag, so
        // the info starts hidden until the name is tapped.
        assertEquals(View.INVISIBLE, info.getVisibility());
        activity.findViewById(R.id.futtermittelnameinbvview).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(FuttermittelBearbeitenActivity.class.getName() + "RanBefore", false));
    }

    @Test
    public void umbenennen() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        antworte(activity.findViewById(R.id.futtermittelnamebearbeitenbutton), "Wiesenheu", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wiesenheu", text(activity, R.id.futtermittelnameinbvview));
        assertEquals("Raufutter", gespeichert("Wiesenheu").getCategory());
        // Renaming must replace the entry in the saved file, not add a second one.
        assertNull(gespeichert("Heu"));
    }

    @Test
    public void kategorieBleibtNachUmbenennenUndNaehrstoff() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        Spinner spinner = activity.findViewById(R.id.futtermittelcategoryselector);
        // Index 1 of the spinner is Kraftfutter. The selection alone must already be saved, before
        // any other edit.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kraftfutter", gespeichert("Heu").getCategory());
        antworte(activity.findViewById(R.id.futtermittelnamebearbeitenbutton), "Wiesenheu", AlertDialog.BUTTON_POSITIVE);
        // The later rename and nutrient edit each save again and must not overwrite the chosen
        // category with the old one.
        antworte(bearbeiten(activity, 0), "8", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Kraftfutter", spinner.getSelectedItem());
        assertEquals("Kraftfutter", gespeichert("Wiesenheu").getCategory());
    }

    @Test
    public void maximalmenge() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        antworte(activity.findViewById(R.id.maximalmengeprottagbutton), "12.5", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Maximale Menge pro Tag 12.5 kg",
                text(activity, R.id.maximalmengeprottagbutton));
        assertEquals(12.5, gespeichert("Heu").getMaximalwert(), 0);
    }

    @Test
    public void naehrstoffInProzentWirdAlsAnteilGespeichertEnergieInMjWieEingegeben() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        // Percent input 12.5 is stored as 12.5 / 100 = 0.125, compared with a tolerance because
        // the division is floating point.
        AlertDialog dialog = antworte(bearbeiten(activity, 1), "12.5", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rohprotein in  %", shadowOf(dialog).getTitle().toString());
        assertEquals("Rohprotein 12.5 %", zeilenText(activity, 1));
        assertEquals(0.125, gespeichert("Heu").getNaehrstoffByName("Rohprotein").getMenge(), 1e-12);
        // Energy has no conversion: 8.25 typed is 8.25 stored, so an exact comparison holds.
        dialog = antworte(bearbeiten(activity, 0), "8.25", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Energie in  MJ", shadowOf(dialog).getTitle().toString());
        assertEquals("Energie 8.25 MJ", zeilenText(activity, 0));
        assertEquals(8.25, gespeichert("Heu").getNaehrstoffByName("Energie").getMenge(), 0);
    }

    @Test
    public void keineZahlUndAbbrechenAendernNichts() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        View maximal = activity.findViewById(R.id.maximalmengeprottagbutton);
        // Text that is not a number is ignored even on OK, and Cancel ignores a valid number.
        // Afterwards, every displayed and saved value must still be the original 15.0 kg and 0.09.
        antworte(maximal, "abc", AlertDialog.BUTTON_POSITIVE);
        antworte(maximal, "7", AlertDialog.BUTTON_NEGATIVE);
        antworte(bearbeiten(activity, 1), "abc", AlertDialog.BUTTON_POSITIVE);
        antworte(bearbeiten(activity, 1), "7", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Maximale Menge pro Tag 15.0 kg", text(activity, R.id.maximalmengeprottagbutton));
        assertEquals("Rohprotein 9 %", zeilenText(activity, 1));
        assertEquals(15.0, gespeichert("Heu").getMaximalwert(), 0);
        assertEquals(0.09, gespeichert("Heu").getNaehrstoffByName("Rohprotein").getMenge(), 0);
    }

    @Test
    public void entfernen() throws Exception {
        FuttermittelBearbeitenActivity activity = starte(null);
        View entfernen = activity.findViewById(R.id.futtermittelauskatalogentferen);
        // Cancelling the removal confirmation must neither close the screen nor touch the file;
        // confirming must do both.
        antworte(entfernen, null, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNotNull(gespeichert("Heu"));
        antworte(entfernen, null, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(gespeichert("Heu"));
    }

    @Test
    public void dasEinzigeFuttermittelKannNichtEntferntWerden() {
        // Keeps only the first entry by clearing indices 1 and 2. The test also saves, so the file
        // matches memory before the editor starts.
        app.futtermittelKatalog.futtermittel.subList(1, 3).clear();
        app.saveFuttermittel();
        View entfernen = starte(null).findViewById(R.id.futtermittelauskatalogentferen);
        assertEquals(View.INVISIBLE, entfernen.getVisibility());
        assertFalse(entfernen.isEnabled());
    }

    @Test
    public void neuesFuttermittelOeffnetDenNamensdialogEinmal() {
        Intent intent = new Intent(app, FuttermittelBearbeitenActivity.class).putExtra("NeufuttermittelAction", true);
        FuttermittelBearbeitenActivity activity = starte(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the extra set, the name dialog opens by itself, titled with the current name and
        // prefilled with it.
        assertEquals("Namen ändern: Heu", shadowOf(dialog).getTitle().toString());
        assertEquals("Heu", ((EditText) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        antworte(bearbeiten(activity, 0), "8", AlertDialog.BUTTON_POSITIVE);
        // Exactly two dialogs in total: the automatic name dialog must not reopen after a later
        // edit, whose own dialog is the second.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void datenUeberstehenVerlassenUndNeustart() throws Exception {
        Files.write(app.pferdeFile().toPath(), "[{\"name\":\"Max\"}]".getBytes(StandardCharsets.UTF_8));
        // Rerunning onCreate reads the just-written horses file into memory. Deleting the file
        // afterwards means only a write-back from memory can recreate it.
        app.onCreate();
        app.pferdeFile().delete();
        ActivityController<FuttermittelBearbeitenActivity> controller =
                Robolectric.buildActivity(FuttermittelBearbeitenActivity.class).setup();
        antworte(controller.get().findViewById(R.id.maximalmengeprottagbutton), "4", AlertDialog.BUTTON_POSITIVE);
        // Pausing the editor must write the horses text back unchanged.
        controller.pause();
        assertEquals("[{\"name\":\"Max\"}]", new String(Files.readAllBytes(app.pferdeFile().toPath()), StandardCharsets.UTF_8));

        // An empty catalog before the second onCreate simulates a restart, so 4.0 kg can only come
        // from the saved file, not from memory left over.
        app.futtermittelKatalog = new FuttermittelKatalog();
        app.onCreate();
        assertEquals("Maximale Menge pro Tag 4.0 kg",
                text(starte(null), R.id.maximalmengeprottagbutton));
    }
}
