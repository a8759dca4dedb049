/*
 * Backs the flat search-result list: resetFilter stores a key and rebuilds mFilteredList as every
 * city in HometownsData.allCitys whose "name" contains the key, kept in allCitys order. An empty
 * key leaves the list null, so the adapter reports zero rows rather than all cities. Each rebuild
 * ends with notifyDataSetChanged so the ListView redraws.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

import java.util.ArrayList;
import java.util.List;

public class HometownListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<HometownOneCity> mFilteredList;
    private HometownsData mHometown;
    /**
     * Starts empty, so the first refresh in init produces no rows.
     */
    private String mFilterKey;

    public HometownListAdapter(Context context)
    {
        mHometown = null;
        mFilterKey = "";
        mFilteredList = null;
        mContext = context;

        init();
    }

    private void init()
    {
        mHometown = HometownsData.getInstance(mContext);
        refreshFilteredList();
        notifyDataSetChanged();
    }

    public void resetFilter(String filterKey)
    {
        mFilterKey = filterKey;
        refreshFilteredList();
    }

    /**
     * Example: with cities "广州" and "深圳", key "州" keeps only "广州"; matching uses String.indexOf,
     * so it is an exact, case-sensitive substring test.
     */
    private void refreshFilteredList()
    {
        if (mHometown != null)
        {
            // 处理过滤的情况.
            if (mFilterKey.equals(""))
            {
                // Null rather than an empty list; getCount and getItem treat it as no rows.
                mFilteredList = null;
            }
            else if (mHometown.allCitys != null)
            {
                mFilteredList = new ArrayList<HometownOneCity>();
                for (HometownOneCity cur : mHometown.allCitys)
                {
                    // Each city needs a "name" value, since it is dereferenced here.
                    if (cur.get("name").indexOf(mFilterKey) != -1)
                    {
                        mFilteredList.add(cur);
                    }
                }
            }
        }
        // Runs even when mHometown is null, in which case the previous result list is kept.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if (mFilteredList != null)
        {
            return mFilteredList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Positions past the current results give null, e.g. position 3 when two cities matched.
        if (mFilteredList != null)
        {
            if (position < mFilteredList.size())
            {
                return mFilteredList.get(position);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hometown_filtered_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHometown = (TextView) convertView.findViewById(R.id.hometown_child_label);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mFilteredList != null)
        {
            if (position < mFilteredList.size())
            {
                viewHolder.tvHometown.setText(mFilteredList.get(position).get("name"));
            }
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView tvHometown;
    }
}
