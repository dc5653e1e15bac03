/*
 * Launches the app the way Android would and prints the visible screen as text, one line per view
 * or table row. The launcher activity is looked up from the manifest and started with setup. zeige
 * then walks its decor view depth-first and hands leaves, rows and spinners to zeile for
 * formatting.
 */
package de.valradex.fourage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Startet die App unter Robolectric wie Android: ueber die Application-Klasse und die
 * Launcher-Activity des Manifests, ohne etwas beizugeben, und druckt, was der Bildschirm zeigt.
 * Aufruf: mvn -q test -Dtest=Start (nicht Teil der Tests).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    // Beim ersten Start protokolliert die App die noch fehlende Katalogdatei: hier bleibt das still.
    static final Logger LOG = Logger.getLogger(FuttermittelBearbeitenActivity.class.getName());

    @Test
    public void start() throws Exception {
        // The static field keeps this logger strongly referenced; java.util.logging holds loggers
        // weakly, so a level set on a discarded instance could be lost.
        LOG.setLevel(Level.OFF);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        zeige(activity.getWindow().getDecorView());
    }

    static void zeige(View view) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Spinners are ViewGroups too, but each prints as one line with its selected item, and a
        // TableRow prints as one joined line.
        if (view instanceof ViewGroup && !(view instanceof TableRow || view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                zeige(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println(zeile(view));
        }
    }

    static String zeile(View view) {
        if (view instanceof Spinner) {
            return "Kategorie: " + ((Spinner) view).getSelectedItem();
        } else if (view instanceof Button) {
            return "[" + ((Button) view).getText() + "]";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ImageButton) {
            return " [hammer]";
        }
        String zeile = "";
        // Any other group concatenates its children, so a text group plus an image button becomes
        // the joined texts followed by " [hammer]". Views of any other kind yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            zeile += zeile(((ViewGroup) view).getChildAt(i));
        }
        return zeile;
    }
}
