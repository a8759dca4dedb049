package com.tencent.zebra.foundation.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 *
 */
public interface WheelViewAdapter {

    /**
     * Number of real items in the wheel. Positions passed to getItem are item indices. The slots
     * at the top and bottom of the container are filled by getEmptyItem rather than by an index.
     */
    int getItemsCount();

    /**
     * Gets a view for an item at the specified position.
     * The view is used by wheel to render an item in its container
     * @param index item index
     * @param convertView the old view to reuse if possible. After one of the items
     *              has scrolled out of the visible container area it may be passed
     *              to this method to be reused later on for an adjacent item.
     * @param parent the parent that this view will be attached to
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets an empty view for an item in the wheel container.
     * The empty view is placed at the top or at the bottom of the wheel container
     * @param convertView the old view to reuse if possible. After one of the views
     *              has scrolled out of the visible container area it may be passed
     *              to this method to be reused later on.
     * @param parent the parent that this view will be attached to
     * @return empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
