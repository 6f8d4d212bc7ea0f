package support.vx.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

/**
 * The list adapter of the screens: an {@link ArrayAdapter} whose rows the subclasses build in getView.
 */
public class ArrayAdapterSupport<T> extends ArrayAdapter<T> {

    private final LayoutInflater mInflater;

    public ArrayAdapterSupport(Context context, int resource) {
        super(context, resource);
        // The inflater is created once per adapter from its context, so a subclass's getView need
        // not look it up for every row.
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findViewByID(View view, int id) {
        return (V) view.findViewById(id);
    }
}
