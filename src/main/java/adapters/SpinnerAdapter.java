/*
 * A plain string ArrayAdapter for spinners, with the row layout chosen by the caller.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
