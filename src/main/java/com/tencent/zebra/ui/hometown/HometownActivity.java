/*
 * Lets the user pick a city from a bundled list and stores it as either the hometown or the
 * long-distance partner city, depending on the "sid" extra. onCreate wires two lists: an
 * always-expanded two-group list (main cities, all cities) with a side index bar, and a flat
 * search list fed by HometownListAdapter's substring filter. Touching the search box switches to
 * search state and the cancel button switches back; setState routes each change through
 * updateViewsForState, which toggles visibility and the keyboard. A tap in either list stores the
 * city through DataManager, notifies WatermarkDataObserver and finishes with RESULT_OK, with no
 * data in the result Intent.
 */
package com.tencent.zebra.ui.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.logging.Logger;

/**
 * 用于处理故乡选择界面的Activity类.
 */
public class HometownActivity extends Activity
{
    /**
     * Two screen modes; the state field starts as null, so the first setState call with either
     * value triggers a view update.
     */
    private enum State
    {
        STATE_NORMAL_HOMETOWN,// 常规状态
        STATE_SEARCH_HOMETOWN// 搜索状态
    }

    // UI变量.
    private ActionBar actionBar;
    private EditText searchEditText;
    private ImageButton clearButton;
    private Button cancelButton;
    private ExpandableListView groupList;
    private ListView cityList;
    /**
     * Both adapters read from the HometownsData singleton; groupAdapter backs groupList in normal
     * state and searchAdapter backs cityList in search state.
     */
    private HometownExpandableListAdapter groupAdapter;
    private HometownListAdapter searchAdapter;
    private SideBar sideBar;
    /**
     * Floating letter hint, inflated without a parent because it is attached to the window itself
     * in onResume and detached in onPause; SideBar receives it as its hint view.
     */
    private TextView letterOverlay;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    private InputMethodManager inputMethodManager;
    /**
     * Null until the first setState; only setState writes it.
     */
    private State state;
    /**
     * Holds the "sid" extra as text; "longDistance" sends a selection to the partner-city
     * preference, and any other value, including "null" when the extra has no "sid" entry, sends
     * it to the hometown preference.
     */
    private String sourceType = "";

    /**
     * Must run after setContentView, since the lookups search the inflated hometown layout and
     * return null before it exists.
     */
    private void initViews()
    {
        actionBar = (ActionBar) findViewById(R.id.hometown_title_bar);
        searchEditText = (EditText) findViewById(R.id.hometown_search_edit_text);
        clearButton = (ImageButton) findViewById(R.id.hometown_clear_btn);
        cancelButton = (Button) findViewById(R.id.hometown_cancel_btn);
        groupList = (ExpandableListView) findViewById(R.id.hometown_expandable_list);
        cityList = (ListView) findViewById(R.id.hometown_list);
        sideBar = (SideBar) findViewById(R.id.hometown_sideBar);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        letterOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.hometown_list_position, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before the content is set so the soft keyboard stays hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null)
        {
            // String.valueOf turns a null "sid" value into the text "null", which selectCity
            // treats like any source other than "longDistance".
            sourceType = String.valueOf(intent.getExtras().get("sid"));
        }

        setContentView(R.layout.hometown);

        initViews();

        actionBar.setOnActionBarListener(new ActionBar.OnActionBarListener()
        {
            public void onActionBarItemClicked(int position, int id, View view)
            {
                // The bar's back button (position -1) leaves without a choice.
                if (position == -1)
                {
                    finishWithResult(RESULT_CANCELED);
                }
            }
        });

        // Wrap-content, translucent overlay that can neither take focus nor receive touches, so
        // the letter hint floats above the lists without intercepting scrolling or typing.
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        sideBar.setContext(this);
        sideBar.setHintView(letterOverlay);

        groupAdapter = new HometownExpandableListAdapter(this);
        searchAdapter = new HometownListAdapter(this);

        // The adapters are created just above and are never null, so this guard only trips when
        // findViewById returned null for groupList or cityList; then no listener is installed and
        // the problem is only logged.
        if ((groupList != null) && (groupAdapter != null) && (cityList != null) && (searchAdapter != null))
        {
            groupList.setAdapter(groupAdapter);

            sideBar.setListView(groupList);
            letterOverlay.setVisibility(View.INVISIBLE);
            // Removes the expand/collapse arrow, since the groups stay open.
            groupList.setGroupIndicator(null);

            cityList.setAdapter(searchAdapter);

            // 本地城市列表无折叠功能.
            for (int i = 0; i < groupAdapter.getGroupCount(); ++i)
            {
                groupList.expandGroup(i);
            }

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            setKeyboardVisible(false);

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Any of the four listed IME actions, including UNSPECIFIED, closes the
                    // keyboard and reapplies the current text as filter; state is not changed, so
                    // the search list stays shown.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
                    {
                        setKeyboardVisible(false);

                        if (cityList != null)
                        {
                            searchAdapter.resetFilter(searchEditText.getText().toString());
                        }
                    }

                    // Returning false leaves the default editor-action handling in place.
                    return false;
                }
            });

            searchEditText.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Every touch reveals the cursor and asks for search state; setState ignores
                    // repeats, while updateKeyboard still runs on each touch.
                    searchEditText.setCursorVisible(true);
                    setState(State.STATE_SEARCH_HOMETOWN);
                    updateKeyboard();
                    // Returning false lets the EditText still process the touch for focus and
                    // cursor placement.
                    return false;
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Empty text hides the clear button and sets an empty filter, which empties
                    // the search list; any other text reruns the substring search over all cities
                    // on each edit.
                    String inputText = s.toString();
                    if (!TextUtils.isEmpty(inputText))
                    {
                        clearButton.setVisibility(View.VISIBLE);

                        if (cityList != null)
                        {
                            searchAdapter.resetFilter(inputText);
                        }
                    }
                    else
                    {
                        clearButton.setVisibility(View.GONE);
                        searchAdapter.resetFilter("");
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Clearing the text already fires afterTextChanged, which resets the filter;
                    // the explicit reset repeats that.
                    searchEditText.getText().clear();
                    searchAdapter.resetFilter("");
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // Back to normal state; updateViewsForState clears the search text and hides
                    // the keyboard.
                    setState(State.STATE_NORMAL_HOMETOWN);
                }
            });

            groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
            {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                {
                    // Consuming the group click keeps every group expanded, since the default
                    // handling would collapse it.
                    return true;
                }
            });

            // 对城市列表的点击事件处理，点击任何一个都选择为故乡.
            groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                        long id)
                {
                    // The choice is written to preferences before finishing, as the result carries
                    // no data of its own.
                    selectCity(false, groupPosition, childPosition);
                    finishWithResult(RESULT_OK);
                    return true;
                }
            });

            cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Search results have no groups, so group 0 is passed and ignored; position
                    // indexes the filtered list, not allCitys.
                    selectCity(true, 0, position);
                    finishWithResult(RESULT_OK);
                }

            });
        }
        else
        {
            Logger.error("HometownActivity", "Null pointer when HometownActivity onCreate!");
        }
    }

    /**
     * Resolves the tapped city from whichever adapter produced the click and stores its name,
     * latitude and longitude through DataManager. A sourceType of "longDistance" stores the
     * partner city and calls onLongDistanceLoveUpdate; any other value stores the hometown and
     * calls onLongDistanceUpdate. getItem and getChild return null for out-of-range positions and
     * cur is used without a check, so positions must come from the list's own click.
     */
    private void selectCity(boolean isSearchList, int groupPosition, int childPosition)
    {
        boolean isLongDistance = sourceType.equals("longDistance");

        HometownOneCity cur = null;
        if (isSearchList)
        {
            cur = (HometownOneCity) searchAdapter.getItem(childPosition);
        }
        else
        {
            cur = ((HometownOneCity) groupAdapter.getChild(groupPosition, childPosition));
        }

        String province = cur.get("province");
        String name = cur.get("name");
        if (isLongDistance)
        {
            DataManager.getInstance().setPrefsLoverCity(name, cur.get("latitude"), cur.get("longitude"));
            WatermarkDataObserver.getInstance().onLongDistanceLoveUpdate();
        }
        else
        {
            DataManager.getInstance().setPrefsHometown(name, cur.get("latitude"), cur.get("longitude"));
            WatermarkDataObserver.getInstance().onLongDistanceUpdate();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The overlay is in the window only between onResume and onPause, matching the removal
        // below.
        windowManager.addView(letterOverlay, overlayParams);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (letterOverlay != null)
        {
            windowManager.removeView(letterOverlay);
        }
    }

    /**
     * setResult gets no Intent; overridePendingTransition is called right after finish so the exit
     * uses these animations instead of the default.
     */
    private void finishWithResult(int result)
    {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.up_in, R.anim.bottom_out);
    }

    /**
     * Calls that repeat the current state are ignored, so view toggling and keyboard calls run
     * only on an actual change.
     */
    private void setState(State newState)
    {
        if (this.state != newState)
        {
            this.state = newState;
            updateViewsForState();
        }
    }

    /**
     * state is never null here because setState assigns it before calling this method.
     */
    private void updateViewsForState()
    {
        switch (state)
        {
        case STATE_NORMAL_HOMETOWN:
            actionBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
            cityList.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            updateKeyboard();
            // Clearing non-empty text fires the text watcher, which hides the clear button and
            // resets the search filter.
            if (!TextUtils.isEmpty(searchEditText.getText().toString()))
            {
                searchEditText.getText().clear();
            }
            // Scrolls the list back to the main-cities group.
            groupList.setSelectedGroup(0);
            break;
        case STATE_SEARCH_HOMETOWN:
            actionBar.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the side bar's space in the layout.
            sideBar.setVisibility(View.INVISIBLE);
            updateKeyboard();
            // Empties the search results so each search starts from an empty list; the clear
            // button is left to the text watcher.
            searchAdapter.resetFilter("");
            break;
        default:
            break;
        }
    }

    /**
     * The keyboard follows state: shown only in search state, hidden otherwise, including while
     * state is still null.
     */
    private void updateKeyboard()
    {
        if (state == State.STATE_SEARCH_HOMETOWN)
        {
            inputMethodManager.showSoftInput(searchEditText, 0);
        }
        else
        {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Same two calls as updateKeyboard, chosen by the argument instead of the state.
     */
    private void setKeyboardVisible(boolean shouldBeVisible)
    {
        if (shouldBeVisible)
        {
            inputMethodManager.showSoftInput(searchEditText, 0);
        }
        else
        {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Super is not called, so Activity's default back handling does not run here.
        BackPressHandler.handleBackPress(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
}
