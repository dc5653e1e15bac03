/*
 * Lets screens show an info view only on their first visit, by keeping a per-key flag in the app's
 * default shared preferences. A tap on a chosen view reveals the info again.
 */
package de.valradex.fourage.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Basis der Bildschirme mit einem Info-Text: der Text steht beim ersten Besuch da, spaeter nur
 * nach einem Tipp.
 */
public class InfoTextViewActivity extends Activity {

    /**
     * Sagt, ob der Bildschirm mit diesem Schluessel schon einmal lief, und merkt sich in den
     * Einstellungen der App, dass er jetzt lief.
     */
    public boolean hasRunBefore(String key, View info) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean ranBefore = preferences.getBoolean(key, false);
        if (!ranBefore) {
            // The flag is written only when unset. The value returned is the one read before
            // writing, so the first call with a key gives false and every later call gives true.
            preferences.edit().putBoolean(key, true).apply();
        }
        return ranBefore;
    }

    /** Ein Tipp auf die View zeigt den Info-Text wieder. */
    public void registerInfoClick(View view, String key, final View info) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                info.setVisibility(View.VISIBLE);
            }
        });
    }
}
