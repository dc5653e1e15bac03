/*
 * Binds the category strings to a spinner through the stock ArrayAdapter. Its default view puts
 * each string into the layout given by textViewResourceId, so that layout must be a single
 * TextView.
 */
package de.valradex.fourage.gui;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Die Kategorien des Katalogs fuer den Spinner, jede in einer TextView des Layouts. */
public class FuttermittelCategoryListAdapter extends ArrayAdapter<String> {

    public FuttermittelCategoryListAdapter(Context context, int textViewResourceId,
            Activity activity, List<String> categories) {
        super(context, textViewResourceId, categories);
    }
}
