/*
 * Caches each row's child views in a SparseArray kept as the row's tag, so findViewById runs once
 * per id per row.
 */
package com.evreria.miaopin.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a child of a list row once and keeps it in the row's tag for later binds.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cast expects the tag to be null or an array this method stored there; a row whose
        // tag holds something else throws ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null lookup is stored as null and is retried on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
