/*
 * Adapts the HometownsData singleton into a fixed two-group expandable list: group 0 shows
 * mainCitys, group 1 shows allCitys, each child shown by its "name" attribute, with headers from
 * groupTitiles. init copies the three list references, so the adapter keeps showing those list
 * objects even after a later HometownsData.getInstance call replaces the singleton's lists.
 * Positions double as ids, and group header views are created disabled so only cities respond to
 * taps.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

import java.util.List;

public class HometownExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private HometownsData mHometown;
    /**
     * 主要的城市列表.
     */
    private List<HometownOneCity> mMainList;
    private List<HometownOneCity> mAllList;
    private List<String> mGroupTitles;

    /**
     * Fields start null so that, if HometownsData cannot be loaded, every getter falls back to
     * null or zero instead of list data.
     */
    public HometownExpandableListAdapter(Context context)
    {
        mHometown = null;
        mMainList = null;
        mAllList = null;
        mGroupTitles = null;
        mContext = context;

        init();
    }

    /**
     * Calling this again re-reads the lists; getInstance runs HometownsData.init on each call, and
     * the new list references replace the old ones here.
     */
    public void init()
    {
        mHometown = HometownsData.getInstance(mContext);
        if (mHometown != null)
        {
            mMainList = mHometown.mainCitys;
            mAllList = mHometown.allCitys;
            mGroupTitles = mHometown.groupTitiles;
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Group indices other than 0 and 1, or positions past the list end, yield null; for
        // example child 4 of group 0 is null when mainCitys holds four cities (indices 0 to 3).
        if (groupPosition == 1)
        {
            if (mAllList != null)
            {
                if (childPosition < mAllList.size())
                {
                    return mAllList.get(childPosition);
                }
            }
        }
        else if (groupPosition == 0)
        {
            if (mMainList != null)
            {
                if (childPosition < mMainList.size())
                {
                    return mMainList.get(childPosition);
                }
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are the plain child position, so the same id occurs in both groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ChildViewHolder childViewHolder = null;
        if (convertView == null)
        {
            // Inflated only when no recycled row is offered; the holder kept as tag avoids the
            // findViewById on reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hometown_list_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvHometown = (TextView) convertView.findViewById(R.id.hometown_child_label);
            convertView.setTag(childViewHolder);
        }
        else
        {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // 设置故乡名称.
        if (groupPosition == 0)
        {
            if (mMainList != null)
            {
                childViewHolder.tvHometown.setText(mMainList.get(childPosition).get("name"));
            }
        }
        else if (groupPosition == 1)
        {
            if (mAllList != null)
            {
                childViewHolder.tvHometown.setText(mAllList.get(childPosition).get("name"));
            }
        }

        return convertView;
    }

    /**
     * 每组的孩子的数目.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Zero for group indices other than 0 and 1 and when the lists are null.
        if (groupPosition == 1)
        {
            if (mAllList != null)
            {
                return mAllList.size();
            }
        }
        else if (groupPosition == 0)
        {
            if (mMainList != null)
            {
                return mMainList.size();
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Returns the whole list of a group rather than a single item.
        if (groupPosition == 1)
        {
            return mAllList;
        }
        else if (groupPosition == 0)
        {
            return mMainList;
        }
        else
        {
            return null;
        }
    }

    @Override
    public int getGroupCount()
    {
        // Always two groups, even when the data failed to load.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hometown_list_group, null);
            holder = new GroupViewHolder();
            holder.tvGroup = (TextView) convertView.findViewById(R.id.hometown_group_label);
            convertView.setTag(holder);
            convertView.setEnabled(false); // 组列表是不可点的.
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Titles are indexed by group position, so groupTitiles must hold at least two entries;
        // HometownsData.init adds exactly two.
        holder.tvGroup.setText(mGroupTitles.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    private static class GroupViewHolder
    {
        TextView tvGroup;
    }

    private static class ChildViewHolder
    {
        TextView tvHometown;
    }
}
