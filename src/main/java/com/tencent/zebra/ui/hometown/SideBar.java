/*
 * Draws a vertical strip of section titles and turns touches on it into jumps in an expandable
 * list. onTouchEvent maps the touch's y to one of the equal-height slots in sectionTitles, shows
 * that title in the hint view, and selects the matching group or child. onDraw paints the same
 * slots, with a search icon in the first one. setListView, setHintView and setContext must be
 * called before the strip is touched, since the touch path uses all three.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

public class SideBar extends View
{
	/**
	 * Slot labels in top-to-bottom order. Index 0 is drawn as the search icon and ignored by
	 * touches, index 1 selects the list's first group, and the rest are looked up in
	 * HometownsData.groupPosition.
	 */
	private String[] sectionTitles;
	private Paint paint;
	private Bitmap searchIcon;
	private TextView hintView;
	private Context context;
	private ExpandableListView listView;

	public SideBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SideBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	private void init()
	{
		this.sectionTitles = new String[] { "#", "主", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		this.searchIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.search_icon);
		this.paint = new Paint();
	}

	public void setListView(ExpandableListView _list)
	{
		this.listView = _list;
	}

	public void setHintView(TextView hintView)
	{
		this.hintView = hintView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		int i = (int) event.getY();
		// Each title gets an equal integer share of the height. For example, 560 px / 28 titles
		// gives 20 px per slot, so y = 45 lands in slot 2 ("A"). The clamp below keeps drags that
		// go above or below the view inside the array.
		int idx = i / (getMeasuredHeight() / this.sectionTitles.length);
		if (idx >= this.sectionTitles.length)
			idx = this.sectionTitles.length - 1;
		else if (idx < 0)
			idx = 0;
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
		{
			setBackgroundResource(R.drawable.scrollbar_bg);
			// Touching the search slot only highlights the strip and leaves the hint as it was.
			if (idx == 0)
				return true;
			hintView.setVisibility(View.VISIBLE);
			hintView.setTextSize(34);
			hintView.setText(String.valueOf(sectionTitles[idx]));
			if (idx == 1)
				listView.setSelectedGroup(0);
			else
			{
				// Letters map to child positions inside group 1; a letter with no entry leaves the
				// list where it is.
				HometownsData manager = HometownsData.getInstance(context);
				Integer pos = manager.groupPosition.get(sectionTitles[idx]);
				if (pos != null)
					listView.setSelectedChild(1, pos, true);
			}
		}
		else
		{
			// Any other action, ACTION_CANCEL included, hides the hint, but only ACTION_UP clears
			// the highlight below.
			hintView.setVisibility(View.INVISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			setBackgroundColor(Color.TRANSPARENT);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (paint != null)
		{
			paint.setColor(0xff858c94);
			paint.setTextSize(20);
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.CENTER);
			final float widthCenter = getMeasuredWidth() / 2;
			if (sectionTitles.length > 0)
			{
				final float height = getMeasuredHeight() / sectionTitles.length;
				for (int i = 0; i < sectionTitles.length; i++)
				{
					// Text is drawn with its baseline at the bottom of its slot, while the icon's
					// top sits a quarter of a slot down and 7 px left of center.
					if (i == 0)
						canvas.drawBitmap(searchIcon, widthCenter - 7, (i + 1) * height - 3 * height / 4, paint);
					else
						canvas.drawText(String.valueOf(sectionTitles[i]), widthCenter, (i + 1) * height, paint);
				}
			}
		}

		invalidate();
		super.onDraw(canvas);
	}

}
