/*
 * Lets the user pick a location from a list that DataManager fetches, and offers a search box that
 * filters the list and can also offer the typed text as a new location. onCreate builds the header
 * (a tip line, the search box, and cancel and clear buttons) and registers a Handler with
 * DataManager. It then requests locations with refreshLocation. The handler reloads locationInfo
 * and locationList when results arrive, or shows an error tip when they fail. The state field
 * switches between browsing all locations and searching, and setState drives updateViewsForState
 * to keep the title bar, buttons, list contents and keyboard in step. Picking a row saves it in
 * DataManager, notifies WatermarkDataObserver, reports the POI id on a background thread and
 * finishes with RESULT_OK.
 */
package com.tencent.zebra.ui.location;

import CommonClientInterface.stReqHeader;

import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stAddPoiTraceReq;
import LBSClientInterfaceV2.stGPS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qq.jce.wup.UniPacket;
import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.foundation.widget.pullrefresh.PullToRefreshBase;
import com.tencent.zebra.foundation.widget.pullrefresh.PullToRefreshListView;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.LocationUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.JceUtils;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.HttpListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends Activity
{
    private static final String TAG = LocationActivity.class.getSimpleName();
    private ActionBar actionBar;
    private LocationListAdapter adapter;
    private TextView cancelButton;
    private ImageButton clearButton;
    private InputMethodManager inputMethodManager;
    /**
     * Copy of the location data that DataManager returns for locationType. It is null when
     * getLocationInfo throws CloneNotSupportedException. It also supplies the coordinates given to
     * the typed-text entry while filtering.
     */
    private LocationInfoItem locationInfo;
    private PullToRefreshListView listView;
    private EditText searchEditText;
    /**
     * Current screen mode, starting as STATE_ALL_LOCATION. Change it only through setState so that
     * the views and keyboard follow.
     */
    private State state;

    /**
     * Taken from the "location_type" intent extra and passed unchanged to every getLocationInfo
     * call, in both onCreate and the handler.
     */
    private String locationType;
    /**
     * Registered with DataManager in onCreate and unregistered in onDestroy. DataManager reports
     * refresh results through it.
     */
    private Handler handler;

    /**
     * Chooses from state alone: search mode shows the keyboard for the search box, and any other
     * state hides it using the search box's window token.
     */
    private void updateSoftInput()
    {
        if (this.state != State.STATE_SEARCH_LOCATION)
        {
            this.inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        else
        {
            this.inputMethodManager.showSoftInput(this.searchEditText, 0);
        }
    }

    /**
     * Set when leaving search mode clears a non-empty search text. Clearing fires
     * afterTextChanged, which calls filterLocations with "". With the flag set, filterLocations
     * restores the full locationList and resets the flag. Without it the filter would run, and an
     * empty constraint yields an empty list. Example: with "caf" typed, pressing cancel clears the
     * text and the list shows all locations again rather than nothing.
     */
    private boolean searchCleared = false;

    /**
     * Applies the visibility of the title bar and search buttons, the list data
     * and the soft input for the current state.
     */
    private void updateViewsForState()
    {
        switch (state)
        {
            case STATE_SEARCH_LOCATION:

                actionBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                // Search mode starts with an empty list until text is typed and the filter
                // publishes results.
                adapter.clearData2();
                updateSoftInput();
                break;

            case STATE_ALL_LOCATION:


                actionBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                // Clearing a non-empty text restores the list indirectly, through the TextWatcher
                // and searchCleared. An already empty text fires no watcher, so in that case the
                // list is reset directly below.
                Editable searchText = searchEditText.getText();
                if ((searchText != null) && !TextUtils.isEmpty(searchText.toString()))
                {
                    searchCleared = true;
                    searchText.clear();
                }
                else
                {
                    adapter.resetData2(locationList);
                }
                updateSoftInput();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.location);

        // create

        this.inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // updateViewsForState is not called for this first state, so the initial visibility of the
        // views comes from the layout.
        this.state = State.STATE_ALL_LOCATION;


        // The handler must exist and be registered before the refreshLocation call at the end of
        // onCreate, or the first result would have no receiver.
        initHandler();
        DataManager.getInstance().setLocationHandler(handler);

        actionBar = ((ActionBar) findViewById(R.id.title_bar));

        listView = ((PullToRefreshListView) findViewById(R.id.loc_list));

        //
        // header view
        //

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // Inflated without a parent. The tip, search box and buttons below are looked up inside
        // this header, so they are set only when it inflates.
        LinearLayout headerView = (LinearLayout) layoutInflater.inflate(R.layout.location_list_header, null);

        if (headerView != null)
        {
            listView.getRefreshableView().addHeaderView(headerView);

            headerTipsView = ((TextView) headerView.findViewById(R.id.loc_list_header_tips));
            // The tip is clickable only after a timeout failure (see updateLoadingTips with
            // clickHeader true for code 2). Tapping it puts the list back into its refreshing
            // state.
            headerTipsView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    listView.setRefreshing();
                }
            });


            cancelButton = (TextView) headerView.findViewById(R.id.btn_loc_cancel);
            clearButton = (ImageButton) headerView.findViewById(R.id.btn_clear_loc);
            searchEditText = (EditText) headerView.findViewById(R.id.search_loc);

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    Logger.debug(TAG, "onCreate ActionId:" + actionId);

                    // Any of these four editor actions hides the keyboard, shows the list as
                    // refreshing and requests locations matching the trimmed text. Returning false
                    // leaves the default editor handling in place.
                    if ((actionId == EditorInfo.IME_ACTION_GO)
                            || (actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_SEARCH)
                            || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
                    {
                        setSoftInputShown(false);
                        listView.setRefreshing();
                        Editable theText = searchEditText.getText();
                        if (theText != null) {
                            DataManager.getInstance().refreshLocation(theText.toString().trim());
                        }
                    }
                    return false;
                }
            });
        }

        // footer view

        ImageView footerView = new ImageView(LocationActivity.this);
        // The footer image is given the same height as the search box, as defined by the
        // location_search_box_height dimension.
        AbsListView.LayoutParams rp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.location_search_box_height));
        footerView.setImageResource(R.drawable.poweredbyfoursquare_gray);
        footerView.setLayoutParams(rp);

        listView.getRefreshableView().addFooterView(footerView);


        // init list view
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // In search mode the request uses the trimmed search text. In browse mode it
                // passes null, the same request onCreate makes at startup.
                switch (state)
                {
                    case STATE_SEARCH_LOCATION:
                        Editable theText = searchEditText.getText();
                        if (theText != null) {
                            DataManager.getInstance().refreshLocation(theText.toString().trim());
                        }
                        break;
                    case STATE_ALL_LOCATION:
                        DataManager.getInstance().refreshLocation(null);
                        break;
                }
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
            }
        });

        actionBar.setOnActionClickListener(new ActionBar.OnActionClickListener()
        {
            public void onActionClick(int menuId, int actionViewId, View actionView)
            {
                // Only menuId -1 is handled, and it closes the screen with RESULT_CANCELED.
                if (menuId == -1)
                {
                    finishWithResult(Activity.RESULT_CANCELED);
                }
            }
        });


        Intent intent = getIntent();

        // May be null if the caller did not supply the extra; it is passed on as it is.
        this.locationType = intent.getStringExtra("location_type");
        try
        {
            this.locationInfo = DataManager.getInstance().getLocationInfo(this.locationType);
        }
        catch (CloneNotSupportedException e)
        {
            Logger.debug(TAG, "error in getLocationInfo", e);
            this.locationInfo = null;
        }
        // Must run before the adapter is built so the adapter starts with the current list. If
        // locationInfo is null, locationList stays null and getCount reports 0.
        updateLocationList();


        adapter = new LocationListAdapter(this, this.locationList);

        listView.setAdapter(adapter);

        listView.setShowPullLabel(false);

        listView.setScrollingWhileRefreshingEnabled(false);

        // Clearing the text fires afterTextChanged, which refilters with "" and hides this button.
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (searchEditText.getText() != null)
                {
                    searchEditText.getText().clear();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setState(State.STATE_ALL_LOCATION);
            }
        });


        // Runs for every touch event, not only the first. setState does nothing once search mode
        // is active, but the keyboard call and requestFocus repeat. Returning false lets the
        // EditText still place the cursor.
        searchEditText.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                setState(State.STATE_SEARCH_LOCATION);
                updateSoftInput();
                searchEditText.requestFocus();
                return false; // let the text field handle the touch as usual
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // The filter receives the trimmed text, but the clear button follows the untrimmed
            // text. For example, "  " filters as "" (an empty list) while the clear button stays
            // visible.
            public void afterTextChanged(Editable s)
            {
                String filterStr = s.toString();
                filterLocations(filterStr.trim());
                if (!TextUtils.isEmpty(filterStr))
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The adapter is taken from the ListView itself, so its positions include the
                // added header and footer. Those rows give a null item, which the null check below
                // skips.
                ListAdapter adapter = listView.getRefreshableView().getAdapter();
                LocNameAndType locationModel = (LocNameAndType) adapter.getItem(position);
                if (locationModel != null)
                {
                    // Giving the typed-text entry a non-null type changes how it is saved. getView
                    // shows the special label only while type is null.
                    if (locationModel instanceof SpecialLocNameAndType)
                    {
                        locationModel.type = "creat by me";
                    }
                    Logger.debug(TAG, "[onItemClick] item = " + locationModel.toString());

                    // The choice is saved as history and as the last chosen location before the
                    // observer is told. The POI report then runs, and the screen closes last.
                    DataManager.getInstance().addUserHistoryItem(locationModel);
                    DataManager.getInstance().setLastChosenLocInfo(locationModel);
                    WatermarkDataObserver.getInstance().onLocationUpdate();
                    reportAddPoiTrace(locationModel.poiId);
                    finishWithResult(Activity.RESULT_OK);
                }
            }
        });

        // Initial request for all locations; the reply arrives through handler.
        DataManager.getInstance().refreshLocation(null);
    }

    @Override
    protected void onDestroy()
    {
        Logger.debug(TAG, "[onDestroy] + Begin");
        super.onDestroy();

        // Unregistering stops DataManager from posting results to this destroyed activity.
        DataManager.getInstance().setLocationHandler((Handler) null);
        Logger.debug(TAG, "[onDestroy] + End");
    }

    private void finishWithResult(int result)
    {
        setResult(result);
        finish();
        // Called after finish so that this pair of animations is used for the exit.
        overridePendingTransition(R.anim.up_in, R.anim.bottom_out);
    }

    /**
     * Builds an AddPoiTrace request as a JCE UniPacket carrying the header and the POI id. It
     * encodes the packet on the calling thread and sends it from a new Thread running HttpUtil.
     * Responses and failures are only logged. Any exception while building is caught and printed,
     * so selection still finishes.
     */
    private void reportAddPoiTrace(String poiId)
    {
        Logger.debug(TAG, "[reportAddPoiTrace] + Begin");
        long startTime = System.currentTimeMillis();
        try
        {
            stReqHeader header = JceUtils.buildHeader("LBS", "AddPoiTrace",
                    DataManager.getInstance().getCurAppVerName(), DataManager.getInstance().getDeviceImei());
            stGPS gps = new stGPS();
            gps.fLon = SosoMapLocation.getInstance().getLongitude();
            gps.fLat = SosoMapLocation.getInstance().getLatitude();
            gps.iAlt = (int) SosoMapLocation.getInstance().getAltitude();
            gps.eType = GPSTYPE.GPS_MARS.value();

            stAddPoiTraceReq reqAddPoiTrace = new stAddPoiTraceReq();
            reqAddPoiTrace.setStrPoiId(poiId);


            UniPacket packet = new UniPacket();
            packet.setServantName("LBS");
            packet.setFuncName("AddPoiTrace");
            packet.setEncodeName("UTF-8");
            packet.put("stReqHeader", header);
            packet.put("stAddPoiTraceReq", reqAddPoiTrace);
            byte[] data = packet.encode();
            HttpListener responseListener = new HttpListener()
            {
                public void onGetResponseSucceed(String responseString, int module)
                {
                    Logger.debug(TAG, "[reportAddPoiTrace][onGetResponseSucceed] + response = " + responseString);
                }

                public void onGetResponseSucceed(byte[] reponseBuf, int module)
                {
                    Logger.debug(TAG, "[reportAddPoiTrace][onGetResponseSucceed] + response.length = " + reponseBuf.length);
                }

                public void onGetResponseFailed(Exception e, int module)
                {
                    e.printStackTrace();
                    Logger.error(TAG, "[reportAddPoiTrace][onGetResponseFailed]");
                }

                public void onCloseReaderFailed(Exception e)
                {
                    Logger.error(TAG, "[reportAddPoiTrace][onGetResponseFailed]");
                }
            };
            String url = JceUtils.buildJceUrl("LBS", "AddPoiTrace");
            Thread t = new Thread(new HttpUtil(url, responseListener, data));
            t.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The logged cost covers only building the packet and starting the thread, not the network
        // round trip.
        Logger.debug(TAG, "[reportAddPoiTrace] time cost = " + DateUtils.calcTimeCost(startTime));
        Logger.debug(TAG, "[reportAddPoiTrace] + End");
    }

    /**
     * Leaves the previous locationList in place when locationInfo is null.
     */
    private void updateLocationList()
    {
        if (this.locationInfo != null)
        {
            this.locationList = this.locationInfo.getLocList();
        }
    }

    public void initHandler()
    {
        this.handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Message 10005 reloads the data. Message 10013 reports a failure whose code is in
                // arg1. Any other message is ignored.
                switch (msg.what)
                {
                    default:
                        return;
                    case 10005:
                        Logger.debug(TAG, "initHandler got location update info...");
                        try
                        {
                            locationInfo = DataManager.getInstance().getLocationInfo(locationType);
                        }
                        catch (CloneNotSupportedException e)
                        {
                            Logger.debug(TAG, "initHandler error in getLocationInfo", e);
                            locationInfo = null;
                        }
                        updateLocationList();
                        // In search mode the new data is filtered with the current text. Because
                        // performFiltering reads locationList, it sees the list just reloaded.
                        if (state == State.STATE_SEARCH_LOCATION)
                        {
                            Editable theText = searchEditText.getText();
                            if (theText != null) {
                                filterLocations(theText.toString().trim());
                            }
                        }
                        else
                        {
                            adapter.setData2(locationList);
                        }
                        listView.onRefreshComplete();
                        // A successful refresh hides the tip and clears its text.
                        updateLoadingTips(false, false, 0);
                        return;
                    case 10013:
                        int code = msg.arg1;
                        Logger.error(TAG, "get loc info failed, code:" + code);
                        // Codes 1, 3 and 4 end the refresh and show a failure tip that cannot be
                        // tapped. Code 2 shows a timeout tip that can be tapped to retry. Any
                        // other code returns without onRefreshComplete, so the list stays in its
                        // refreshing state.
                        switch (code)
                        {
                            default:
                                return;
                            case 1:
                            case 3:
                            case 4:
                                listView.onRefreshComplete();
                                updateLoadingTips(true, false, R.string.loc_list_get_loc_failed);
                                return;
                            case 2:
                                break;
                        }
                        listView.onRefreshComplete();
                        updateLoadingTips(true, true, R.string.loc_list_get_loc_timeout);
                        return;
                }
            }
        };
    }

    private void setSoftInputShown(boolean show)
    {
        if (show)
        {
            this.inputMethodManager.showSoftInput(this.searchEditText, 0);
        }
        else
        {
            inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * A stringId of 0 clears the text. clickHeader decides whether tapping the tip restarts the
     * refresh through the listener set in onCreate.
     */
    private void updateLoadingTips(boolean show, boolean clickHeader, int stringId)
    {
        headerTipsView.setClickable(clickHeader);
        if (stringId == 0)
        {
            headerTipsView.setText(null);
        }
        else
        {
            headerTipsView.setText(stringId);
        }
        if (show)
        {
            headerTipsView.setVisibility(View.VISIBLE);
        }
        else
        {
            headerTipsView.setVisibility(View.GONE);
        }
    }

    private void setState(State newState)
    {
        // Skipping an unchanged state keeps repeated touches in search mode from clearing the list
        // again through updateViewsForState.
        if (this.state != newState)
        {
            this.state = newState;
            updateViewsForState();
        }
    }

    private void filterLocations(String filterText)
    {
        // The flag covers only the single text change caused by updateViewsForState clearing the
        // search text. Every other change runs the filter.
        if (this.searchCleared)
        {
            this.adapter.resetData2(this.locationList);
            this.searchCleared = false;
        }
        else
        {
            this.adapter.getFilter().filter(filterText);
        }
    }

    @Override
    public void onBackPressed()
    {
        BackPressHandler.handleBackPressed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter used by the list. filterType keeps its default of -1 because nothing changes it, so
     * searches always use the combined match in SearchFilter.
     */
    private class LocationListAdapter
            extends BaseAdapter
            implements Filterable
    {
        private SearchFilter searchFilter;
        private LayoutInflater inflater;
        private List<LocNameAndType> items;
        private int filterType = -1;

        public LocationListAdapter(LocationActivity mainLocationActivity, List<LocNameAndType> items)
        {
            this.inflater = LayoutInflater.from(mainLocationActivity);
            this.items = items;
        }

        /**
         * Stores the given list by reference rather than a copy, so the adapter and locationList
         * share one list object.
         */
        public void setData2(List<LocNameAndType> data)
        {
            this.items = data;
            notifyDataSetChanged();
        }

        public int getCount()
        {
            int count = 0;
            if (this.items != null)
            {
                count = this.items.size();
            }
            return count;
        }

        public Object getItem(int position)
        {
            // Returns null outside the bounds, which keeps out-of-range positions away from the
            // item click handler.
            if ((this.items != null) && (position >= 0) && (position < this.items.size()))
            {
                return this.items.get(position);
            }
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemViewHolder itemViewHolder = null;

            // Only new rows are inflated. Recycled rows reuse the ItemViewHolder stored as the
            // view tag, which saves repeated findViewById calls.
            if (convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.location_list_item, null);

                itemViewHolder = new ItemViewHolder();
                itemViewHolder.icon = (ImageView) convertView.findViewById(R.id.location_item_icon);
                itemViewHolder.text = (TextView) convertView.findViewById(R.id.location_item_text);
                itemViewHolder.label = (TextView) convertView.findViewById(R.id.location_item_label);
                convertView.setTag(itemViewHolder);
            }
            else
            {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Indexes items without a null check; this relies on getCount returning 0 when items
            // is null.
            LocNameAndType locationModel = this.items.get(position);
            // Only the typed-text entry at the top, while its type is still null, shows its label
            // and the add icon (category 0). Every other row hides the label and takes its icon
            // from the category of its type.
            if ((position == 0) && (((locationModel instanceof SpecialLocNameAndType)) && (locationModel.type == null)))
            {
                SpecialLocNameAndType specialLocationModel = (SpecialLocNameAndType) locationModel;
                itemViewHolder.label.setText(specialLocationModel.getLabel());
                itemViewHolder.label.setVisibility(View.VISIBLE);

                setIconRes2(itemViewHolder.icon, 0);
            }
            else
            {
                itemViewHolder.label.setVisibility(View.GONE);
                setIconRes2(itemViewHolder.icon, LocationUtil.getLocCategoryByName(locationModel.type));
            }
            itemViewHolder.text.setText(locationModel.name);

            return convertView;
        }

        public Filter getFilter()
        {
            if (this.searchFilter == null)
            {
                this.searchFilter = new SearchFilter();
            }
            return this.searchFilter;
        }

        /**
         * Maps a category number to a drawable. Categories 8 and numbers outside 0 to 18 reach the
         * default branch and leave the icon as it was.
         */
        private void setIconRes2(ImageView icon, int category)
        {
            switch (category)
            {
                default:
                    return;
                case 0:
                    icon.setImageResource(R.drawable.ic_loc_add);
                    return;
                case 1:
                    icon.setImageResource(R.drawable.ic_loc_edu);
                    return;
                case 2:
                    icon.setImageResource(R.drawable.ic_loc_entertainment);
                    return;
                case 3:
                    icon.setImageResource(R.drawable.ic_loc_food);
                    return;
                case 4:
                    icon.setImageResource(R.drawable.ic_loc_group);
                    return;
                case 5:
                    icon.setImageResource(R.drawable.ic_loc_hospital);
                    return;
                case 6:
                    icon.setImageResource(R.drawable.ic_loc_hotel);
                    return;
                case 7:
                    icon.setImageResource(R.drawable.ic_loc_life_service);
                    return;
                case 9:
                    icon.setImageResource(R.drawable.ic_loc_place);
                    return;
                case 10:
                    icon.setImageResource(R.drawable.ic_loc_shopping);
                    return;
                case 11:
                    icon.setImageResource(R.drawable.ic_loc_starred);
                    return;
                case 12:
                    icon.setImageResource(R.drawable.ic_loc_traffic);
                    return;
                case 13:
                    icon.setImageResource(R.drawable.ic_loc_travel);
                    return;
                case 14:
                    icon.setImageResource(R.drawable.ic_loc_bank);
                    return;
                case 15:
                    icon.setImageResource(R.drawable.poi_house);
                    return;
                case 16:
                    icon.setImageResource(R.drawable.ic_loc_place);
                    return;
                case 17:
                    icon.setImageResource(R.drawable.poi_car);
                    return;
                case 18:
                    icon.setImageResource(R.drawable.poi_sport);
            }
        }

        public void clearData2()
        {
            // Assigns a new list instead of clearing the current one. The current list may be
            // locationList itself, which would otherwise be emptied.
            this.items = new ArrayList();
            notifyDataSetChanged();
        }

        public void resetData2(List<LocNameAndType> data)
        {
            this.items = data;
            notifyDataSetChanged();
        }

        private class ItemViewHolder
        {
            ImageView icon;
            TextView text;
            TextView label;

            private ItemViewHolder()
            {
            }
        }

        private class SearchFilter
                extends Filter
        {
            private SearchFilter()
            {
            }

            /**
             * Android's Filter calls this off the UI thread and hands the result to publishResults
             * on the UI thread. It reads the activity's locationList and locationInfo as they are
             * at that moment.
             */
            protected Filter.FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                String stringCs = constraint.toString();
                // An empty constraint produces an empty result, not the full list. That is why
                // filterLocations restores the list itself when searchCleared is set.
                if ((stringCs == null) || (stringCs.length() == 0))
                {
                    List data = new ArrayList();
                    filterResults.values = data;
                    filterResults.count = data.size();
                    return filterResults;
                }
                ArrayList data = new ArrayList();

                List values = locationList;

                // The result always begins with the typed text, in its original case, as a
                // selectable new location. Example: "Cafe" over ["Cafe Blue", "Blue Cafe", "My
                // Cafe Spot", "Park"] gives [typed "Cafe", "Cafe Blue", "Blue Cafe", "My Cafe
                // Spot"]. "Park" is dropped.
                SpecialLocNameAndType specialLocationModel = new SpecialLocNameAndType(stringCs
                        , getResources().getString(R.string.loc_add_text_as_location));

                if (locationInfo != null)
                {
                    specialLocationModel.latitude = locationInfo.getLatitude();
                    specialLocationModel.longitude = locationInfo.getLongitude();
                }
                data.add(specialLocationModel);
                // Lowercased only after the typed-text entry is built. Names are lowercased with
                // the same Locale.CHINA, so the match ignores case.
                stringCs = stringCs.toLowerCase(Locale.CHINA);


                if ((values != null) && (values.size() > 0))
                {
                    for (int i = 0; i < values.size(); i++)
                    {
                        LocNameAndType locationModel = (LocNameAndType) values.get(i);
                        // Both the name and the typed text are compared lowercased.
                        String name = locationModel.name.toLowerCase(Locale.CHINA);
                        // Mode 0 keeps names starting with the text, 1 names ending with it, and 2
                        // names containing it. Mode -1 tries all three in turn.
                        switch (LocationListAdapter.this.filterType)
                        {
                            case 1:
                                if (name.endsWith(stringCs)) {
                                    data.add(locationModel);
                                }
                                break;
                            case 0:
                                if (name.startsWith(stringCs)) {
                                    data.add(locationModel);
                                }
                                break;
                            case 2:
                                if (name.indexOf(stringCs) != -1) {
                                    data.add(locationModel);
                                }
                                break;
                            case -1:
                                // Each test breaks after adding, so an item is added at most once.
                                // A prefix or suffix match is also a substring match, so mode -1
                                // gives the same result as mode 2, in list order.
                                if (name.startsWith(stringCs))
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                if (name.endsWith(stringCs))
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                if (name.indexOf(stringCs) != -1)
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                break;
                        }
                    }
                }

                filterResults.values = data;
                filterResults.count = data.size();
                return filterResults;
            }

            @SuppressWarnings({"rawtypes", "unchecked"})
            protected void publishResults(CharSequence constraint, Filter.FilterResults results)
            {
                // Replaces items with the new list and redraws, so the typed-text entry lands at
                // position 0, where getView gives it its label.
                LocationListAdapter.this.items = ((List) results.values);
                LocationListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like LocationListAdapter, except that setFilterType can choose the match mode using
     * the FILTER constants below.
     */
    @SuppressWarnings("unused")
    private class LocationAdapter
            extends BaseAdapter
            implements Filterable
    {
        /**
         * FILTER_HEAD (0) matches a prefix, FILTER_FOOT (1) a suffix and FILTER_BODY (2) a
         * substring. FILTER_ALL (-1) tries each in turn.
         */
        public static final int FILTER_ALL = -1;
        public static final int FILTER_BODY = 2;
        public static final int FILTER_FOOT = 1;
        public static final int FILTER_HEAD = 0;
        private ArrayFilter filter;
        private LayoutInflater mInflater;
        private List<LocNameAndType> mData;
        private int mFilterType = -1;

        public LocationAdapter(LocationActivity mainLocationActivity, List<LocNameAndType> data)
        {
            this.mInflater = LayoutInflater.from(mainLocationActivity);
            this.mData = data;
        }

        public void setData(List<LocNameAndType> data)
        {
            this.mData = data;
            notifyDataSetChanged();
        }

        public int getCount()
        {
            int i = 0;
            if (this.mData != null)
            {
                i = this.mData.size();
            }
            return i;
        }

        public Object getItem(int position)
        {
            if ((this.mData != null) && (position >= 0) && (position < this.mData.size()))
            {
                return this.mData.get(position);
            }
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;

            if (convertView == null)
            {
                convertView = this.mInflater.inflate(R.layout.location_list_item, null);


                viewHolder = new ViewHolder();
                viewHolder.icon = ((ImageView) convertView.findViewById(R.id.location_item_icon));
                viewHolder.text = ((TextView) convertView.findViewById(R.id.location_item_text));
                viewHolder.label = ((TextView) convertView.findViewById(R.id.location_item_label));
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LocNameAndType locationModel = this.mData.get(position);
            if ((position == 0) && (((locationModel instanceof SpecialLocNameAndType)) && (locationModel.type == null)))
            {
                SpecialLocNameAndType specialLocationModel = (SpecialLocNameAndType) locationModel;
                viewHolder.label.setText(specialLocationModel.getLabel());
                viewHolder.label.setVisibility(View.VISIBLE);
                setIconRes(viewHolder.icon, 0);
            }
            else
            {
                viewHolder.label.setVisibility(View.GONE);
                setIconRes(viewHolder.icon, LocationUtil.getLocCategoryByName(locationModel.type));
            }
            viewHolder.text.setText(locationModel.name);

            return convertView;
        }

        public Filter getFilter()
        {
            if (this.filter == null)
            {
                this.filter = new ArrayFilter();
            }
            return this.filter;
        }

        private void setIconRes(ImageView icon, int category)
        {
            switch (category)
            {
                default:
                    return;
                case 0:
                    icon.setImageResource(R.drawable.ic_loc_add);
                    return;
                case 1:
                    icon.setImageResource(R.drawable.ic_loc_edu);
                    return;
                case 2:
                    icon.setImageResource(R.drawable.ic_loc_entertainment);
                    return;
                case 3:
                    icon.setImageResource(R.drawable.ic_loc_food);
                    return;
                case 4:
                    icon.setImageResource(R.drawable.ic_loc_group);
                    return;
                case 5:
                    icon.setImageResource(R.drawable.ic_loc_hospital);
                    return;
                case 6:
                    icon.setImageResource(R.drawable.ic_loc_hotel);
                    return;
                case 7:
                    icon.setImageResource(R.drawable.ic_loc_life_service);
                    return;
                case 9:
                    icon.setImageResource(R.drawable.ic_loc_place);
                    return;
                case 10:
                    icon.setImageResource(R.drawable.ic_loc_shopping);
                    return;
                case 11:
                    icon.setImageResource(R.drawable.ic_loc_starred);
                    return;
                case 12:
                    icon.setImageResource(R.drawable.ic_loc_traffic);
                    return;
                case 13:
                    icon.setImageResource(R.drawable.ic_loc_travel);
                    return;
                case 14:
                    icon.setImageResource(R.drawable.ic_loc_bank);
                    return;
                case 15:
                    icon.setImageResource(R.drawable.poi_house);
                    return;
                case 16:
                    icon.setImageResource(R.drawable.ic_loc_place);
                    return;
                case 17:
                    icon.setImageResource(R.drawable.poi_car);
                    return;
                case 18:
                    icon.setImageResource(R.drawable.poi_sport);
            }
        }

        public void setFilterType(int filterType)
        {
            this.mFilterType = filterType;
        }

        public void clearData()
        {
            this.mData = new ArrayList();
            notifyDataSetChanged();
        }

        public void resetData(List<LocNameAndType> data)
        {
            this.mData = data;
            notifyDataSetChanged();
        }

        @SuppressWarnings("rawtypes")
        private class ArrayFilter extends Filter
        {
            private ArrayFilter()
            {
            }

            /**
             * Same as SearchFilter.performFiltering, but it switches on mFilterType.
             */
            @SuppressWarnings({"rawtypes", "unchecked"})
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                String stringCs = constraint.toString();
                if ((stringCs == null) || (stringCs.length() == 0))
                {
                    List data = new ArrayList();
                    filterResults.values = data;
                    filterResults.count = data.size();
                    return filterResults;
                }
                ArrayList data = new ArrayList();

                List locationData = locationList;

                SpecialLocNameAndType specialLocationModel = new SpecialLocNameAndType(stringCs
                        , getResources().getString(R.string.loc_add_text_as_location));

                if (locationInfo != null)
                {
                    specialLocationModel.latitude = locationInfo.getLatitude();
                    specialLocationModel.longitude = locationInfo.getLongitude();
                }
                data.add(specialLocationModel);
                stringCs = stringCs.toLowerCase(Locale.CHINA);
                if ((locationData != null) && (locationData.size() > 0))
                {
                    for (int i = 0; i < locationData.size(); i++)
                    {
                        LocNameAndType locationModel = (LocNameAndType) locationData.get(i);
                        String name = locationModel.name.toLowerCase(Locale.CHINA);
                        switch (mFilterType)
                        {
                            case 1:
                                if (name.endsWith(stringCs)) {
                                    data.add(locationModel);
                                }
                                break;
                            case 0:
                                if (name.startsWith(stringCs)) {
                                    data.add(locationModel);
                                }
                                break;
                            case 2:
                                if (name.indexOf(stringCs) != -1) {
                                    data.add(locationModel);
                                }
                                break;
                            case -1:
                                if (name.startsWith(stringCs))
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                if (name.endsWith(stringCs))
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                if (name.indexOf(stringCs) != -1)
                                {
                                    data.add(locationModel);
                                    break;
                                }
                                break;
                        }
                    }
                }
                filterResults.values = data;
                filterResults.count = data.size();
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                mData = ((List) results.values);
                notifyDataSetChanged();
            }
        }

        private class ViewHolder
        {
            ImageView icon;
            TextView text;
            TextView label;
        }
    }

    /**
     * Set only when the header inflates. updateLoadingTips uses it to show refresh results.
     */
    private TextView headerTipsView;
    /**
     * Shared by reference among the adapter, both filters and the handler. updateLocationList
     * replaces it with each new result.
     */
    private List<LocNameAndType> locationList = null;

    /**
     * Typed-text entry placed first in search results. The constructor sets only name and label.
     * The filter adds coordinates from locationInfo when available.
     */
    @SuppressWarnings("unused")
	private class SpecialLocNameAndType
            extends LocNameAndType
    {
        private String label;

        public SpecialLocNameAndType(String locationName, String label)
        {
            this.name = locationName;
            this.label = label;
        }

        public String getLabel()
        {
            return this.label;
        }
    }

    /**
     * STATE_ALL_LOCATION shows the title bar and the full list. STATE_SEARCH_LOCATION hides the
     * title bar, shows the cancel button and lists filter results.
     */
    private static enum State
    {
        STATE_ALL_LOCATION,

        STATE_SEARCH_LOCATION;
    }
}
