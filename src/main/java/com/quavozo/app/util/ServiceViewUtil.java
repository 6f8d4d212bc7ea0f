package com.quavozo.app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;

/**
 * Builds the rows of the service panel: a gap, a thin line, and one row per opened service.
 */
public class ServiceViewUtil {

    /** A blank gap between panels. */
    public static void addHorizontalDivider(ViewGroup parent) {
        View gap = new View(parent.getContext());
        // The gap fills the width. Its height comes from the dimen, set as LinearLayout params.
        gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.service_panel_gap)));
        parent.addView(gap);
    }

    /** A one-line separator between rows. */
    public static void addHorizontalDividerLine(ViewGroup parent) {
        View line = new View(parent.getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.service_panel_line)));
        line.setBackgroundResource(R.color.service_panel_line);
        parent.addView(line);
    }

    /** Adds a row with the service's icon, name and state text, and returns it for a click. */
    public static View addServiceItem(LayoutInflater inflater, ViewGroup parent, int iconRes,
                                      String name, String desc) {
        // The row is not attached while inflating, so the XML root's layout params apply.
        // Inflating with attach would return the parent, not the row.
        View item = inflater.inflate(R.layout.service_activity_item, parent, false);
        ((ImageView) item.findViewById(R.id.serviceIcon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.serviceName)).setText(name);
        ((TextView) item.findViewById(R.id.serviceDesc)).setText(desc);
        // The row is added here, so callers only need to set the click listener on the returned
        // view.
        parent.addView(item);
        return item;
    }
}
