/*
 * Builds the Android dialogs through which a watermark's editable values are changed: free text,
 * long and paired texts with recommendation lists, scene images in a grid or list, anniversaries
 * and profile fields. Each public create method reads the current value and limits from a
 * WatermarkTextViewTag, a Message's obj, a Bundle or the watermark dictionary, wires anonymous
 * listeners to inflated layouts, and returns the dialog without showing it. The grid and list
 * choosers return null when the current scene has no data. Most commits go through
 * updateCostomizeTextLoginData or direct WaterMarkDictionary writes, followed by a DataManager or
 * WatermarkShow refresh when something changed. Text limits live in a TextLengthHolder that each
 * field's TextWatcher shares with changeTextColor, whose flag keeps the coloured re-set from
 * recursing.
 */
package com.tencent.zebra.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.util.LruCacheNew;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.ibg.common.util.FontUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkTextViewTag;
import com.tencent.watermark.WatermarkUtils;
import com.tencent.watermark.WatermarkViewTag;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.TitleBarView;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DialogUtils {

	private static final String TAG = "DialogUtils";
	/**
	 * Default text limit given to every new TextLengthHolder and PropertyHolder, and the wrap
	 * width used by parse2WrapedStrings for lyric rows.
	 */
	private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;

	/**
	 * Builds a bottom sheet with one multi-line field for a watermark text value. The limit, key,
	 * default text, input type and persistence come from a WatermarkTextViewTag. Confirm, or the
	 * Done or Enter editor action, writes the text through updateCostomizeTextLoginData and asks
	 * DataManager to refresh only when that call reports a change; cancel closes the sheet without
	 * writing. The dialog is returned unshown.
	 */
	public static Dialog createTextEditorDialog(final Context context, Object extraInfo) {
		// One holder is shared by the TextWatcher and changeTextColor, so both see the same limit
		// and re-entry flag; a plain local int could not be changed from inside the anonymous
		// listeners.
		final TextLengthHolder t = new TextLengthHolder();
		final ActionBarDialog dialog = new ActionBarDialog(context, 530);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View content = mInflater.inflate(R.layout.wm_chooser_text_editor, null);

		final EditText editText = (EditText) content.findViewById(R.id.edit_text);
		final TextView tooltip = (TextView) content.findViewById(R.id.tooltip);
		final ImageView btnClear = (ImageView) content.findViewById(R.id.btn_clear);
		final ImageButton cancel = (ImageButton) content.findViewById(R.id.cancel);
		final ImageButton confirm = (ImageButton) content.findViewById(R.id.confirm);

		// Clearing goes through setText, so the TextWatcher below also runs, resets the counter
		// and hides this button again.
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});

		int t_type = -1;
		boolean isDarkDiff = true;
		WatermarkTextViewTag info = null;
		// Anything other than a WatermarkTextViewTag leaves the defaults: a limit of 12, no key
		// and empty default text.
		if (extraInfo != null && extraInfo instanceof WatermarkTextViewTag) {
			info = ((WatermarkTextViewTag) extraInfo);
			t_type = info.keyboardType;
			t.maxLength = info.maxLength;
			// isPersistent later becomes the isActiveClicked argument of
			// updateCostomizeTextLoginData, so only persistent texts are also saved as customized
			// words in GlobalConfig.
			isDarkDiff = info.isPersistent;
		}

		// a max length above 1000 marks that the length tip is shown
		boolean isShowTooltip = t.maxLength > 1000 ? true : false;
		// Example: a tag limit of 1020 passes the check above and leaves 20 as the limit used by
		// the counter and the red colouring.
		t.maxLength = t.maxLength - 1000;

		if (!isShowTooltip) {
			// INVISIBLE rather than GONE keeps the tooltip's space in the layout, so the field
			// does not move when it is hidden.
			tooltip.setVisibility(View.INVISIBLE);
		}

		String keyName = "";
		if (info != null)
			keyName = info.keyName;
		String defaultTxtValue = "";
		if (info != null)
			defaultTxtValue = info.textValue == null ? "" : info.textValue;

		if (!TextUtils.isEmpty(defaultTxtValue)) {
			// Stored values may hold line breaks; they are removed so the field and the count see
			// one run of text, e.g. "ab\ncd" becomes "abcd" with a count of 4.
			defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
		}
		int len = defaultTxtValue.length();
		if (len < 0) {
			len = 0;
		}
		String count = len + "";
		if (len > t.maxLength) {
			// An over-long default, e.g. 25 characters against a limit of 20, is shown as a red
			// 25/20 as soon as the sheet opens.
			count = "<font color=\"#E74C3C\">" + len + "</font>";
		}
		if (isShowTooltip) {
			// Html.fromHtml renders the font tag, so only the count turns red while the slash and
			// the limit keep the normal colour.
			tooltip.setText(Html.fromHtml(count + "/" + t.maxLength));
		}
		// Input type codes come from WatermarkTextViewTag: 1 selects text and 3 selects numbers.
		// Any other value, including -1 when no info is passed, keeps only the multi-line flag
		// with no input class.
		switch (t_type) {
			case 1:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
			case 3:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
			default:
				editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		// The text is set before any TextWatcher is attached, so this initial fill triggers
		// neither the limit colouring nor the counter update.
		editText.setText(defaultTxtValue);
		// The field grows to three lines at most; longer input scrolls inside it.
		editText.setMaxLines(3);
		editText.setCursorVisible(true);
		editText.setFocusable(true);
		editText.requestFocus();

		// Final copies are needed for capture by the listeners; defaultValue is the
		// newline-stripped text, so the change check compares against what the field first showed.
		final String defaultValue = defaultTxtValue;
		final String key = keyName;
		final boolean isDark = isDarkDiff;
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is what an Enter key press reports, so a hardware Enter commits the
				// same way as the soft keyboard's Done action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					boolean isValueChanged = updateCostomizeTextLoginData(defaultValue,
							editText.getText().toString(), key, isDark);
					if (isValueChanged) {
						DataManager.getInstance().sendRefreshWmMsg();
					}
					dialog.dismiss();
					// Returning true marks the action as handled; any other action id falls
					// through to the default handling.
					return true;
				}
				return false;
			}
		});

		final boolean is_show_tooltip = isShowTooltip;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At or above the limit the text is re-set with the overflow coloured; the
				// holder's flag keeps the nested setText in changeTextColor from calling it again.
				if (is_show_tooltip && s.length() >= t.maxLength) {
					changeTextColor(context, s, t.maxLength, editText, t);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after the nested setText made by changeTextColor as well as after the
				// user's own edit, so the flag is false again before the next keystroke can
				// colour.
				t.flag = false;
				int len = editText.getText().length();
				if (is_show_tooltip && len >= 0) {
					String count = Integer.toString(len);
					if (len > t.maxLength) {
						count = "<font color=\"#E74C3C\">" + count + "</font>";
					}
					tooltip.setText(Html.fromHtml(count + "/" + t.maxLength));
				}

				// The clear button is shown only while the field holds at least one character.
				btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
			}

		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm shares the editor action's write path: compare with the shown default,
				// write, refresh on a change, then dismiss.
				boolean isValueChanged = updateCostomizeTextLoginData(defaultValue,
						editText.getText().toString(), key, isDark);
				if (isValueChanged) {
					DataManager.getInstance().sendRefreshWmMsg();
				}
				dialog.dismiss();
			}
		});

		// The content is added with WRAP_CONTENT height so the sheet is sized to the editor
		// layout.
		dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Builds a chooser that shows the current long text, a tappable area that opens a second
	 * editing dialog, and a list of recommended texts for the current scene and key under a header
	 * row. Picking a recommendation, or confirming the editor, writes the value with
	 * isActiveClicked true, refreshes when it changed and closes the chooser.
	 */
	public static Dialog createLongTextChooserDialog(final Context context, Object extraInfo) {
		// Header-plus-rows adapter: position 0 is a header and position i shows element i - 1 of
		// mData.
		class LongTextAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// One extra row for the header: 3 recommendations give a count of 4.
				return mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				// Position 0 belongs to the header and must not reach this method; position 1 maps
				// to element 0.
				return mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LongTextViewHolder holder;
				// Rows are inflated by view type, and because getViewTypeCount reports 2 the
				// ListView only hands back a recycled view of the same type, so the holder read
				// from the tag matches the layout.
				if (convertView == null) {
					holder = new LongTextViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					}
					else {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (LongTextViewHolder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_label_recommend);
				}
				else {
					holder.text.setText((String) getItem(position));
					// The background is chosen by place: with 3 items (count 4) position 1 gets
					// the top shape, 2 the middle and 3 the bottom; with a single item (count 2)
					// position 1 is both first and last and takes the top shape because that check
					// comes first.
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					}
					else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					}
					else if (position == cnt - 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					}
					else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public LongTextAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;
			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInInflater;

			class LongTextViewHolder {
				TextView text;
				ViewGroup container;
			}

		}

		final TextLengthHolder t = new TextLengthHolder();
		WatermarkTextViewTag info = null;
		if (extraInfo != null && extraInfo instanceof WatermarkTextViewTag) {
			info = ((WatermarkTextViewTag) extraInfo);
			t.maxLength = info.maxLength;
		}

		// Example: a tag limit of 1030 turns the counter on with a limit of 30.
		boolean isShowTooltip = t.maxLength > 1000 ? true : false;
		t.maxLength = t.maxLength - 1000;

		String keyName = "";
		if (info != null)
			keyName = info.keyName;
		String defaultTxtValue = "";
		if (info != null)
			defaultTxtValue = info.textValue;
		com.tencent.zebra.util.logging.Logger.log(TAG, "createLongTextChooserDialog(before replace) defaultTextValue=" +
					defaultTxtValue + ",len=" + defaultTxtValue.length());

		if (!TextUtils.isEmpty(defaultTxtValue)) {
			defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
		}
		com.tencent.zebra.util.logging.Logger.log(TAG, "createLongTextChooserDialog(after replace) defaultTextValue=" +
							defaultTxtValue + ",len=" + defaultTxtValue.length());
		int len = defaultTxtValue.length();
		if (len < 0) {
			len = 0;
		} else {
			len = defaultTxtValue.length();
		}

		// Recommendations and the picker title are looked up by the current watermark's scene id
		// together with the key from the tag.
		String sceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		// data is also captured by the list's click listener, which reads it with position - 1.
		final List<String> data = DataManager.getInstance().getWatermarkRecomData(sceneId, "", keyName);
		final ActionBarDialog dialog = new ActionBarDialog(context, 289);

		String title = DataManager.getInstance().getPickerTitle(sceneId, keyName);
		// An empty title from DataManager falls back to the generic long-text title resource.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.wm_chooser_long_text_title);
		} else {
			title = DataManager.getInstance().getPickerTitle(sceneId, keyName);
		}

		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
		dialog.setTitle(title);

		LayoutInflater mInflater = LayoutInflater.from(context);
		final View content = mInflater.inflate(R.layout.wm_chooser_long_text, null);

		final TextView textItem = (TextView) content.findViewById(R.id.text_item);
		final TextView editButton = (TextView) content.findViewById(R.id.btn_text_edit);
		final View editor = content.findViewById(R.id.editor);
		final ListView listView = (ListView) content.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) content.findViewById(R.id.container);

		// A shadow foreground over the list container appears once the list is scrolled, either
		// because the first row has moved above the top edge or because a later row is first, and
		// is removed at rest at the top. The null checks avoid loading a new drawable on every
		// scroll callback.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null &&
							view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container
									.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
						}
					}
					else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				}
				else {
					if (container.getForeground() == null) {
						container.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
					}
				}
			}
		});

		textItem.setText(defaultTxtValue);

		// Values captured by the editor and click listeners; textLength is measured on the
		// newline-stripped default and places the editor's cursor at the end.
		final String defaultValue = defaultTxtValue;
		final int textLength = len;
		final String key = keyName;
		final boolean isShowTip = isShowTooltip;

		// Each tap builds a fresh editing dialog over the chooser; the three counters below belong
		// to this listener instance and are shared by every editor it opens.
		editor.setOnClickListener(new OnClickListener() {
			private int validEnterNum = 0;
			private int totalEnterNum = 0;
			private int otherNum = 0;

			// Line breaks before maxLength other characters count as valid ones
			private void countEnters(CharSequence cs) {
				// Counts are reset on each call, so they describe only the text passed last.
				// Example: limit 5 and "ab\ncdefg\nh" give otherNum 8, totalEnterNum 2 and
				// validEnterNum 1, since only the first break comes before five other characters.
				validEnterNum = 0;
				totalEnterNum = 0;
				otherNum = 0;
				for (int i = 0; i < cs.length(); i++) {
					char c = cs.charAt(i);
					if (c == '\n') {
						if (otherNum < t.maxLength) {
							validEnterNum++;
						}
						totalEnterNum++;
					} else {
						otherNum++;
					}
				}
			}

			@Override
			public void onClick(View v) {

				final ActionBarDialog editDialog = new ActionBarDialog(context, 545);
				editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
				// The chooser's background is set to the same colour again while the editor covers
				// it.
				dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

				View content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
				final EditText editText = (EditText) content.findViewById(R.id.edit_text);
				editText.setText(defaultValue);
				// The cursor is placed after the default text.
				editText.setSelection(textLength);

				final TextView label = (TextView) content.findViewById(R.id.label);

				// The default had its line breaks stripped earlier, so here both break counts come
				// out 0 and the red figure equals textLength.
				countEnters(defaultValue);
				String num = (textLength > t.maxLength) ? ("<font color=\"#DD4F4F\">" + (textLength
						- totalEnterNum) + "</font>") : ("" + textLength);
				if (isShowTip) {
					label.setText(Html.fromHtml(num + "/" + t.maxLength));
					if (defaultValue.length() >= t.maxLength) {
						// The colouring start is moved right by validEnterNum so breaks placed
						// before the limit do not use up any of it.
						changeTextColor(context, defaultValue, t.maxLength + validEnterNum, editText, t);
					}
				}

				final ImageView btnClear = (ImageView) content.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
				// The clear button starts visible only when the default text is non-empty.
				btnClear.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Break counts are recomputed on every edit, before the colouring here and
						// before afterTextChanged reads totalEnterNum.
						countEnters(s);
						if (isShowTip) {
							int leng = s.length();
							com.tencent.zebra.util.logging.Logger.log(TAG, "createLongTextChooserDialog:onTextChanged validEnterNum=" +
							validEnterNum + ",totalEnterNum=" + totalEnterNum + ",otherNum=" + otherNum + ",length=" + leng);

							if (leng >= t.maxLength) {
								// Example: limit 5 and "ab\ncdefg" give validEnterNum 1, so the
								// red span starts at index 6 and covers "fg", the sixth and
								// seventh non-break characters.
								changeTextColor(context, s, t.maxLength + validEnterNum, editText, t);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Clearing the guard after each edit lets onTextChanged colour again on
						// the next one.
						t.flag = false;
						int len = editText.getText().length();
						com.tencent.zebra.util.logging.Logger.log(TAG, "createLongTextChooserDialog:afterTextChanged validEnterNum=" +
								validEnterNum + ",totalEnterNum=" + totalEnterNum + ",otherNum=" + otherNum + ",length=" + len);

						if (isShowTip && len >= 0) {
							// Line breaks are left out of the shown total: "abc\nde" shows 5, not
							// 6.
							String count = Integer.toString(len - totalEnterNum);

							// Example: limit 5 and "abc\ndefg" give 7 counted characters, shown in
							// red as 7/5.
							if ((len - totalEnterNum) > t.maxLength) {
								count = "<font color=\"#DD4F4F\">" + (len - totalEnterNum) + "</font>";
							}
							label.setText(Html.fromHtml(count + "/" + t.maxLength));
						}

						btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
					}
				});

				editDialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editDialog.dismiss();
					}
				});

				// Confirm persists the value as customized words (isActiveClicked true), then
				// closes both dialogs; the chooser's animation is switched first so it leaves the
				// same way the editor does.
				editDialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isValueChanged = updateCostomizeTextLoginData(defaultValue, editText.getText()
								.toString(),
								key, true);
						if (isValueChanged) {
							DataManager.getInstance().sendRefreshWmMsg();
						}
						editDialog.dismiss();
						dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
						dialog.dismiss();
					}
				});

				editDialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
				editDialog.show();
			}
		});

		final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row and is ignored; position 1 reads element 0 of data.
				if (position > 0) {
					String text = data.get(position - 1);
					boolean isValueChanged = updateCostomizeTextLoginData(defaultValue, text, key, true);
					if (isValueChanged) {
						DataManager.getInstance().sendRefreshWmMsg();
					}
					Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
					dialog.dismiss();
				}
			}
		};

		// The adapter set on the list below: the same header-plus-rows layout, with view type 0
		// for the header and 1 for rows, over the data list the click listener also reads.
		class LongTextAdapterList extends BaseAdapter {
			@Override
			public int getCount() {
				return this.mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return this.mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					if (getItemViewType(position) == 0) {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (Holder) convertView.getTag();
				}
				if (getItemViewType(position) == 0) {
					holder.text.setText(R.string.wm_chooser_label_recommend);
				} else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					} else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					} else if (position == (cnt - 1)) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					} else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public LongTextAdapterList(Context context, List<String> data) {
				this.mContext = context;
				this.mData = data;
				this.mInflater = LayoutInflater.from(this.mContext);
			}

			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInflater;

			class Holder {
				TextView text;
				ViewGroup container;
			}
		}
		// Adapter and click listener share the data list, so a row's position minus one is always
		// its element index.
		listView.setAdapter(new LongTextAdapterList(context, data));
		listView.setOnItemClickListener(onItemClickListener);

		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The right action-bar button only closes the chooser; values are written by a list tap or
		// by the editor's confirm.
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view5) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Mutable box with the same fields and the same default limit as TextLengthHolder.
	 */
	static class PropertyHolder {
		int maxLength = -1;
		boolean flag = false;

		public PropertyHolder() {
			this.maxLength = TEXT_SELECTOR_DEFAULT_LENGTH;
		}
	}

	/**
	 * Mutable state shared between a dialog's listeners: maxLength is the effective text limit
	 * once any 1000 offset is removed, and flag is the re-entry guard that changeTextColor sets
	 * and afterTextChanged or updateLengthTip clear.
	 */
	static class TextLengthHolder {
		/**
		 * The -1 initializer is replaced in the constructor, so a new holder starts at
		 * TEXT_SELECTOR_DEFAULT_LENGTH.
		 */
		int maxLength = -1;
		boolean flag = false;

		public TextLengthHolder() {
			this.maxLength = TEXT_SELECTOR_DEFAULT_LENGTH;
		}
	}

	/**
	 * Adds or removes one from the counter while holding the ProgressCounter class lock, so
	 * concurrent callers cannot lose an update; the count is not kept above zero.
	 */
	private static void checkTitlebarProgress(TitleBarView titlebar, ProgressCounter progressCounter, boolean increase) {
		synchronized (ProgressCounter.class) {
			if (increase) {
				progressCounter.count++;

				com.tencent.zebra.util.logging.Logger.log(TAG, "[xyzDebug] count++ =" + progressCounter.count);
			} else {
				progressCounter.count--;
				com.tencent.zebra.util.logging.Logger.log(TAG, "[xyzDebug] count-- =" + progressCounter.count);
			}
		}
	}

	/**
	 * Plain mutable int box that listeners or callers can update in place.
	 */
	static class CountHolder {
		int count;
	}

	static class ProgressCounter {
		int count;
	}

	/**
	 * Builds a full-screen grid of scene images for the current watermark and the key carried in
	 * msg.obj. It returns null after reporting an error when the scene has no data, so callers
	 * must check before showing. A tap writes the chosen scene into the watermark dictionary, or
	 * for dynamic face expressions records the grid position, then dismisses and refreshes; taps
	 * on a scene whose image file is missing or does not decode leave the grid open.
	 */
	public static Dialog createFullScreenGridChooserDialog(final Context context, Message msg) {

		// Grid adapter that pads the item count to whole rows and draws the padding as blank
		// cells.
		class ChooserAdapter extends BaseAdapter {

			class ViewHolder {
				ImageView image;
				TextView label;
				TextView button;
			}

			@Override
			public int getCount() {
				// Example: 7 items in 3 columns: 7 % 3 is 1, so 2 blank cells are added and the
				// count is 9. An exact multiple such as 6 stays 6, and 0 items stay 0.
				int count = mData.size();

				return count == 0 ? 0 : (count % mNumColumns == 0 ? count : count + (mNumColumns - count %
						mNumColumns));
			}

			@Override
			public Object getItem(int i) {
				// Padding positions return null, which getView turns into a blank cell.
				return i >= mData.size() ? null : mData.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wm_chooser_grid_item, null);

					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.label = (TextView) convertView.findViewById(R.id.label);
					holder.button = (TextView) convertView.findViewById(R.id.button);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final WaterMarkSceneItem item = (WaterMarkSceneItem) this.getItem(position);
				FrameLayout container = (FrameLayout) convertView;

				boolean isBlankItem = item == null ? true : false;
				boolean isSelected = isBlankItem ? false : (TextUtils.isEmpty(item.getSceneId()) ? false : item
						.getSceneId().equals(mSelectedId));

				Logger.d(TAG, "createFullScreenGridChooserDialog getView, isBlankItem:" + isBlankItem + "|isSelected:" +
						isSelected);

				if (!isBlankItem) {
					// Two sizes are read: the plain image size, and a layout size used once an
					// item with a separate background has been seen.
					int size = mContext.getResources().getDimensionPixelSize(R.dimen.wm_chooser_grid_item_image_size);
					int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen
							.wm_chooser_grid_item_layout_image_size);
					if (item.getBgPath() != null && item.getBgPath().length() > 0) {
						// Once any item with a background is bound, this flag stays set for every
						// later cell of the adapter, so their images decode at the layout size.
						isBGExit = true;
						Bitmap bmp_bg = BitmapUtils.decodeBGBitmap(mContext, item, size);
						// The background decodes at the plain size and is set as the view
						// background, behind the image.
						holder.image.setBackgroundDrawable(new BitmapDrawable(bmp_bg));
					}

					// Decoded images are cached by grid position, so scrolling back reuses the
					// bitmap instead of decoding again.
					Bitmap bitmap = imageCache.get(position);
					if (bitmap == null) {
						Logger.d(TAG, "createFullScreenGridChooserDialog getView bitmap not in cache decode");
						bitmap = BitmapUtils.decodeBitmap(mContext, item, isBGExit ? imageSize : size);
					}

					// A failed decode shows the download button over an empty image.
					if (bitmap == null) {
						holder.image.setImageBitmap(null);
						holder.button.setBackgroundResource(R.drawable.btn_icon_download);
						holder.button.setTag(holder.image);
						holder.button.setText(R.string.download);
						holder.button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						holder.button.setVisibility(View.VISIBLE);
					} else {
						imageCache.put(position, bitmap);
						holder.image.setImageBitmap(bitmap);
						holder.button.setVisibility(View.GONE);
					}

					holder.label.setText(item.getSceneName());

					if (isSelected) {
						// The foreground drawable marks the selected scene; every other cell
						// clears it, which matters because cells are recycled.
						container.setForeground(mContext.getResources().getDrawable(R.drawable.grid_icon_selected));
					} else {
						container.setForeground(null);
					}
				} else {
					// Blank padding cells clear every field, since a recycled view may still hold
					// a real item's image and mark.
					holder.image.setImageBitmap(null);
					holder.label.setText(null);
					container.setForeground(null);
					holder.button.setVisibility(View.GONE);
				}

				return convertView;
			}

			private boolean isBGExit = false;

			private final Context mContext;
			private final List<WaterMarkSceneItem> mData;
			private final int mNumColumns;
			private final String mSelectedId;
			private LruCache<Integer, Bitmap> imageCache;

			private LruCacheNew<Integer, Boolean> mNewItemSettedCache;

			public ChooserAdapter(Context context, List<WaterMarkSceneItem> data, int numColumns, String selectedId) {
				mContext = context;
				mData = data;
				mNumColumns = numColumns;
				mSelectedId = selectedId;
				// Both caches hold one entry per item, so nothing is evicted while every item is
				// cached.
				mNewItemSettedCache = new LruCacheNew<Integer, Boolean>(data.size());
				imageCache = new LruCache<Integer, Bitmap>(data.size());
			}
		}

		String sceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		// The dialog theme plus FLAG_FULLSCREEN hide the status bar while the grid is open.
		final Dialog dialog = new Dialog(context, R.style.styleableDialogTheme);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WatermarkViewTag setting = null;
		String key = null;
		int keyType = -1;
		// msg.obj must be a WatermarkViewTag for the key to be known. Otherwise logicKey stays ""
		// and is matched as such.
		if (msg.obj != null && msg.obj instanceof WatermarkViewTag) {
			setting = (WatermarkViewTag) msg.obj;
			keyType = setting.clickType;
			key = setting.keyName;
		}

		String logicKey = "";
		if (setting != null)
			logicKey = setting.keyName;

		// Click type 14 from the tag selects the time-range branch in the click handler below.
		boolean isTimeEnumPicker = keyType == 14;

		// The window's attribute object is changed in place so the dialog stretches over the whole
		// screen.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		final int imageSize = context.getResources().getDimensionPixelSize(R.dimen.wm_chooser_grid_item_image_size);
		final int layoutImageSize = context.getResources().getDimensionPixelSize(R.dimen
				.wm_chooser_grid_item_layout_image_size);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View content = mInflater.inflate(R.layout.wm_chooser_grid, null);

		ActionBar mActionBar = (ActionBar) content.findViewById(R.id.id_action_bar);
		// 设置监听器
		final Dialog dialogF = dialog;
		// Any action-bar action closes the dialog; the isShowing check avoids dismissing one that
		// is already gone.
		mActionBar.setOnActionClickListener(new ActionBar.OnActionClickListener() {

			@Override
			public void onActionClick(int position, int Id, View v) {
				if (dialogF != null && dialogF.isShowing()) {
					dialogF.dismiss();
				}
			}
		});


		TextView mTextView = mActionBar.getTitleView();
		if (mTextView != null) {
			mTextView.setTypeface(FontUtil.getTypeface(FontUtil.TITLE_FONT));
			mTextView.setTextSize(26);
			mTextView.setTextColor(Color.BLACK);
		}


		// matchLogicKeyName maps the tag's key to dictionary key names; element 0 is the one read
		// for the selected scene and written on a tap.
		final String[] watermarkNames = Util.matchLogicKeyName(String.valueOf(logicKey));
		final ArrayList<WaterMarkSceneItem> data = DataManager.getInstance().getWaterMarkSceneData(sceneId);
		// 获取推荐默认scene
		final String selectedId = String.valueOf(WaterMarkDictionary.getInstance().getOriginLogicData(watermarkNames[0]));
		// This check comes after the dialog was created, so on empty data that dialog is dropped
		// without content and null is returned.
		if (data == null || data.size() == 0) {
			RqdUtils.sendErrorMsg("[createFullScreenGridChooserDialog] dataSource empty, key:" + logicKey +
					"|keyType:" + keyType +
					"|sid:" + sceneId);
			return null;
		}
		final GridView gridView = (GridView) content.findViewById(R.id.grid);
		// getNumColumns exists only from API 11, so older systems assume two columns; the adapter
		// pads its rows with this number.
		int numColumns = Build.VERSION.SDK_INT >= 11 ? gridView.getNumColumns() : 2;
		// Holds one decoded image per data item. A bitmap pushed out of the cache, or removed by
		// evictAll on dismiss, is recycled at once, so no view may keep drawing it after it leaves
		// the cache.
		final LruCache<Integer, Bitmap> imageCache = new LruCache<Integer, Bitmap>(
				data.size()) {
			@Override
			protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				if (evicted && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};

		// key is the tag's keyName, null without a tag; the dynamic-expression branch uses it to
		// find the face slot.
		final String defaultValue = key;
		final String logicKeyF = logicKey;
		final Dialog dialogRef = dialog;
		final boolean isTimeEnumPickerF = isTimeEnumPicker;
		// The adapter set on the grid: it pads to whole rows like the other grid adapter, marks
		// the cell whose scene id equals selectedId with a foreground, and uses the method's
		// imageCache so cached bitmaps are recycled on dismiss.
		class GridSceneAdapter extends BaseAdapter {

			class GridSceneViewHolder {
				ImageView image;
				TextView label;
				TextView button;
			}

			@Override
			public int getCount() {
				int count = items.size();

				return count == 0 ? 0 : (count % numColumns == 0 ? count : count + (numColumns - count %
						numColumns));
			}

			@Override
			public Object getItem(int i) {
				//i表示第i个元素
				return i >= items.size() ? null : items.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GridSceneViewHolder holder;

				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(R.layout.wm_chooser_grid_item, null);

					holder = new GridSceneViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.label = (TextView) convertView.findViewById(R.id.label);
					holder.button = (TextView) convertView.findViewById(R.id.button);

					convertView.setTag(holder);
				} else {
					holder = (GridSceneViewHolder) convertView.getTag();
				}

				WaterMarkSceneItem item = (WaterMarkSceneItem) getItem(position);
				FrameLayout container = (FrameLayout) convertView;

				boolean isBlankItem = item == null ? true : false;
				boolean isSelected = isBlankItem ? false : (TextUtils.isEmpty(item.getSceneId()) ? false : item
						.getSceneId().equals(selectedId));

				Logger.debug(TAG, "createFullScreenGridChooserDialog getView, isBlankItem:" + isBlankItem + "|isSelected:" +
						isSelected);

				if (!isBlankItem) {
					if (item.getBgPath() != null && item.getBgPath().length() > 0) {
						isBGExit = true;
						Bitmap bmp_bg = BitmapUtils.decodeBGBitmap(context, item, imageSize);
						holder.image.setBackgroundDrawable(new BitmapDrawable(bmp_bg));
					}

					// A cache hit skips decoding; a miss is decoded at the layout size once any
					// item has had a background.
					Bitmap bitmap = imageCache.get(position);
					if (bitmap == null) {
						Logger.debug(TAG, "createFullScreenGridChooserDialog getView bitmap not in cache decode");
						bitmap = BitmapUtils.decodeBitmap(context, item, isBGExit ? layoutImageSize : imageSize);
					}

					if (bitmap == null) {
						holder.image.setImageBitmap(null);
						holder.button.setBackgroundResource(R.drawable.btn_icon_download);
						holder.button.setTag(holder.image);
						holder.button.setText(R.string.download);
						holder.button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						holder.button.setVisibility(View.VISIBLE);
					} else {
						// Putting a bitmap for a position already cached replaces the entry with
						// evicted false, so the override above does not recycle the replaced
						// bitmap.
						imageCache.put(position, bitmap);
						holder.image.setImageBitmap(bitmap);
						holder.button.setVisibility(View.GONE);
					}

					holder.label.setText(item.getSceneName());

					if (isSelected) {
						container.setForeground(context.getResources().getDrawable(R.drawable.grid_icon_selected));
					} else {
						container.setForeground(null);
					}
				} else {
					// Padding cells reset image, label, mark and button so a recycled cell shows
					// nothing.
					holder.image.setImageBitmap(null);
					holder.label.setText(null);
					container.setForeground(null);
					holder.button.setVisibility(View.GONE);
				}

				return convertView;
			}

			public GridSceneAdapter(Context context, List<WaterMarkSceneItem> items, int numColumns, String selectedId) {
				this.context = context;
				this.items = items;
				this.numColumns = numColumns;
				this.selectedId = selectedId;
				this.itemSetCache = new LruCache<Integer, Boolean>(items.size());
			}

			private boolean isBGExit = false;

			private final Context context;
			private final List<WaterMarkSceneItem> items;
			private final int numColumns;
			private final String selectedId;
			private LruCache<Integer, Boolean> itemSetCache;

		}
		gridView.setAdapter(new GridSceneAdapter(context, data, numColumns, selectedId));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past data.size() are padding cells and are ignored.
				if (position < data.size()) {
					String tSceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
					// The DOM and update type are read for the current watermark at tap time.
					WaterMarkDomData domData =
							CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(tSceneId);

					String sceneParentName = WatermarkDataManager.getInstance().getWatermarkUpdateType(tSceneId);
					// The scene's update type picks the branch: dynamic face expressions store the
					// tapped position instead of a dictionary value.
					boolean isDynamicExpression = "dynamicFaceExpression".equals(sceneParentName);

					if (isDynamicExpression) {
						WatermarkDataObserver.getInstance().onWatermarkChanged(tSceneId, tSceneId);
						// The grid position is written into the face slot that
						// getFaceIndexFromKeyname gives for the tag key, then the cached DOM is
						// refreshed so the new face shows.
						DataManager.getInstance().sceneIndexForFaces[DataManager.getInstance().getFaceIndexFromKeyname(defaultValue)] = position;
						if (domData != null && domData.rootElement != null) {
							domData.rootElement.refresh();
						}
						dialogRef.dismiss();
					}
					else {
						WaterMarkSceneItem item = data.get(position);
						// Both checks return early without dismissing or refreshing, leaving the
						// grid open when the image file is missing or cannot be decoded.
						if (!WatermarkUtils.isWatermarkFileExist(context, item.getSid(), item
										.getPicPath())) {
							return;
						}
						if (BitmapUtils.decodeBitmap(context, item.getSid(), item
								.getPicPath(), 0, new BitmapFactory.Options()) == null) {
							return;
						}
						// Items without a scene id are stored by their 1-based position: a tap on
						// position 2 stores "3".
						String value = TextUtils.isEmpty(item.getSceneId()) ? "" + (position + 1) : item
								.getSceneId();
						String shareTopic = item.getShareTopic();

						if (!isTimeEnumPickerF) {
							com.tencent.zebra.util.logging.Logger.log(TAG, "createFullScreenGridChooserDialog onItemClick, sceneId:" + item.getSceneId
									() + "|sid:" + item.getSid() + "|logic key:" + watermarkNames[0] + "|value:" + value);

							// For ordinary pickers the scene value is stored under the first
							// matched logic key, and the share topic follows the scene.
							WaterMarkDictionary.getInstance().updateLogicData(watermarkNames[0], value);
							com.tencent.zebra.util
									.logging.Logger.log(TAG, "[setOnItemClickListener-!isTimeEnumPicker] shareTopic=" + shareTopic);
							if (domData != null) {
								domData.setShareTopicByScene(shareTopic);
							}
						}
						else {
							// The first non-empty range wins in the order hour, week, month, and
							// its first entry is stored under that prefix plus the key, e.g. an
							// hour range with key foo writes mutableHour_foo. With no range
							// nothing is written, but the share topic is still set.
							String[] fonts = item.getRangeHour();
							String prefix = "mutableHour_";
							if (fonts == null || fonts.length <= 0) {
								fonts = item.getRangeWeek();
								prefix = "mutableWeek_";
							}
							if (fonts == null || fonts.length <= 0) {
								fonts = item.getRangeMonth();
								prefix = "mutableMonth_";
							}
							if (fonts != null && fonts.length > 0) {
								WaterMarkDictionary.getInstance().updateLogicData(prefix + logicKeyF,
										fonts[0]);
							}
							com.tencent.zebra.util.logging.Logger.log(TAG, "[setOnItemClickListener-isTimeEnumPicker] shareTopic=" + shareTopic);
							if (domData != null) {
								domData.setShareTopicByScene(shareTopic);
							}
						}
						dialogRef.dismiss();
					}

					// Reached after either branch; the early returns above skip this refresh.
					WatermarkShow.getInstance().refreshData();

				}
			}
		});

		// Finds the index of the first item whose scene id equals selectedId. With no match the
		// loop runs to the end, position equals data.size(), and the grid is not scrolled.
		int position = 0;
		for (WaterMarkSceneItem item : data) {
			boolean isBlankItem = item == null ? true : false;
			boolean isSelected = isBlankItem ? false : (TextUtils.isEmpty(item.getSceneId()) ? false : item
					.getSceneId().equals(selectedId));
			if (isSelected) {
				break;
			}
			position++;
		}

		Logger.debug(TAG, "Selected watermark position: " + position);
		Logger.debug(TAG, "Watermark dataSource size: " + data.size());
		Logger.debug(TAG, "Selected watermark position: " + position);
		Logger.debug(TAG, "Watermark dataSource size: " + data.size());

		if (position < data.size()) {
			gridView.setSelection(position);
		}

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// MATCH_PARENT on both axes with gravity on all four sides makes the grid content fill the
		// full-screen window.
		p.gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;

		dialog.addContentView(content, p);

		// On dismiss the cache is emptied, which recycles every cached bitmap through
		// entryRemoved, and the shared watermark image cache is cleared as well.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (imageCache != null) {
					imageCache.evictAll();
					CacheManager.getInstance().getWatermarkCache().clearImageCache();
				}
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Builds a list chooser of scenes for the key in msg.obj. It returns null after reporting an
	 * error when there is no scene data; otherwise a tap stores the chosen scene id, or the
	 * 1-based position when the id is empty, under the first matched logic key, sets the share
	 * topic, dismisses and refreshes the watermark.
	 */
	public static Dialog createFullScreenListChooserDialog(final Context context, Message msg) {

		// List adapter that marks the row whose scene id equals the default id and decodes the row
		// image only for the starrating key type.
		class ChooserAdapter extends BaseAdapter {

			class ViewHolder {
				ImageView image;
				ImageView selectImage;
			}

			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int i) {
				return mData.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wm_chooser_list_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.image_item);
					holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final WaterMarkSceneItem item = mData.get(position);

				boolean isSelected = TextUtils.isEmpty(item.getSceneId()) ? false : item
						.getSceneId().equals(mDefaultSceneId);
				if (isSelected) {
					holder.selectImage.setVisibility(View.VISIBLE);
				} else {
					holder.selectImage.setVisibility(View.GONE);
				}
				if ("starrating".equals(keyType)) {
					Bitmap b = BitmapUtils.decodeBitmap(mContext, item, 0);
					holder.image.setImageBitmap(b);
				}

				return convertView;
			}

			public ChooserAdapter(Context context, List<WaterMarkSceneItem> data, String defaultSceneId) {
				mContext = context;
				mData = data;

				new LruCacheNew<Integer, Boolean>(mData.size());

				mDefaultSceneId = defaultSceneId;
			}

			Context mContext;
			List<WaterMarkSceneItem> mData;
			private final String mDefaultSceneId;
			private String keyType;

		}

		String key = "";
		if (msg.obj != null && msg.obj instanceof WatermarkViewTag) {
			WatermarkViewTag setting = (WatermarkViewTag) msg.obj;
			key = setting.keyName;
		}
		String logicKey = "";
		logicKey = key;

		String sceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		// The key type decides in the list adapter whether row images are decoded.
		final String keyType = DataManager.getInstance().getCurrentType(sceneId, logicKey);
		final String[] watermarkNames = Util.matchLogicKeyName(logicKey);

		final ArrayList<WaterMarkSceneItem> data = DataManager.getInstance().getWaterMarkSceneData(sceneId);
		// 获取推荐默认scene
		final String selectedId = String.valueOf(WaterMarkDictionary.getInstance().getOriginLogicData(watermarkNames[0]));

		// Returning null here means callers must check the result before showing it.
		if (data == null || data.size() == 0) {
			RqdUtils.sendErrorMsg("[createFullScreenListChooserDialog] dataSource empty, key:" + logicKey + "|keyType:" +
					keyType + "|sid:" + sceneId);
			return null;
		}

		String title = DataManager.getInstance().getPickerTitle(sceneId, logicKey);
		final ActionBarDialog dialog = new ActionBarDialog(context, 33);
		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

		dialog.getActionBarView().setTitle(title);

		dialog.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view4) {
				dialog.dismiss();
			}
		});

		LayoutInflater mInflater = LayoutInflater.from(context);
		View content = mInflater.inflate(R.layout.wm_chooser_list, null);
		// The inflated layout's root is itself the ListView.
		ListView lv = (ListView) content;

		// The adapter set on the list: one row per scene with no padding; the check mark shows
		// only on the row whose scene id equals selectedId, and for starrating images are decoded
		// on every bind with no cache.
		class ListSceneAdapter extends BaseAdapter {

			class Holder {
				ImageView image;
				ImageView selectImage;
			}

			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int i) {
				return mItems.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = LayoutInflater.from(this.mContext).inflate(R.layout.wm_chooser_list_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.image_item);
					holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				WaterMarkSceneItem item = mItems.get(position);
				if (TextUtils.isEmpty(item.getSceneId()) ? false : item.getSceneId().equals(mSelectedId)) {
					holder.selectImage.setVisibility(View.VISIBLE);
				} else {
					holder.selectImage.setVisibility(View.GONE);
				}
				if ("starrating".equals(keyType)) {
					holder.image.setImageBitmap(BitmapUtils.decodeBitmap(context, item, 0));
				}
				return convertView;
			}

			public ListSceneAdapter(Context context, List<WaterMarkSceneItem> items, String selectedId) {
				this.mContext = context;
				mItems = items;
				new LruCache<Integer, Boolean>(mItems.size());
				mSelectedId = selectedId;
			}

			Context mContext;
			List<WaterMarkSceneItem> mItems;
			private final String mSelectedId;
		}

		lv.setAdapter(new ListSceneAdapter(context, data, selectedId));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < data.size()) {
					WaterMarkSceneItem item = data.get(position);
					// Example: a row at position 0 with no scene id stores "1".
					String value = TextUtils.isEmpty(item.getSceneId()) ? "" + (position + 1) : item
							.getSceneId();
					String shareTopic = item.getShareTopic();

					com.tencent.zebra.util.logging.Logger.log(TAG, "createFullScreenListChooserDialog onItemClick, sceneId:" + item.getSceneId()
							+ "|sid:" + item.getSid() + "|logic key:" + watermarkNames[0] +
							"|value:" + value);

					WaterMarkDictionary.getInstance().updateLogicData(watermarkNames[0], value);

					// The DOM is looked up by the current watermark id at tap time, so the share
					// topic goes to the watermark now on screen.
					WaterMarkDomData domData = CacheManager.getInstance().getWatermarkCache()
							.getWatermarkDomFromCache(WatermarkDataManager.getInstance().getCurrentWatermarkSid());
					if (domData != null) {
						domData.setShareTopicByScene(shareTopic);
					}
					dialog.dismiss();
					WatermarkShow.getInstance().refreshData();
				}
			}
		});

		int margin = context.getResources().getDimensionPixelSize(R.dimen.wm_chooser_grid_margin_left);

		// Only a left margin is applied to the list.
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = margin;
		p.rightMargin = 0;

		// This background colour replaces the one set right after construction.
		dialog.setBackgroundColor(context.getResources().getColor(R.color.white_background_color));
		dialog.getActionBarView().setHomeDrawable(context.getResources().getDrawable(R.drawable.btn_actionbar_home_selector));
		dialog.addContentView(content, p);
		TextView mTextView = dialog.getActionBarView().getTitleView();
		if (mTextView != null) {
			mTextView.setTextSize(26);
		}
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Builds the long-text chooser for lunar-term texts, with the same layout and editing
	 * sub-dialog as createLongTextChooserDialog; recommendations come from
	 * getSpecifiedLunarTermRecomData and the editor counts every character, line breaks included.
	 */
	public static Dialog createLunarWordsTextChooserDialog(final Context context, Object extraInfo) {

		class ChooserAdapter extends BaseAdapter {

			class ViewHolder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				// A null list gives 0 rows, header included; otherwise one header plus the items.
				return mData == null ? 0 : mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return mData == null ? null : mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					}
					else {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_label_recommend);
				}
				else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					}
					else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					}
					else if (position == cnt - 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					}
					else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public ChooserAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;
			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInInflater;

		}

		final TextLengthHolder t = new TextLengthHolder();
		WatermarkTextViewTag info = null;
		if (extraInfo != null && extraInfo instanceof WatermarkTextViewTag) {
			info = ((WatermarkTextViewTag) extraInfo);
			t.maxLength = info.maxLength;
		}
		boolean isShowTooltip = t.maxLength > 1000 ? true : false;
		// Here the 1000 offset is taken off only when present: 1015 gives a shown counter with
		// limit 15, while 15 keeps limit 15 and no counter.
		if (isShowTooltip) {
			t.maxLength = t.maxLength - 1000;
		}
		String keyName = "";
		if (info != null)
			keyName = info.keyName;
		String defaultTxtValue = "";
		if (info != null)
			defaultTxtValue = info.textValue;
		if (!TextUtils.isEmpty(defaultTxtValue)) {
			defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
		}

		int len = defaultTxtValue.length();
		len = (len < 0 ? 0 : defaultTxtValue.length());

		String sceneID = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		final List<String> data = DataManager.getInstance().getSpecifiedLunarTermRecomData(sceneID, "", keyName);
		final ActionBarDialog dialog = new ActionBarDialog(context, 289);

		String title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		if (!TextUtils.isEmpty(title)) {
			title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		}
		else {
			title = context.getString(R.string.wm_chooser_long_text_title);
		}

		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
		dialog.setTitle(title);

		LayoutInflater mInflater = LayoutInflater.from(context);
		final View content = mInflater.inflate(R.layout.wm_chooser_long_text, null);

		final TextView textItem = (TextView) content.findViewById(R.id.text_item);
		final TextView editButton = (TextView) content.findViewById(R.id.btn_text_edit);
		final View editor = content.findViewById(R.id.editor);
		final ListView listView = (ListView) content.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) content.findViewById(R.id.container);

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null &&
							view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container
									.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
						}
					}
					else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				}
				else {
					if (container.getForeground() == null) {
						container.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
					}
				}
			}
		});

		textItem.setText(defaultTxtValue);

		final String defaultValue = defaultTxtValue;
		final int textLength = len;
		final String key = keyName;
		final boolean isShowTip = isShowTooltip;
		// Alias of the holder captured by the editor's listeners.
		final TextLengthHolder t_holder = t;

		editor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final ActionBarDialog editDialog = new ActionBarDialog(context, 545);
				editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
				dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
				View content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
				final EditText editText = (EditText) content.findViewById(R.id.edit_text);
				editText.setText(defaultValue);
				editText.setSelection(textLength);

				final TextView label = (TextView) content.findViewById(R.id.label);
				// The count is the plain length of the stripped default, e.g. 18 characters
				// against a limit of 15 show a red 18/15.
				String num = null;
				if (textLength > t_holder.maxLength)
					num = "<font color=\"#DD4F4F\">" + textLength + "</font>";
				else
					num = "" + textLength;
				if (isShowTip)
					label.setText(Html.fromHtml(num + "/" + t_holder.maxLength));

				final ImageView btnClear = (ImageView) content.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
				btnClear.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Colouring starts at the limit itself, with no allowance for line breaks.
						if (isShowTip && s.length() >= t_holder.maxLength) {
							changeTextColor(context, s, t_holder.maxLength, editText, t_holder);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						t_holder.flag = false;
						int len = editText.getText().length();
						if (isShowTip && len >= 0) {
							String count = Integer.toString(len);
							if (len > t_holder.maxLength) {
								count = "<font color=\"#DD4F4F\">" + count + "</font>";
							}
							label.setText(Html.fromHtml(count + "/" + t_holder.maxLength));
						}

						btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
					}

				});

				editDialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editDialog.dismiss();
					}
				});

				// Confirm writes with isActiveClicked true, refreshes on a change and closes both
				// the editor and the chooser.
				editDialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isValueChanged = updateCostomizeTextLoginData(defaultValue, editText.getText()
								.toString(),
								key, true);
						if (isValueChanged) {
							DataManager.getInstance().sendRefreshWmMsg();
						}
						editDialog.dismiss();
						dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
						dialog.dismiss();
					}
				});

				editDialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
				editDialog.show();
			}
		});

		// The adapter set on the list; it tolerates a null data list by showing no rows at all.
		class LunarTextAdapter extends BaseAdapter {

			class Holder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				return mData == null ? 0 : mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return mData == null ? null : mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_label_recommend);
				} else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					} else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					} else if (position == (cnt - 1)) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					} else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public LunarTextAdapter(Context context, List<String> data) {
				this.mContext = context;
				this.mData = data;
				this.mInflater = LayoutInflater.from(this.mContext);
			}

			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInflater;

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;

		}
		listView.setAdapter(new LunarTextAdapter(context, data));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the header; position 1 reads element 0 of data.
				if (position > 0) {
					String text = data.get(position - 1);
					boolean isValueChanged = updateCostomizeTextLoginData(defaultValue, text, key, true);
					if (isValueChanged) {
						DataManager.getInstance().sendRefreshWmMsg();
					}
					Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
					dialog.dismiss();
				}
			}
		});

		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view5) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Persists the customized words for key in GlobalConfig; null or empty text is saved as null,
	 * so an empty string is never stored.
	 */
	public static void saveCustomizedWords(String ref, String key) {
		if (TextUtils.isEmpty(ref)) {
			GlobalConfig.setCostomizeWatermarkWords(key, null);
		} else {
			GlobalConfig.setCostomizeWatermarkWords(key, ref);
		}
	}

	/**
	 * Builds a chooser whose rows pair a dialect language with a sentence, shown as
	 * 【language】sentence. The current sentence comes from the tag and the language from the
	 * dictionary; the editor has one field for each, and both confirm and a row tap write the
	 * sentence under the tag's key and the language under fangyanStrLanguage.
	 */
	public static Dialog createDialectTextChooserDialog(final Context context, Object extraInfo) {

		class ChooserAdapter extends BaseAdapter {

			class ViewHolder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				return mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					}
					else {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_dialect_label_recommend);
				}
				else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					}
					else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					}
					else if (position == cnt - 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					}
					else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public ChooserAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;
			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInInflater;

		}

		final TextLengthHolder t1 = new TextLengthHolder();
		final TextLengthHolder t2 = new TextLengthHolder();
		WatermarkTextViewTag info = null;
		if (extraInfo != null && extraInfo instanceof WatermarkTextViewTag) {
			info = ((WatermarkTextViewTag) extraInfo);
			t1.maxLength = info.maxLength;
			// subMaxLength limits the language field and maxLength the sentence field; each has
			// its own 1000 flag below.
			t2.maxLength = info.subMaxLength;
		}
		boolean isShowTooltip1 = t1.maxLength > 1000 ? true : false;
		if (isShowTooltip1) {
			t1.maxLength = t1.maxLength - 1000;
		}
		boolean isShowTooltip2 = t2.maxLength > 1000 ? true : false;
		if (isShowTooltip2) {
			t2.maxLength = t2.maxLength - 1000;
		}

		String keyName = "";
		if (info != null)
			keyName = info.keyName;
		String defaultTxtValue = "";
		if (info != null)
			defaultTxtValue = info.textValue;
		if (!TextUtils.isEmpty(defaultTxtValue)) {
			defaultTxtValue = defaultTxtValue.replaceAll("\n", "");
		}

		int len = defaultTxtValue.length();
		len = (len < 0 ? 0 : defaultTxtValue.length());

		String sceneID = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		final List<String> data = DataManager.getInstance().getWatermarkRecomData(sceneID, "", keyName);
		// Languages are read under a fixed key and paired by index with the sentence
		// recommendations.
		final List<String> dataLang = DataManager.getInstance().getWatermarkRecomData(sceneID, "", "fangyanStrLanguage");
		// Pairs stop at the shorter list: 5 sentences and 3 languages give 3 rows.
		final List<String> recos = composeRecommends(data, dataLang);
		// The current language comes from the dictionary, cut to the language limit; with none
		// stored the first recommended language or a built-in default is used.
		String frontValue = getLanguageValue("fangyanStrLanguage", t2.maxLength, dataLang);
		// lengLang places the language field's cursor after its text.
		int lengLang = frontValue.length();
		lengLang = (lengLang < 0 ? 0 : frontValue.length());

		final ActionBarDialog dialog = new ActionBarDialog(context, 289);

		String title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		if (!TextUtils.isEmpty(title)) {
			title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		}
		else {
			title = context.getString(R.string.wm_chooser_dialect_text_title);
		}

		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
		dialog.setTitle(title);

		LayoutInflater mInflater = LayoutInflater.from(context);
		final View content = mInflater.inflate(R.layout.wm_chooser_dialect_text, null);

		final TextView textItem = (TextView) content.findViewById(R.id.text_item);
		final TextView editButton = (TextView) content.findViewById(R.id.btn_text_edit);
		final View editor = content.findViewById(R.id.editor);
		final ListView listView = (ListView) content.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) content.findViewById(R.id.container);

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null &&
							view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container
									.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
						}
					}
					else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				}
				else {
					if (container.getForeground() == null) {
						container.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
					}
				}
			}
		});

		// The current pair is shown in the same bracketed form as the rows.
		textItem.setText(composeRecommend(defaultTxtValue, frontValue));

		final String defaultValue = defaultTxtValue;
		final String defaultLang = frontValue;
		final int textLength = len;
		final int langLength = lengLang;
		final String key = keyName;
		final boolean isShowTip1 = isShowTooltip1;
		final boolean isShowTip2 = isShowTooltip2;
		final TextLengthHolder t1_holder = t1;
		final TextLengthHolder t2_holder = t2;

		editor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final ActionBarDialog editDialog = new ActionBarDialog(context, 545);
				editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
				dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

				View content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_dialect_text_edit, null);
				final EditText editText = (EditText) content.findViewById(R.id.edit_sentence);
				editText.setText(defaultValue);
				editText.setSelection(textLength);
				final EditText editText2 = (EditText) content.findViewById(R.id.edit_language);
				editText2.setText(defaultLang);
				editText2.setSelection(langLength);

				// One label serves both fields; it starts with the sentence count, and the focus
				// listeners switch it to whichever field gains focus.
				final TextView label = (TextView) content.findViewById(R.id.label);
				String num = null;
				if (textLength > t1_holder.maxLength)
					num = "<font color=\"#DD4F4F\">" + textLength + "</font>";
				else
					num = "" + textLength;
				if (isShowTip1)
					label.setText(Html.fromHtml(num + "/" + t1_holder.maxLength));

				editText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							// Focus moving into the sentence field redraws the label with the
							// sentence holder's count and limit.
							updateLengthTip(t1_holder, editText, label, "#DD4F4F");
						}
					}
				});

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Each field colours against its own holder, so the sentence and language
						// limits and guards are independent.
						if (isShowTip1 && s.length() >= t1_holder.maxLength) {
							changeTextColor(context, s, t1_holder.maxLength, editText, t1_holder);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (isShowTip1) {
							updateLengthTip(t1_holder, editText, label, "#DD4F4F");
						}
					}

				});

				editText2.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							updateLengthTip(t2_holder, editText2, label, "#DD4F4F");
						}
					}
				});

				editText2.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (isShowTip2 && s.length() >= t2_holder.maxLength) {
							changeTextColor(context, s, t2_holder.maxLength, editText2, t2_holder);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (isShowTip2) {
							updateLengthTip(t2_holder, editText2, label, "#DD4F4F");
						}
					}

				});

				editDialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editDialog.dismiss();
					}
				});

				editDialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean hasChanged = false;
						hasChanged = updateCostomizeTextLoginData(defaultValue, editText.getText().toString(),
								key, true);
						// The |= operator evaluates both updates even when the first already
						// reported a change, so the language is written too; || would skip it.
						hasChanged |= updateCostomizeTextLoginData(defaultLang, editText2.getText().toString
								(), "fangyanStrLanguage", true);
						if (hasChanged) {
							DataManager.getInstance().sendRefreshWmMsg();
						}
						editDialog.dismiss();
						dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
						dialog.dismiss();
					}
				});

				editDialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
				editDialog.show();
			}
		});

		// Adapter over the composed pairs, with the dialect header at position 0; it needs a
		// non-null list, which composeRecommends always returns.
		class DialectAdapter extends BaseAdapter {

			class Holder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				return this.mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return this.mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_dialect_label_recommend);
				} else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					} else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					} else if (position == (cnt - 1)) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					} else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public DialectAdapter(Context context, List<String> data) {
				this.mContext = context;
				this.mData = data;
				this.mInflater = LayoutInflater.from(this.mContext);
			}

			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInflater;

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;

		}
		listView.setAdapter(new DialectAdapter(context, recos));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					String text = recos.get(position - 1);
					// The tapped pair is split back into the language (element 0) and the sentence
					// (element 1).
					String[] splited = splitDialect(text);
					Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
					boolean hasChanged = false;
					hasChanged = updateCostomizeTextLoginData(defaultValue, splited[1], key, true);
					// Both writes run for the same reason as in the editor's confirm, and one
					// refresh covers either change.
					hasChanged |= updateCostomizeTextLoginData(defaultLang, splited[0], "fangyanStrLanguage"
							, true);
					if (hasChanged) {
						DataManager.getInstance().sendRefreshWmMsg();
					}
					dialog.dismiss();
				}
			}
		});

		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view5) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Returns the stored value for logicKey cut to lengthLimit characters, e.g. "abcdef" with
	 * limit 4 gives "abcd". With nothing stored it falls back to the first list entry, then to a
	 * built-in default string; neither fallback is cut.
	 */
	private static String getLanguageValue(String logicKey, int lengthLimit, List<String> list) {
		String obj = null;
		obj = (String) WaterMarkDictionary.getInstance().getOriginLogicData(logicKey);
		if (null == obj) {
			String defaultValue = null;
			if (list != null && list.size() > 0) {
				defaultValue = list.get(0);
			}
			if (defaultValue == null)
				return "上海话";
			else
				return defaultValue;
		} else {
			if (obj.length() > lengthLimit) {
				obj = obj.substring(0, lengthLimit);
			}
		}
		return obj;
	}

	/**
	 * Puts lang in 【 】 brackets ahead of the text; splitDialect reverses this.
	 */
	private static String composeRecommend(String recommend, String lang) {
		return "【" + lang + "】" + recommend;
	}

	/**
	 * Builds pairs index by index up to the shorter list; both lists must be non-null.
	 */
	private static List<String> composeRecommends(List<String> recommends, List<String> langs) {
		final int leng = Math.min(recommends.size(), langs.size());
		List<String> recos = new ArrayList<String>();
		for (int i = 0; i < leng; ++i) {
			recos.add(i, composeRecommend(recommends.get(i), langs.get(i)));
		}
		return recos;

	}

	/**
	 * Splits on the closing bracket and drops the opening one: "【A】hello" gives A and hello. A
	 * text that itself holds 】 gives more than two parts, and String.split drops trailing empty
	 * parts, so "【A】" yields one element.
	 */
	private static String[] splitDialect(String complex) {
		String[] temp = complex.split("】");
		temp[0] = temp[0].substring(1);
		return temp;
	}

	/**
	 * Redraws label as count/limit for the field's current text, with the count in tinct when over
	 * the limit, and clears the holder's colouring guard so the next over-length edit colours
	 * again.
	 */
	private static void updateLengthTip(TextLengthHolder t, EditText edit, TextView label, String tinct) {
		t.flag = false;
		int len = edit.getText().length();
		if (len >= 0) {
			String count = Integer.toString(len);
			if (len > t.maxLength) {
				count = "<font color=\"" + tinct + "\">" + count + "</font>";
			}
			label.setText(Html.fromHtml(count + "/" + t.maxLength));
		}
	}

	/**
	 * Builds the anniversary editor: an event name field and a date text prefilled from the last
	 * chosen anniversary of the type given by key, a date picker on the date, and a record list of
	 * earlier anniversaries that fills both fields. Confirm saves the pair with the current time,
	 * requests a refresh and notifies the observer.
	 */
	public static Dialog createAnniversaryDialog(final Context context, final String key) {
		// Marker subclass: rows of this type are drawn as section headers and recognised by
		// instanceof.
		class MemorialDayHistoryHeader extends MemorialDayHistoryItem {
		}

		class AnniAdapter extends BaseAdapter {
			static final int TOTAL_TYPE_COUNT = 2;
			static final int TYPE_CONTENT = 1;
			static final int TYPE_HEADER = 0;
			private Context mContext;
			private List<MemorialDayHistoryItem> mData;

			AnniAdapter(Context context, List<MemorialDayHistoryItem> data) {
				mContext = context;
				mData = data;
			}

			@Override
			public boolean isEnabled(int position) {
				return getItemViewType(position) == TYPE_CONTENT;
			}

			@Override
			public int getCount() {
				return mData == null ? 0 : mData.size();
			}

			@Override
			public int getItemViewType(int position) {
				// The row type is read from each item's class, so headers and records may be mixed
				// in any order.
				return mData.get(position) instanceof MemorialDayHistoryHeader ? TYPE_HEADER : TYPE_CONTENT;
			}

			@Override
			public int getViewTypeCount() {
				return TOTAL_TYPE_COUNT;
			}

			@Override
			public Object getItem(int position) {
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int itemType = getItemViewType(position);
				MemorialDayHistoryItem item = mData.get(position);
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					switch (itemType) {
						case TYPE_HEADER:
							convertView = LayoutInflater.from(mContext)
									.inflate(R.layout.wm_chooser_anniversary_list_header, null);
							holder.text1 = (TextView) convertView.findViewById(R.id.text1);
							break;
						case TYPE_CONTENT:
							convertView = LayoutInflater.from(mContext)
									.inflate(R.layout.wm_chooser_anniversary_list_content, null);
							holder.text1 = (TextView) convertView.findViewById(R.id.text1);
							holder.text2 = (TextView) convertView.findViewById(R.id.text2);
							break;
						default:
							break;
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Headers carry their label in name; only content rows have a date view to fill.
				holder.text1.setText(item.name);
				if (itemType == TYPE_CONTENT) {
					holder.text2.setText(item.date);
				}
				return convertView;
			}

			class ViewHolder {
				TextView text1;
				TextView text2;
			}
		}

		int index = 0;
		// babymemorialDay selects type 1; every other key uses type 0.
		if ("babymemorialDay".equals(key)) {
			index = 1;
		} else {
			index = 0;
		}
		final int type = index;
		// The last chosen anniversary of this type prefills the fields; null leaves them empty.
		final MemorialDayHistoryItem item = DataManager.getInstance().getLastChosenAniversary(type);

		final ActionBarDialog dialog = new ActionBarDialog(context, 33);
		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
		dialog.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view1) {
				dialog.dismiss();
			}
		});

		LayoutInflater mInflater = LayoutInflater.from(context);
		View content = mInflater.inflate(R.layout.wm_chooser_anniversary, null);
		final EditText eventText = (EditText) content.findViewById(R.id.event_edit_text);
		final TextView dateText = (TextView) content.findViewById(R.id.date_text_view);
		final TextView recordButton = (TextView) content.findViewById(R.id.event_record);

		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new record is built from whatever the two fields show, even when empty, and
				// stamped with the current time.
				MemorialDayHistoryItem anniItem = new MemorialDayHistoryItem();
				anniItem.name = eventText.getText().toString();
				anniItem.date = dateText.getText().toString();
				anniItem.updateTime = System.currentTimeMillis();
				// The record is saved into the same type slot it was read from.
				DataManager.getInstance().setLatestChosenAnniversary(anniItem, type);
				DataManager.getInstance().sendRefreshWmMsg();
				WatermarkDataObserver.getInstance().onAnniversaryEdit();
				dialog.dismiss();
			}
		});

		List<MemorialDayHistoryItem> usedItem = DataManager.getInstance().getLatesUsedAnniversary();
		// The record button appears only when at least one used anniversary exists when the dialog
		// is built.
		if (usedItem.size() > 0) {
			recordButton.setVisibility(View.VISIBLE);
		} else {
			recordButton.setVisibility(View.GONE);
		}

		String eventName = null;
		String eventDate = null;
		if (item != null && !TextUtils.isEmpty(item.name)) {
			eventName = item.name;
		}
		if (!TextUtils.isEmpty(eventName)) {
			eventText.setText(eventName);
			eventText.setSelection(eventName.length());
		}

		if (item != null && !TextUtils.isEmpty(item.date)) {
			eventDate = item.date;
		}
		if (!TextUtils.isEmpty(eventDate)) {
			dateText.setText(eventDate);
		}

		final String pickedDefault = eventDate;
		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view1) {
				// The picker starts from the date saved when the dialog was built, or from today when
				// none was saved; not from one picked since.
				{
					Date date = null;
					try {
						// A value that fails to parse is only printed, and the picker then opens
						// on today.
						if (!TextUtils.isEmpty(pickedDefault))
							date = DateUtils.DATE_YYMMDD_FORMAT.parse(pickedDefault);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					Calendar calendar = Calendar.getInstance();
					if (date != null) {
						calendar.setTime(date);
					}

					int year = calendar.get(Calendar.YEAR);
					int monthOfYear = calendar.get(Calendar.MONTH);
					int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog mDatePickerDialog = new DatePickerDialog(context,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
													  int dayOfMonth) {
									// The picker's month is 0-based, so 1 is added; parts are not
									// zero-padded, so month index 2 and day 7 give -3-7 after the
									// year.
									dateText.setText(Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth));
								}
							}, year, monthOfYear, dayOfMonth);
					mDatePickerDialog.show();
				}
			}
		});

		// record listener
		recordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view1) {
				// A fresh record dialog and list are built on every tap.
				final ActionBarDialog recordDialog = new ActionBarDialog(context, 33);
				recordDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

				recordDialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view5) {
						recordDialog.dismiss();
					}
				});
				View content2 = LayoutInflater.from(context).inflate(R.layout.list, null);
				final ListView listView = (ListView) content2.findViewById(R.id.list);
				List<MemorialDayHistoryItem> data = DataManager.getInstance().getLatesUsedAnniversary();
				List<MemorialDayHistoryItem> data2 = new ArrayList<MemorialDayHistoryItem>();
				// The system anniversary is offered, under its own header, only for type 0.
				if (type != 1) {
					MemorialDayHistoryItem recentlyRecord = DataManager.getInstance().getSystemAnniversary();
					if (recentlyRecord != null) {
						MemorialDayHistoryHeader recordHeader = new MemorialDayHistoryHeader();
						recordHeader.name = context.getString(R.string.anni_record_list_header_recent);
						data2.add(recordHeader);
						data2.add(recentlyRecord);
					}
				}
				// Used anniversaries follow under a second header; with neither section present
				// the list is empty.
				if (data != null && data.size() > 0) {
					MemorialDayHistoryHeader recordHeader = new MemorialDayHistoryHeader();
					recordHeader.name = context.getString(R.string.anni_record_list_header_used);
					data2.add(recordHeader);
					data2.addAll(data);
				}
				com.tencent.zebra.util.logging.Logger.log(TAG, "data size:" + data2.size());
				listView.setAdapter(new AnniAdapter(context, data2));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Header rows are MemorialDayHistoryHeader items, which are
						// MemorialDayHistoryItems too, since header rows can be clicked.
						MemorialDayHistoryItem selected = (MemorialDayHistoryItem) parent.getItemAtPosition(position);
						// Choosing a record fills both fields but saves nothing; the parent
						// dialog's confirm still has to be pressed.
						eventText.setText(selected.name);
						dateText.setText(selected.date);
						recordDialog.dismiss();
					}
				});
				recordDialog.addContentView(content2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				recordDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
				recordDialog.show();
			}
		});

		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);
		return dialog;

	}

	/**
	 * Stores the new value; returns true when it was changed or cleared.
	 */
	static boolean updateCostomizeTextLoginData(String defaultValue, String value, String key,
												boolean isActiveClicked) {
		// An empty value clears the key: the cached DOM of the current watermark is dropped, the
		// text and its Length entry are set to empty and 0, and the saved words are cleared when
		// isActiveClicked. This counts as a change even when the value was already empty.
		boolean hasChanged = false;
		if (TextUtils.isEmpty(value)) {
			if (isActiveClicked) {
				saveCustomizedWords(null, key);
			}
			String sceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
			CacheManager.getInstance().getWatermarkCache().removeWatermarkDomFromCache(sceneId);
			WaterMarkDictionary.getInstance().updateLogicData(key, "");
			WaterMarkDictionary.getInstance().updateLogicData(key + "Length", "" + 0);
			hasChanged = true;
		} else if (!defaultValue.equals(value)) {
			WaterMarkDictionary.getInstance().updateLogicData(key, value);
			WaterMarkDictionary.getInstance().updateLogicData(key + "Length", "" + value.length());
			hasChanged = true;
			if (isActiveClicked) {
				saveCustomizedWords(value, key);
			}
		}

		return hasChanged;
	}

	/**
	 * Re-sets the field's text with the characters from maxLength onwards in the too-long colour,
	 * keeping the cursor. setText fires the field's TextWatcher again; setting t.flag first makes
	 * that nested onTextChanged skip this method, and the nested afterTextChanged clears it.
	 * Example: limit 12 and 15 characters colour indices 12 to 14.
	 */
	private static void changeTextColor(final Context context, CharSequence s, final int maxLength,
										final EditText editText, TextLengthHolder t) {
		if (!t.flag) {
			t.flag = true;
			SpannableString spannable = new SpannableString(
					s.toString());
			int selectedIndex = editText.getSelectionEnd();
			ForegroundColorSpan rangeRed = new ForegroundColorSpan(context
					.getResources().getColor(
							R.color.text_too_long_color));

			// At exactly maxLength nothing is coloured, but the text is still re-set and the
			// cursor restored.
			if (maxLength < s.toString().length())
				spannable.setSpan(rangeRed, maxLength, s
						.toString().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.setText(spannable);
			// The old selection end is restored after the text is replaced, so typing continues
			// where it was.
			editText.setSelection(selectedIndex);
		}
	}

	/**
	 * Builds a single-field editor for a profile value named by the bundle. Confirm, when the text
	 * differs from what was shown, cuts it to the limit, saves it as personal info under
	 * refKeyName and writes it to the dictionary under keyName, using the default nickname text
	 * for an empty value, then refreshes the watermark.
	 */
	public static Dialog createProfileEditDialog(final Context context, String mSceneId, Bundle bundle) {
		final TextLengthHolder textLengthHolder = new TextLengthHolder();
		// A missing bundle makes keyName, refKeyName and hint empty, and the limit stays at its
		// default of 12.
		final String keyName = bundle == null ? "" : bundle.getString("keyName");
		final String refKeyName = bundle == null ? "" : bundle.getString("refKeyName");
		final String hint = bundle == null ? "" : bundle.getString("hint");
		// The stored dictionary value takes priority over the bundle's default text.
		String txtValue = (String) WaterMarkDictionary.getInstance().getOriginLogicData(keyName);

		String defaultValue = "";
		String defaultTxtValue = null;
		if (TextUtils.isEmpty(txtValue)) {
			if (bundle == null) {
				defaultValue = "";
			} else {
				defaultValue = bundle.getString("defaultTxtValue");
				if (TextUtils.isEmpty(defaultValue)) {
					defaultValue = "";
				} else {
					// Only the bundle default has its breaks removed; a dictionary value is used
					// as stored.
					defaultValue = (defaultValue).replaceAll("\n", "");
				}
			}

		} else {
			defaultValue = txtValue;
		}

		defaultTxtValue = defaultValue;

		// the default nickname is shown as an empty field
		if (context.getString(R.string.nickname_default_text).equals(defaultValue)) {
			defaultTxtValue = "";
		}

		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, which turns the counter and colouring
			// off.
			textLengthHolder.maxLength = bundle.getInt("maxLen");
			int keyBoardType = bundle.getInt("keyBoardType");
		}

		int len = defaultTxtValue.length();
		len = (len < 0 ? 0 : defaultTxtValue.length());

		final String sceneId = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		final ActionBarDialog dialog = new ActionBarDialog(context, 545);
		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

		final View content;
		// Limits above 20 use the long edit layout, others the mid layout.
		if (20 < textLengthHolder.maxLength) {
			content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_long_text_edit, null);
		} else {
			content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_mid_text_edit, null);
		}

		final EditText editText = (EditText) content.findViewById(R.id.edit_text);
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}

		editText.setText(defaultTxtValue);
		// len is measured on the shown text, so the cursor lands after it.
		editText.setSelection(len);

		final TextView label = (TextView) content.findViewById(R.id.label);
		// A limit of 0 means no limit: the label is hidden and the watcher never colours.
		if (textLengthHolder.maxLength == 0) {
			label.setVisibility(View.GONE);
		} else {
			String s = len > textLengthHolder.maxLength ? ("<font color=\"#DD4F4F\">" + len + "</font>") : ("" + len);
			label.setText(Html.fromHtml(s + "/" + textLengthHolder.maxLength));
		}

		final ImageView btnClear = (ImageView) content.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Colouring only runs when a limit is set and reached.
				if (textLengthHolder.maxLength != 0 && s.length() >= textLengthHolder.maxLength) {
					changeTextColor(context, s, textLengthHolder.maxLength, editText, textLengthHolder);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = editText.getText().length();
				// With no limit only the clear button is updated.
				if (textLengthHolder.maxLength > 0) {
					textLengthHolder.flag = false;
					if (len >= 0) {
						String count = Integer.toString(len);
						if (len > textLengthHolder.maxLength) {
							count = "<font color=\"#DD4F4F\">" + count + "</font>";
						}
						label.setText(Html.fromHtml(count + "/" + textLengthHolder.maxLength));
					}
				}

				btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
			}

		});

		dialog.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		final String refKey = refKeyName;
		final String nameKey = keyName;
		final String defaultValue1 = defaultTxtValue;
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view4) {
				String newValue = editText.getText().toString();
				// The change check compares against the text first shown, so leaving the default
				// nickname field empty writes nothing.
				if (!defaultValue1.equals(newValue)) {
					if (textLengthHolder.maxLength > 0 && textLengthHolder.maxLength < newValue.length()) {
						// Example: limit 10 and 14 characters typed keep the first 10.
						newValue = newValue.substring(0, textLengthHolder.maxLength);
					}
					DataManager.getInstance().saveSpecifiedPersonalInfo(refKey, newValue);
					if (!TextUtils.isEmpty(newValue)) {
						WaterMarkDictionary.getInstance().updateLogicData(nameKey, newValue);
					} else {
						// An empty value is saved as empty personal info but shown on the
						// watermark as the default nickname.
						WaterMarkDictionary.getInstance().updateLogicData(nameKey,
								context.getString(R.string.nickname_default_text));
					}

					WatermarkShow.getInstance().refreshData();
				}
				dialog.dismiss();
			}
		});


		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Builds a chooser for a lyric and its title, with rows shown as 【title】lyric wrapped every 12
	 * characters. Lyrics are stored with one leading line break, which the editor removes for
	 * display and adds back on save. Limits come from the tag as given, and blank entries are
	 * never written from the editor.
	 */
	public static Dialog createLyricsChooserDialog(final Context context, Object extraInfo) {

		class ChooserAdapter extends BaseAdapter {

			class ViewHolder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				return mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(R.layout.wm_chooser_lyrics_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					}
					else {
						convertView = mInInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.wm_chooser_recommend_lyrics);
				}
				else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					}
					else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					}
					else if (position == cnt - 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					}
					else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public ChooserAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;
			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInInflater;

		}

		final TextLengthHolder lyricsHolder = new TextLengthHolder();
		final TextLengthHolder titleHolder = new TextLengthHolder();
		WatermarkTextViewTag info = null;
		if (extraInfo != null && extraInfo instanceof WatermarkTextViewTag) {
			info = ((WatermarkTextViewTag) extraInfo);
			// maxLength limits the lyric and subMaxLength the title.
			lyricsHolder.maxLength = info.maxLength;
			titleHolder.maxLength = info.subMaxLength;
		}

		String keyName = "";
		if (info != null)
			keyName = info.keyName;
		String defaultTxtValue = "";
		if (info != null)
			defaultTxtValue = info.textValue;

		// textLength is the stored lyric's length, leading break included, since no line breaks
		// are stripped here.
		int len = defaultTxtValue.length();
		len = (len < 0 ? 0 : defaultTxtValue.length());

		String sceneID = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
		final List<String> data = DataManager.getInstance().getWatermarkRecomData(sceneID, "", keyName);
		final List<String> dataTitle = DataManager.getInstance().getWatermarkRecomData(sceneID, "", "lyricTitle");
		// recos pairs each lyric with the title at the same index, up to the shorter list.
		final List<String> recos = composeRecommends(data, dataTitle);
		// The title comes from saved custom words first, then the dictionary, then the first
		// recommended title, cut to the title limit.
		String frontValue = getFrontValue("lyricTitle", titleHolder.maxLength, dataTitle);
		int titleLen = frontValue.length();
		titleLen = (titleLen < 0 ? 0 : frontValue.length());

		final ActionBarDialog dialog = new ActionBarDialog(context, 289);

		String title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		if (!TextUtils.isEmpty(title)) {
			title = DataManager.getInstance().getPickerTitle(sceneID, keyName);
		}
		else {
			title = context.getString(R.string.wm_chooser_lyrics_text_title);
		}

		dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
		dialog.setTitle(title);

		LayoutInflater mInflater = LayoutInflater.from(context);
		// The dialect chooser layout is reused for lyrics.
		final View content = mInflater.inflate(R.layout.wm_chooser_dialect_text, null);

		final TextView textItem = (TextView) content.findViewById(R.id.text_item);
		final TextView editButton = (TextView) content.findViewById(R.id.btn_text_edit);
		final View editor = content.findViewById(R.id.editor);
		final ListView listView = (ListView) content.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) content.findViewById(R.id.container);

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null &&
							view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container
									.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
						}
					}
					else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				}
				else {
					if (container.getForeground() == null) {
						container.setForeground(context.getResources().getDrawable(R.drawable.long_text_chooser_text_shadow));
					}
				}
			}
		});

		textItem.setText(composeRecommend(defaultTxtValue, frontValue));

		final String defaultValue = defaultTxtValue;
		final int titleLength = titleLen;
		final int textLength = len;
		final String key = keyName;
		final String defaultTitle = frontValue;

		editor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final ActionBarDialog editDialog = new ActionBarDialog(context, 289);
				editDialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));
				dialog.setBackgroundColor(context.getResources().getColor(R.color.watermark_chooser_bg));

				View content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_lyrics_text_edit, null);
				final EditText editText = (EditText) content.findViewById(R.id.edit_lyrics);
				// Example: stored "\nla la" is shown as "la la"; only the first break is removed.
				String lyrics = replaceStringFirstWrapSign(defaultValue);
				int lyricsLen = lyrics.length() < 0 ? 0 : lyrics.length();
				editText.setText(lyrics);
				editText.setSelection(lyricsLen);

				final EditText editTitle = (EditText) content.findViewById(R.id.edit_lyrics_name);
				editTitle.setText(defaultTitle);
				editTitle.setSelection(titleLength);

				final ImageView btnClearName = (ImageView) content.findViewById(R.id.btn_clear_name);
				btnClearName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editTitle.setText("");
					}
				});
				// The title clear button starts visible only when a title is shown.
				btnClearName.setVisibility(titleLength > 0 ? View.VISIBLE : View.GONE);

				final TextView label = (TextView) content.findViewById(R.id.label);
				// The lyrics count is shown even without the 1000 flag. No 1000 is taken off here,
				// so the raw limit from WatermarkTextViewTag is used.
				label.setText(Html.fromHtml((textLength > lyricsHolder.maxLength ? "<font color=\"#DD4F4F\">"
						+ textLength + "</font>" : "" + textLength) + "/" + lyricsHolder.maxLength));
				String num = titleLength > titleHolder.maxLength ? "<font color=\"#DD4F4F\">" + titleLength
						+ "</font>" : "" + titleLength;
				final TextView nameLabel = (TextView) content.findViewById(R.id.name_count_label);
				nameLabel.setText(Html.fromHtml(num + "/" + titleHolder.maxLength));

				final ImageView btnClear = (ImageView) content.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
				btnClear.setVisibility(textLength <= 0 ? View.GONE : View.VISIBLE);

				// Focusing the lyric field redraws its count label and clear button and resets the
				// lyric holder's colouring guard.
				editText.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							lyricsHolder.flag = false;
							int len = editText.getText().length();
							if (len >= 0) {
								String count = Integer.toString(len);
								if (len > lyricsHolder.maxLength) {
									count = "<font color=\"#DD4F4F\">" + count + "</font>";
								}
								label.setText(Html.fromHtml(count + "/" + lyricsHolder.maxLength));
							}
							btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
						}
					}
				});

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The lyric colouring runs whenever the limit is reached, with no counter
						// flag to check.
						if (s.length() >= lyricsHolder.maxLength) {
							changeTextColor(context, s, lyricsHolder.maxLength, editText, lyricsHolder);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						lyricsHolder.flag = false;
						int len = editText.getText().length();
						if (len >= 0) {
							String count = Integer.toString(len);
							if (len > lyricsHolder.maxLength) {
								count = "<font color=\"#DD4F4F\">" + count + "</font>";
							}
							label.setText(Html.fromHtml(count + "/" + lyricsHolder.maxLength));
						}
						btnClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
					}

				});

				editTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							updateLengthTip(titleHolder, editTitle, nameLabel, "#DD4F4F");
						}
					}
				});

				editTitle.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.length() >= titleHolder.maxLength) {
							changeTextColor(context, s, titleHolder.maxLength, editTitle, titleHolder);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// updateLengthTip also clears the title holder's colouring guard before
						// the clear button is updated.
						updateLengthTip(titleHolder, editTitle, nameLabel, "#DD4F4F");
						int len = editTitle.getText().length();
						btnClearName.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
					}

				});

				editDialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editDialog.dismiss();
					}
				});

				editDialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The leading break is added back before comparing, so an unchanged lyric
						// equals the stored value and writes nothing.
						String newLyrics = addStringFirstWrapSign(editText.getText().toString());
						// Empty or whitespace-only input is skipped entirely: it neither clears
						// the stored lyric nor counts as a change.
						boolean lyricsChanged = !TextUtils.isEmpty(newLyrics) && !TextUtils.isEmpty(newLyrics.trim())
								? updateCostomizeTextLoginData(defaultValue, newLyrics, key, true) : false;
						String newTitle = editTitle.getText().toString();
						// The title follows the same rule: blank input is skipped, otherwise it is
						// stored under the fixed lyricTitle key.
						boolean titleChanged = !TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(newTitle.trim())
								? updateCostomizeTextLoginData(defaultTitle, newTitle, "lyricTitle", true) : false;
						if (lyricsChanged || titleChanged) {
							DataManager.getInstance().sendRefreshWmMsg();
						}
						editDialog.dismiss();
						// The chooser switches to the right-hand animation before dismissing,
						// matching the editor.
						dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
						dialog.dismiss();
					}
				});

				editDialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				editDialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
				editDialog.show();
			}
		});

		// wrapedRecos is only for display; taps read the matching unwrapped entry in recos.
		List<String> wrapedRecos = parse2WrapedStrings(recos);

		// The adapter set on the list, with the lyrics header at position 0 and one wrapped row
		// per pair.
		class LyricsAdapter extends BaseAdapter {

			class Holder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public int getCount() {
				return this.mData.size() + 1;
			}

			@Override
			public Object getItem(int i) {
				return this.mData.get(i - 1);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					if (getItemViewType(position) == 0) {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_lyrics_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = this.mInflater.inflate(R.layout.wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				if (getItemViewType(position) == 0) {
					holder.text.setText(R.string.wm_chooser_recommend_lyrics);
				} else {
					holder.text.setText((String) getItem(position));
					int cnt = getCount();
					if (cnt == 1) {
						holder.container.setBackgroundResource(R.drawable.list_single_item_bg);
					} else if (position == 1) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_top);
					} else if (position == (cnt - 1)) {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_bottom);
					} else {
						holder.container.setBackgroundResource(R.drawable.list_item_bg_middle);
					}
				}
				return convertView;
			}

			public LyricsAdapter(Context context, List<String> data) {
				this.mContext = context;
				this.mData = data;
				this.mInflater = LayoutInflater.from(this.mContext);
			}

			private Context mContext;
			private List<String> mData;
			private LayoutInflater mInflater;

		}
		listView.setAdapter(new LyricsAdapter(context, wrapedRecos));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					// Reading recos rather than the wrapped list keeps the inserted display breaks
					// out of the stored value.
					String text = recos.get(position - 1);
					String[] splited = splitDialect(text);
					Log.v(TAG, "onItemClick, position:" + position + "|text:" + text);
					// Only the recommended lyric body gets the leading break of stored lyrics. The
					// title part is stored as split.
					String lyrics = addStringFirstWrapSign(splited[1]);
					// Both results are computed before the check, so the title is written even
					// when the lyric changed.
					boolean lyricsChanged = updateCostomizeTextLoginData(defaultValue, lyrics, key, true);
					boolean titleChanged = updateCostomizeTextLoginData(defaultTitle, splited[0], "lyricTitle", true);
					if (lyricsChanged || titleChanged) {
						DataManager.getInstance().sendRefreshWmMsg();
					}
					dialog.dismiss();
				}
			}
		});

		dialog.addContentView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view5) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

		return dialog;
	}

	/**
	 * Each recommendation is broken into lines of TEXT_SELECTOR_DEFAULT_LENGTH characters, in
	 * order, keeping one output entry per input for the click handler.
	 */
	private static List<String> parse2WrapedStrings(List<String> recos) {
		List<String> wraped = new ArrayList<String>();
		for (String reco : recos) {
			wraped.add(WatermarkShow.addEnterToString(reco, TEXT_SELECTOR_DEFAULT_LENGTH, 0));
		}
		return wraped;
	}

	/**
	 * Removes only the first \n, wherever it is; null or empty input gives an empty string.
	 */
	private static String replaceStringFirstWrapSign(String text) {
		return TextUtils.isEmpty(text) ? "" : text.replaceFirst("\n", "");
	}

	/**
	 * Prefixes one \n; empty input stays empty, so an empty lyric never becomes a lone break.
	 */
	static String addStringFirstWrapSign(String text) {
		return TextUtils.isEmpty(text) ? "" : "\n" + text;
	}

	/**
	 * Resolves the value shown for logicKey: saved custom words, else the dictionary value, else
	 * the first list entry, else empty. Only the first two sources are cut to lengthLimit, e.g.
	 * "abcdef" with limit 4 gives "abcd".
	 */
	private static String getFrontValue(String logicKey, int lengthLimit, List<String> list) {
		String customWords = GlobalConfig.getCostomizeWatermarkWords(logicKey);
		if (customWords == null) {
			customWords = (String) WaterMarkDictionary.getInstance().getOriginLogicData(logicKey);
		}
		String frontValue;
		if (customWords == null) {
			if (list != null && list.size() > 0) {
				frontValue = list.get(0);
			} else {
				frontValue = "";
			}
		} else if (customWords instanceof String) {
			frontValue = customWords;
			if (frontValue.length() > lengthLimit) {
				frontValue = frontValue.substring(0, lengthLimit);
			}
		} else {
			frontValue = "";
		}
		return frontValue;
	}

	/**
	 * Downloads a scene image in the background, then shows it in a grid cell. execute must be
	 * given the grid position and the decode size, in that order, as params[0] and params[1];
	 * onPostExecute touches the views only while the dialog is still showing and caches the bitmap
	 * under that position.
	 */
	static class DownloadIconTask extends AsyncTask<Integer, Integer, Integer> {

		private ImageView mImage;
		private TextView mButton;
		private WaterMarkSceneItem mItem;
		private Context mContext;
		/**
		 * Position and size arrive through execute's arguments, not the constructor.
		 */
		private int mPosition;
		private int mSize;
		private LruCache<Integer, Bitmap> mImageCache;
		private Dialog mDialog;

		DownloadIconTask(ImageView image, TextView button, WaterMarkSceneItem item, Dialog dialog,
						 LruCache<Integer, Bitmap> imageCache, Context context) {
			mImage = image;
			mButton = button;
			mItem = item;
			mDialog = dialog;
			mImageCache = imageCache;
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AnimationDrawable animation =
					(AnimationDrawable) mContext.getResources().getDrawable(R.drawable.btn_icon_downloading);

			// setBackground exists only from API 16; older systems use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				mButton.setBackground(animation);
			} else {
				mButton.setBackgroundDrawable(animation);
			}

			animation.start();
			// The text is cleared so only the animation shows on the button.
			mButton.setText(null);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// downloadAndUpdateDb returns the item that replaces mItem, so onPostExecute decodes
			// from the path it carries.
			mItem = DataManager.getInstance().downloadAndUpdateDb(mItem);

			mPosition = params[0];
			mSize = params[1];

			return 100;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			Bitmap bmp = null;
			// When the dialog is no longer showing no view is updated, though the download has
			// already run.
			if (mDialog != null && mDialog.isShowing()) {
				Log.v(TAG, "decodeBitmap download finish, path:" + mItem.getPicPath());
				if (mImage != null) {
					// The image is decoded from the downloaded path at the size passed to execute.
					bmp = BitmapUtils.decodeBitmap(mContext, mItem.getSid(), mItem.getPicPath(), mSize, null);
					if (bmp != null) {
						mImage.setImageBitmap(bmp);
						if (mImageCache != null && bmp != null) {
							mImageCache.put(mPosition, bmp);
						}
					}
				}

				Drawable background = mButton.getBackground();
				if (background != null && background instanceof AnimationDrawable) {
					((AnimationDrawable) background).stop();
				}
				// The button stays visible when the decode failed, so the cell keeps offering the
				// download.
				mButton.setVisibility(bmp == null ? View.VISIBLE : View.GONE);
			}
		}
	}

}
