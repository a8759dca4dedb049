/*
 * Supplies a ListView as the content of the base class. It tells the base that the list is ready
 * for a pull only when the list shows its first row with that row's top not above the padding.
 * setAdapter and setOnItemClickListener pass straight through to the list; any other list setting
 * must go through getRefreshableView().
 */
package com.tencent.zebra.foundation.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on a pull down.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // Any first visible row past the first means the list is scrolled down.
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // An empty list, with no child, counts as at the top. Otherwise the first row must not sit
        // above the top padding: a top of -5 with padding 0 is not ready.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    /**
     * Sets the list's adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Sets the list's item click listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
