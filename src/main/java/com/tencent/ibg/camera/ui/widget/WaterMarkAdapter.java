/*
 * Backs the watermark category list. Names come from a string-array resource and are paired by
 * position with LocalPreData.ARRAY_TIDS. Only the row whose tid is LOCATION_TID changes, showing
 * the first of the place names handed in.
 */
package com.tencent.ibg.camera.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.data.local.LocalPreData;

/**
 * One label per watermark category of the slide-in list, in the order of LocalPreData.ARRAY_TIDS,
 * so a position is the category index the camera screen loads. The place row shows the latest
 * place name once one is known.
 */
public class WaterMarkAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mNames;
    private List<String> mLocationNames = new ArrayList<String>();

    public WaterMarkAdapter(Context context) {
        mContext = context;
        mNames = context.getResources().getStringArray(R.array.watermark_category_names);
    }

    public void setLocationNames(List<String> locationNames) {
        mLocationNames = locationNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The shorter of the two arrays bounds the list, so getItem never indexes past either one.
        return Math.min(mNames.length, LocalPreData.ARRAY_TIDS.length);
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list keeps the resource label for the place row.
        if (LocalPreData.LOCATION_TID.equals(LocalPreData.ARRAY_TIDS[position])
                && mLocationNames != null && !mLocationNames.isEmpty()) {
            return mLocationNames.get(0);
        }
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a WaterMarkItemView; otherwise a new one is built.
        WaterMarkItemView itemView = convertView instanceof WaterMarkItemView
                ? (WaterMarkItemView) convertView : new WaterMarkItemView(mContext);
        itemView.setText((String) getItem(position));
        return itemView;
    }
}
