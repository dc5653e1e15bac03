/*
 * Android screen for editing the one Futtermittel stored in the application's
 * currentlySelectedFuttermittel, backed by the shared futtermittelKatalog held by
 * FourageApplication. update() builds the whole screen: a row per Naehrstoff, the name, the hints,
 * a category spinner, a maximum-amount button and a remove button, each wired to a dialog or
 * listener. Each edit is written twice: to the catalog entry found through getFuttermittelByName
 * with the current name, and to the local futtermittel object. Every edit path then calls
 * saveFuttermittel. Removal also finishes the activity, and onPause saves horses and feeds again
 * whenever the screen is left.
 */
package de.valradex.fourage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.valradex.fourage.gui.FuttermittelCategoryListAdapter;
import de.valradex.fourage.gui.InfoTextViewActivity;
import de.valradex.fourage.model.Futtermittel;
import de.valradex.fourage.model.Naehrstoff;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The first-run info panel is handled through hasRunBefore and registerInfoClick, both inherited
 * from InfoTextViewActivity.
 */
public class FuttermittelBearbeitenActivity extends InfoTextViewActivity {

    /**
     * Stays null until onCreate casts the application object, so no other method may run before
     * onCreate.
     */
    FourageApplication fourage = null;
    /**
     * Only the name of this object links it to the catalog, so every catalog lookup below must use
     * the name it held before an edit.
     */
    Futtermittel futtermittel;
    NoFilter noFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the window pan rather than resize when the soft keyboard opens.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        fourage = (FourageApplication) getApplication();
        try {
            // If the feed file is missing, the exception is only logged and the catalog keeps
            // whatever it already held.
            fourage.futtermittelKatalog.lade(new FileInputStream(fourage.futtermittelFile()));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FuttermittelBearbeitenActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Taken after the catalog load, so the rest of onCreate works on the selection the
        // application holds at this point.
        futtermittel = fourage.currentlySelectedFuttermittel;
        setContentView(R.layout.futtermittelbearbeiten);
        View infoViewLayout = findViewById(R.id.futtermittelbearbeiten_info);
        // set first time info invisible
        if (hasRunBefore(this.getClass().getName() + "RanBefore", infoViewLayout)) {
            infoViewLayout.setVisibility(View.INVISIBLE);
        }
        // The name view is registered as the click target for the info panel, under the same key
        // as the check above.
        registerInfoClick(findViewById(R.id.futtermittelnameinbvview), this.getClass().getName() + "RanBefore", infoViewLayout);

        // update() builds every view of the screen, so onCreate needs no other setup.
        update();
    }

    @Override
    protected void onPause() {
        // Saving on every pause means edits persist even if the process is killed while the screen
        // is in the background.
        super.onPause();
        ((FourageApplication) this.getApplication()).savePferde();
        ((FourageApplication) this.getApplication()).saveFuttermittel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the catalog from the file each time the screen comes back to the foreground.
        try {
            fourage.futtermittelKatalog.lade(new FileInputStream(fourage.futtermittelFile()));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FuttermittelBearbeitenActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void update() {
        final LinearLayout futtermittelListView = findViewById(R.id.editablefuttermittellist);
        // Clearing first keeps repeated update() calls from stacking duplicate nutrient rows.
        futtermittelListView.removeAllViews();
        fourage.ladeFuttermittelKatalog();

        // One row per nutrient, in the order getNaehrstoffe returns them; the list layout is
        // passed both as convertview and as parent.
        for (Naehrstoff ns : futtermittel.getNaehrstoffe()) {
            futtermittelListView.addView(getView(ns, futtermittelListView, futtermittelListView));
        }

        futtermittelListView.requestLayout();

        TextView futtermittelname = findViewById(R.id.futtermittelnameinbvview);
        futtermittelname.setText(futtermittel.getName());

        {
            TextView futtermittelHints = findViewById(R.id.futtermittelhint);
            futtermittelHints.setText(futtermittel.getHints());
            // The typeface is read from the app's assets on each update() call.
            Typeface font = Typeface.createFromAsset(futtermittelHints.getContext().getAssets(), "fonts/ArchitectsDaughter.ttf");
            futtermittelHints.setTypeface(font, Typeface.NORMAL);
        }

        // jetzt gibt es in unserem FuttermittelKatatog eine Liste mit Kategoren
        // diese wird zu einem DropdownBox verwandelt

        final Spinner categorySpinner = findViewById(R.id.futtermittelcategoryselector);

        // The spinner lists the catalog's category strings in their stored order.
        FuttermittelCategoryListAdapter categoryListAdapter =
                new FuttermittelCategoryListAdapter(
                this, R.layout.spinnertextview, this, fourage.futtermittelKatalog.categories);

        categorySpinner.setAdapter(categoryListAdapter);
        // The position is the index of this feed's category in the catalog's category list.
        categorySpinner.setSelection(fourage.futtermittelKatalog.categories.indexOf(futtermittel.getCategory()));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> av, View view, int i, long l) {
                String category = categorySpinner.getSelectedItem().toString();
                if (category != null) {
                    try {
                        // If the lookup yields null, the NullPointerException is swallowed before
                        // either object or the file changes, so the selection has no effect.
                        fourage.futtermittelKatalog.getFuttermittelByName(futtermittel.getName()).setCategory(category);
                        // The shown object gets it too, so the next update() selects it again.
                        futtermittel.setCategory(category);
                        fourage.saveFuttermittel();
                    } catch (NullPointerException npe) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }
        });


        final Button futtermittelnameIB = findViewById(R.id.futtermittelnamebearbeitenbutton);
        // Kept in a variable so the rename dialog can also be opened from code at the end of
        // update().
        final View.OnClickListener myclicklisterner = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        futtermittelnameIB.getContext());

                alert.setTitle(getResources().getString(
                        R.string.futtermittelnamebearbeiten) + ": "
                        + futtermittel.getName());

                // Set an EditText view to get user input
                final EditText input = new EditText(futtermittelnameIB
                        .getContext());
                // The input is prefilled with the current name so small edits need no retyping.
                input.setText("" + futtermittel.getName());
                alert.setView(input);

                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                        // hier passiert die action
                        Editable editable = input.getText();

                        // The catalog entry must be found under the old name before the local
                        // object is renamed; swapping these two lines would search for the new
                        // name.
                        fourage.futtermittelKatalog.getFuttermittelByName(futtermittel.getName()).setName(editable.toString());
                        futtermittel.setName(editable.toString());
                        hideKeyBoard(input.getWindowToken());
                        ((FourageApplication) getApplication()).saveFuttermittel();
                        // Rebuilding the screen shows the new name in the title view.
                        update();
                    }
                });

                alert.show();


            }
        };


        futtermittelnameIB.setOnClickListener(myclicklisterner);


        // futtermittelentfernen

        final Button futtermittelentfernenIB = findViewById(R.id.futtermittelauskatalogentferen);

        // With only one feed in the catalog, the remove button is disabled and hidden, so the last
        // entry cannot be removed from this screen.
        if (fourage.futtermittelKatalog.futtermittel.size() == 1) { // das einzige
            // Futtermittel kann nicht entfernt werden
            futtermittelentfernenIB.setEnabled(false);
            futtermittelentfernenIB.setVisibility(View.INVISIBLE);

        }

        futtermittelentfernenIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        futtermittelentfernenIB.getContext());

                alert.setTitle(getResources().getString(
                        R.string.futtermittelentfernen) + ": "
                        + futtermittel.getName() + "?");

                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                        // hier passiert die action
                        futtermittel = fourage.futtermittelKatalog.getFuttermittelByName(futtermittel.getName());
                        fourage.futtermittelKatalog.futtermittel.remove(futtermittel);

                        ((FourageApplication) getApplication()).saveFuttermittel();
                        // The screen closes because its feed no longer exists in the catalog;
                        // onPause then saves once more.
                        finish();
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // hier passiert nichts
                    }
                });

                alert.show();


            }
        });

        final Button maximalIB = findViewById(R.id.maximalmengeprottagbutton);

        // The label appends the raw double, e.g. a Maximalwert of 2.5 gives the string resource
        // followed by " 2.5 kg".
        maximalIB.setText(getResources().getString(
                R.string.maximalemengeprotag)
                + " "
                + futtermittel.getMaximalwert()
                + " kg");

        maximalIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        maximalIB.getContext());

                alert.setTitle(getResources().getString(
                        R.string.maximalemengeprotag) + ": "
                        + futtermittel.getName() + " in kg");

                // Set an EditText view to get user input
                final EditText input = new EditText(maximalIB.getContext());
                input.setText("" + futtermittel.getMaximalwert());
                // The decimal keypad limits the characters typed, but an empty field still reaches
                // parseDouble below.
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert.setView(input);

                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                        // hier passiert die action
                        String value = input.getText().toString();

                        double doublevalue;
                        try {
                            // Empty text or a comma decimal such as "1,5" throws
                            // NumberFormatException, which is caught so nothing changes and only
                            // the keyboard is hidden.
                            doublevalue = Double.parseDouble(value);
                        } catch (NumberFormatException nfe) {
                            // ungueltige Eingabe: nichts aendern
                            hideKeyBoard(input.getWindowToken());
                            return;
                        }
                        // Same order as renaming: catalog entry by name first, then the local
                        // copy, then save.
                        fourage.futtermittelKatalog.getFuttermittelByName(futtermittel.getName()).setMaximalwert(
                                doublevalue);
                        futtermittel.setMaximalwert(doublevalue);
                        hideKeyBoard(input.getWindowToken());
                        ((FourageApplication) getApplication()).saveFuttermittel();
                        // The screen is rebuilt so the button shows the new value.
                        update();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        hideKeyBoard(input.getWindowToken());
                    }
                });



                alert.show();
            }
        });

        // A launch carrying the extra "NeufuttermittelAction" opens the rename dialog at once; the
        // flag stops it reopening on the later update() calls that every edit triggers.
        if (getIntent().getExtras() != null
                && !nameChangerDialogWasThere
                && getIntent().getExtras().containsKey("NeufuttermittelAction")) {
            nameChangerDialogWasThere = true;
            myclicklisterner.onClick(futtermittelnameIB);
        }
    }
    /**
     * Per-instance flag, set once the automatic rename dialog has been shown.
     */
    boolean nameChangerDialogWasThere = false;

    /**
     * Called from the dialog buttons with the EditText's window token so the soft keyboard closes
     * after input.
     */
    public void hideKeyBoard(IBinder ibinder) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(ibinder, 0);
    }

    /**
     * Builds one nutrient row: name, formatted amount, unit and an edit button; only the parent's
     * context is taken from the arguments.
     */
    public View getView(final Naehrstoff naehrstoff, View convertview,
            ViewGroup parent) {

        Context context = parent.getContext();

        TextView tv = new TextView(context);
        tv.setText(naehrstoff.getName() + " ");
        tv.setTextAppearance(context, R.style.NormalText);

        final TextView valueTv = new TextView(context);
        valueTv.setTextAppearance(context, R.style.ItalicText);

        // "#.#" with up to six fraction digits drops trailing zeros: 12.0 shows "12", and 0.07 *
        // 100 = 7.000000000000001 shows "7".
        DecimalFormat df =
                new DecimalFormat("#.#");
        df.setMaximumFractionDigits(6);
        valueTv.setText("" + df.format(naehrstoff.getMenge()));

        final TextView unitTv = new TextView(context);
        unitTv.setTextAppearance(context, R.style.NormalText);

        // "Energie" is the only name compared: it is shown as stored, in MJ, while every other
        // nutrient is stored as a fraction and shown times 100 in percent, e.g. 0.125 shows "12.5
        // %".
        if (naehrstoff.getName().equals("Energie")) {
            unitTv.setText(" MJ");
        } else {
            valueTv.setText("" + df.format(naehrstoff.getMenge() * 100.0));
            unitTv.setText(" %");
        }

        final ImageButton ib = new ImageButton(context, null, R.style.Button);
        ib.setImageDrawable(getResources().getDrawable(R.drawable.hammer));

        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        ib.getContext());

                // The title reuses the unit text, e.g. "Energie in  MJ", with the unit's own
                // leading space.
                alert.setTitle(naehrstoff.getName() + " in " + unitTv.getText());

                // Set an EditText view to get user input
                final EditText input = new EditText(ib.getContext());
                if (naehrstoff.getName().equals("Energie")) {
                    input.setText("" + naehrstoff.getMenge());

                } else {
                    // Unlike the row, this prefill skips the DecimalFormat, so the field shows the
                    // full double text of the scaled value.
                    input.setText("" + naehrstoff.getMenge() * 100.0);
                }
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alert.setView(input);

                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {

                        // hier passiert die action
                        String value = input.getText().toString();

                        double doublevalue;
                        try {
                            doublevalue = Double.parseDouble(value);
                        } catch (NumberFormatException nfe) {
                            // ungueltige Eingabe: nichts aendern
                            hideKeyBoard(input.getWindowToken());
                            return;
                        }
                        //bei nicht Energie durch weiteres 100 dividieren
                        if (!(naehrstoff.getName().equals("Energie"))) {
                            // Turns percent back into the stored fraction, e.g. input 12.5 becomes
                            // 0.125.
                            doublevalue = doublevalue / 100.0;
                        }

                        // Written both to the nutrient shown in this row and to the catalog's
                        // nutrient found by feed name and nutrient name.
                        naehrstoff.setMenge(doublevalue);

                        ((FourageApplication) getApplication()).futtermittelKatalog.getFuttermittelByName(futtermittel.getName()).
                                getNaehrstoffByName(naehrstoff.getName()).setMenge(doublevalue);
                        ((FourageApplication) getApplication()).saveFuttermittel();
                        hideKeyBoard(input.getWindowToken());
                        // Rebuilding replaces this row, so the new value appears formatted.
                        update();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        hideKeyBoard(input.getWindowToken());
                    }
                });



                alert.show();
            }
        });


        // Column 0 holds the text group and stretches over spare width, which pushes the edit
        // button to the right edge.
        TableLayout tl = new TableLayout(context);
        tl.setColumnStretchable(0, true);
        tl.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tl.setOrientation(TableLayout.HORIZONTAL);

        LinearLayout ll = new LinearLayout(context);
        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.addView(tv);
        ll.addView(valueTv);
        ll.addView(unitTv);

        tr.addView(ll);
        tr.addView(ib);

        tl.addView(tr);

        return tl;
    }

    /**
     * Filter that returns an empty FilterResults for any query and publishes nothing.
     */
    private class NoFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults fr) {
        }
    }
}
