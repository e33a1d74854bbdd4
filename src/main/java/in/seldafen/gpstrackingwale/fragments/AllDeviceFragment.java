/*
 * Shows the user's vehicles in a list fetched from the tracking server, with a bottom sheet of
 * actions for the tapped vehicle. getAllDevice posts the user ID and a status filter,
 * reverse-geocodes each returned row into an address, rebuilds the static adapter and then chains
 * NewsList to refresh the scrolling news line. A one-second Handler ticker, running only between
 * onResume and onPause, counts Timer down and triggers the next fetch, and the reply and error
 * handlers reset the count. Tapping a row copies its data into public static selection fields,
 * loads that vehicle's lock and over-speed settings, and toggles the bottom sheet, whose items
 * open other screens or the over-speed dialog.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import in.seldafen.gpstrackingwale.BAL.AllDeviceBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.GeofenceActivity;
import in.seldafen.gpstrackingwale.activities.HistoryActivity;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.VehicleInfoActivity;
import in.seldafen.gpstrackingwale.activities.VehicleLockActivity;
import in.seldafen.gpstrackingwale.adapters.AllDeviceRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AllDeviceFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Kept from onAttach. The Volley callbacks use it for Toasts, so it must be set before any
     * request is queued.
     */
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Selection of the last tapped row, written by LoadBottomViews. Being public static, the
     * values outlive this instance and can be read from other classes without a reference to it.
     * DeviceID, latitude and longitude start as "0"; the others stay null until a row is tapped.
     */
    public static String DeviceID = "0", latitude = "0", longitude = "0", VehicleID, VehicleName, VehicleAddress, DeviceName, VehicleIcon, VehicleNo, VehicleStatus, CustomMarkerImage;
    /**
     * Speed limits from LoadVehicleOverSpeedSetting. MaxSpeed pre-fills the over-speed dialog.
     */
    String MinSpeed, MaxSpeed;
    private PrefManager prefManager;
    private String TAG = "AllDevice";
    /**
     * Rows of the latest successful list reply. A new list is made on every reply, and the adapter
     * built from it replaces the old one.
     */
    private ArrayList<AllDeviceBAL> allList;
    List<Address> addresses;
    Geocoder geocoder;
    ProgressBar simpleProgressBar;
    private Handler handler;
    /**
     * intValidity and intExtraValidity are parsed per row in getAllDevice. Validity and
     * ExtraValidity are parsed from the tapped row's labels in the click listener.
     */
    int intValidity, intExtraValidity, Validity, ExtraValidity;
    ImageView imgLock, imgNotification;
    /**
     * Lock state as the strings "True" or "False". It is read back by LoadVehicleLockSetting and
     * sent as is by VehicleLockTask.
     */
    String Lock = "False";
    TextView tvLock;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    RadioGroup rgVehicleStaus, rgGroup;
    LinearLayout inc_vehicle_layout;
    RadioButton rbAll, rbMoving, rbIdle, rbParked, rbOffline, rbExpired, rbAssets, rbFlit, rbPersonal;
    LinearLayout ll_maps, ll_history, ll_info, ll_playback, ll_geofence, ll_overspeed, ll_lock, ll_reports, ll_reminder, ll_news;
    public TextView bottomSheetHeading;
    private FloatingActionButton layoutFabButton;
    private boolean fabExpanded = false;
    /**
     * Static so LoadBottomViews and onQueryTextChange reach the adapter of the most recent reply.
     * It is replaced on every successful fetch.
     */
    public static AllDeviceRecyclerAdapter adapter;
    AnimationSet as;
    Button btnSubmit, btnCancel;
    EditText edMaxSpeed, edMinSpeed;
    AlertDialog dialog;
    /**
     * Status filter sent with every list request. Refreshes from the ticker and from swipe both
     * reuse it.
     */
    String Status = "All";
    TextView tvNews, tvTimer;
    /**
     * Text of the news line. NewsList empties it and rebuilds it on each successful reply.
     */
    String News = "";
    String GroupSetting;
    /**
     * Seconds left before the next automatic fetch. Positive values count down, 0 fires a fetch,
     * and -1 marks a fetch in flight (see mStatusChecker).
     */
    int Timer = 60;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because the fragment's Context is needed by the Geocoder and by Toasts
        // before and after the view exists.
        mContext = context;
        // English locale, so address lines come back in English whatever the device language.
        geocoder = new Geocoder(mContext, Locale.ENGLISH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list screen and wires every view, listener and the first fetch. The ticker
        // itself only starts in onResume, and by then handler has been created further down.
        View view = inflater.inflate(R.layout.fragment_all_device, container, false);
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        prefManager = new PrefManager(getActivity());
        simpleProgressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // Hidden until a request starts. Each request shows it, and the reply handlers hide it
        // again.
        simpleProgressBar.setVisibility(View.INVISIBLE);
        imgLock = (ImageView) view.findViewById(R.id.imgLock);
        tvLock = (TextView) view.findViewById(R.id.tvLock);
        tvTimer = (TextView) view.findViewById(R.id.tvTimer);
        imgNotification = view.findViewById(R.id.imgNotification);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing first and then opening always leaves the drawer open, whatever state it
                // was in.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        bottomSheetHeading = view.findViewById(R.id.bottomSheetHeading);
        // The sheet starts in the layout's default state. LoadBottomViews expands or collapses it
        // on each row tap.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetLayout));
        rgVehicleStaus = (RadioGroup) view.findViewById(R.id.rgVehicleStaus);
        rbAll = (RadioButton) view.findViewById(R.id.rbAll);
        rbMoving = (RadioButton) view.findViewById(R.id.rbMoving);
        rbIdle = (RadioButton) view.findViewById(R.id.rbIdle);
        rbParked = (RadioButton) view.findViewById(R.id.rbParked);
        rbOffline = (RadioButton) view.findViewById(R.id.rbOffline);
        rbExpired = (RadioButton) view.findViewById(R.id.rbExpired);
        ll_maps = view.findViewById(R.id.ll_maps);
        ll_info = view.findViewById(R.id.ll_info);
        ll_reports = view.findViewById(R.id.ll_reports);
        ll_playback = view.findViewById(R.id.ll_playback);
        ll_lock = view.findViewById(R.id.ll_lock);
        ll_geofence = view.findViewById(R.id.ll_geofence);
        ll_overspeed = view.findViewById(R.id.ll_overspeed);
        ll_history = view.findViewById(R.id.ll_history);
        ll_news = view.findViewById(R.id.ll_news);
        inc_vehicle_layout = view.findViewById(R.id.inc_vehicle_layout);
        tvNews = (TextView) view.findViewById(R.id.tvNews);
        // A TextView's marquee only scrolls while the view is selected or focused, so selecting it
        // lets the news text scroll without focus.
        tvNews.setSelected(true);
        ll_reminder = (LinearLayout) view.findViewById(R.id.ll_reminder);
        ll_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the sheet first, so it is not left open over the map screen and on
                // return.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Fragment fragment = new LiveTracking_History_Tab_Fragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Swaps the live-tracking screen into the activity's content_frame. The back-stack
                // entry lets Back return to this list.
                ft.replace(R.id.content_frame, fragment).addToBackStack(null);
                ft.commit();
                ft.addToBackStack(null);
            }
        });
        ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Intent intent = new Intent(getActivity(), VehicleInfoActivity.class);
                startActivity(intent);
            }
        });
        ll_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reports screen in content_frame with a back-stack entry. Unlike the
                // maps item, the sheet's state is left as is.
                Fragment fragment = new ReportFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        ll_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same replacement pattern as reports, for the reminder screen.
                Fragment fragment = new VehicleReminderFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        ll_playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ll_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History, geofence and lock open separate activities. Those activities start
                // after LoadBottomViews has filled the static selection fields.
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
            }
        });
        ll_geofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GeofenceActivity.class);
                startActivity(intent);
            }
        });
        ll_overspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the max-speed dialog for the selected VehicleID. It is pre-filled from
                // MaxSpeed, which LoadBottomViews loaded when the row was tapped.
                ShowOverSpeedOpenAlert(view);
            }
        });
        ll_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VehicleLockActivity.class);
                startActivity(intent);
            }
        });
        // First fetch, so the list appears without waiting for the 60-second countdown.
        getAllDevice(Status);
        initListeners();
        Log.d(TAG, "onCreateView: ");
        //Every 60 sec Refresh Data
        handler = new Handler();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeColors(R.attr.colorPrimary);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: ");
                // A manual refresh with the current status filter. It does not touch Timer; the
                // reply resets it to 60.
                getAllDevice(Status);
                // The pull-to-refresh spinner is stopped at once. Request progress is shown by
                // simpleProgressBar instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        layoutFabButton = (FloatingActionButton) view.findViewById(R.id.layoutFabButton);
        layoutFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fabExpanded decides which of the two methods runs, and each of them sets the
                // flag.
                if (fabExpanded)
                    closeSubMenusFab();
                else
                    openSubMenusFab();
            }
        });
        closeSubMenusFab();
        as = new AnimationSet(true);
        // Slides 150 pixels upward on the Y axis, as absolute pixel values, over 200 ms.
        // closeSubMenusFab attaches this set to the button.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -150f);
        translateAnimation.setDuration(200);
        as.addAnimation(translateAnimation);
        mRecyclerView.setHasFixedSize(true);
        // A vertical list, with one row per vehicle from the latest reply.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the notification screen that it was opened from this screen.
                Utils.NotificationFrom = "Home";
                Fragment simpleFragment = new NotificationFragment();
                getFragmentManager().beginTransaction().replace(R.id.content_frame, simpleFragment).addToBackStack(null).commit();
            }
        });
        return view;
    }

    private void initListeners() {
        // Only logs the expanded and collapsed states. No state change alters data or triggers a
        // request.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Ticks once a second while the fragment is resumed. From 60 it counts down to 0, starts one
     * fetch and sets Timer to -1. Later ticks then do nothing until the reply or the error resets
     * Timer to 60. So refreshes are about 60 s plus the request time apart, and never overlap.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on the handler's thread. Timer values below 0 fall through both branches,
                // so no fetch is started while one is pending.
                if (Timer == 0) {
                    Timer = -1;
                    Log.d(TAG, "run: ");
                    getAllDevice(Status);
                } else if (Timer > 0) {
                    Timer--;
                    tvTimer.setText("" + Timer);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Reposted on every tick, even after an exception, so the loop keeps going until
            // onPause removes it.
            handler.postDelayed(mStatusChecker, 1000);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's MenuInflater for the home menu, then points its search action at
        // this fragment.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Both this menu SearchView and the one in the layout (setupSearchView) feed the same
        // onQueryTextChange filter.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStatusChecker != null) {
            // Stops the ticker while the fragment is not resumed, so no countdown or automatic
            // fetch runs in the background.
            handler.removeCallbacks(mStatusChecker);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mStatusChecker != null) {
            // Restarts the ticker on every resume. Timer keeps its value, so the countdown
            // continues from where it paused.
            handler.post(mStatusChecker);
        }
    }

    private void closeSubMenusFab() {
        layoutFabButton.setAlpha(450f);
        layoutFabButton.setAnimation(as);
        // The flag lets the next tap on the button call openSubMenusFab.
        fabExpanded = false;
    }

    //Opens FAB submenus
    private void openSubMenusFab() {
        fabExpanded = true;
    }

    public void setupSearchView() {
        // Called after every list rebuild, so the layout's SearchView is re-armed against the new
        // adapter.
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView do its default action on submit. Filtering already
        // happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the adapter from the latest reply on every keystroke. Row positions given to
        // LoadBottomViews then refer to the filtered list.
        adapter.filter(newText);
        return true;
    }

    /**
     * Fetches news for the user and shows it on tvNews. It is chained from each list reply, so the
     * news refreshes at the same rate as the vehicles.
     */
    private void NewsList() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "GetAllNews", new Response.Listener<String>() {
            @SuppressLint("WrongConstant")
            public void onResponse(String response) {
                simpleProgressBar.setVisibility(View.GONE);
                Log.d("PartnerInfoRes::", response);
                JSONArray jsonLoginArray = null;
                try {
                    jsonLoginArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The reply is an array whose last element carries a Result flag. Only elements
                // before it are news items.
                if (jsonLoginArray.length() > 0) {
                    JSONObject lastObj = null;
                    int length = 0;
                    try {
                        length = jsonLoginArray.length();
                        JSONObject successobj = jsonLoginArray.getJSONObject(0);

                        lastObj = jsonLoginArray.getJSONObject((length - 1));
                        // When Result is not "1", News and tvNews keep their previous text.
                        if (lastObj.getString("Result").equals("1")) {
                            News = "";
                            for (int i = 0; i < length - 1; ++i) {
                                JSONObject obj;
                                try {
                                    obj = jsonLoginArray.getJSONObject(i);
                                    // Items are numbered from 1. For example, two items give "(1)
                                    // first(2) second". News is emptied above, so each reply
                                    // replaces the text of the earlier calls.
                                    News = News + "(" + (i + 1) + ") " + obj.getString("NewsData").toString();
                                    // Set on each pass, so after the loop the view holds the full
                                    // numbered string.
                                    tvNews.setText(News);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                simpleProgressBar.setVisibility(View.GONE);
                // Unlike the list request, this failure does not reset Timer, so it does not
                // change the refresh cycle.
                Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                // String.valueOf turns a null message into "null", so the log call never receives
                // null.
                Log.e("Error", String.valueOf(error.getMessage()));
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Param is a JSON string built by concatenation and sent as a form field. The
                // server reads UserID from it.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");

                Log.d("param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request in this class sends the stored access token in the AccessToken
                // header.
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // 10 * 60000 gives a 600,000 ms (ten-minute) socket timeout per attempt, with one retry
        // and a backoff multiplier of 1.0, so the timeout does not grow on the retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Builds a non-cancelable dialog that can only be closed with Cancel or after a successful
     * submit. Fields hold the views so AddOverSpeedTask can read the text and dismiss the dialog.
     */
    void ShowOverSpeedOpenAlert(View view) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.fragment_alldevice_overspeed_alert, null);
        btnSubmit = (Button) subView.findViewById(R.id.btnSubmit);
        btnCancel = (Button) subView.findViewById(R.id.btnCancel);
        edMaxSpeed = (EditText) subView.findViewById(R.id.edMaxSpeed);
        // Pre-fills the last loaded limit for the selected vehicle, so the user edits the current
        // value instead of typing it anew.
        edMaxSpeed.setText(MaxSpeed);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field only shows a Toast. Any other text, numeric or not, is sent to the
                // server.
                if (edMaxSpeed.getText().toString().equals(""))
                    Toast.makeText(getActivity(), getString(R.string.please_enter_maxspeed), Toast.LENGTH_SHORT).show();
                else
                    AddOverSpeedTask();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle)
                .setView(subView)
                .setCancelable(false);
        // Kept in a field so AddOverSpeedTask's reply can dismiss it and the Cancel button can
        // close it.
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (edMaxSpeed.getText().toString().equals(""))
                            Toast.makeText(getActivity(), getString(R.string.please_enter_maxspeed), Toast.LENGTH_SHORT).show();
                        else
                            AddOverSpeedTask();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Posts UserID and VehStatus and rebuilds the whole list from the reply. Only the first row
     * tap or search then relies on the static adapter made here.
     */
    public void getAllDevice(String VehStatus) {
        try {
            simpleProgressBar.setVisibility(View.VISIBLE);
            StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "VehicleListUserWise", new Response.Listener<String>() {
                @SuppressLint("WrongConstant")
                public void onResponse(String response) {
                    // The refresh cycle depends on the countdown being reset here, before any
                    // parsing that could return early.
                    simpleProgressBar.setVisibility(View.GONE);
                    // Every reply, whatever it holds, restarts the countdown to the next refresh.
                    Timer = 60;
                    // Chains the news fetch after each list reply, including replies that then
                    // fail to parse.
                    NewsList();
                    Log.d("PartnerInfoRes::", response);
                    // A fresh list is made before parsing. Only a reply with Result "1" hands it
                    // to an adapter; otherwise it is dropped.
                    allList = new ArrayList<>();
                    JSONArray jsonLoginArray = null;
                    try {
                        jsonLoginArray = new JSONArray(response);
                    } catch (JSONException e1) {
                        Toast.makeText(mContext, "1-" + e1.getMessage(), Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                        return;
                    }
                    // An empty array leaves the old list on screen.
                    if (jsonLoginArray.length() > 0) {
                        JSONObject lastObj = null;
                        int length = 0;
                        try {
                            Log.d(TAG, "onResponse: before ");
                            JSONObject OwnerObj = jsonLoginArray.getJSONObject(0);
                            lastObj = jsonLoginArray.getJSONObject((jsonLoginArray.length() - 1));
                            // The last element holds the Result flag, so vehicle rows are indices
                            // 0 to length-2. For example, a 4-element array gives 3 rows.
                            if (lastObj.getString("Result").equals("1")) {
                                Log.d(TAG, "onResponse: result sucess ");
                                length = jsonLoginArray.length();
                                for (int i = 0; i < length - 1; ++i) {
                                    try {
                                        JSONObject obj = jsonLoginArray.getJSONObject(i);

                                        // Parsing here means a row whose Validity or ExtraValidity
                                        // is not an integer throws NumberFormatException and is
                                        // skipped. The fields end up holding the last parsed row's
                                        // values.
                                        intValidity = Integer.parseInt(obj.getString("Validity"));
                                        intExtraValidity = Integer.parseInt(obj.getString("ExtraValidity"));

                                        // Reverse geocoding blocks until it returns, once per row.
                                        // A non-numeric latitude or longitude throws
                                        // NumberFormatException, which the catch below handles by
                                        // skipping that row.
                                        String Address = getAddressFromLocation(obj.getString("latitude"), obj.getString("longitude").toString());

                                        AllDeviceBAL list = new AllDeviceBAL();
                                        // Every value is copied as a string from the JSON. The
                                        // report icon resource and "0min" are the same for every
                                        // row.
                                        list.setData(obj.getString("ID").toString(), obj.getString("DeviceID").toString(), obj.getString("DeviceName").toString(), obj.getString("Date").toString(),
                                                obj.getString("latitude").toString(), obj.getString("longitude").toString(), obj.getString("Speed").toString(),
                                                obj.getString("ignition").toString(), obj.getString("MainPower").toString(), obj.getString("Since").toString(),
                                                obj.getString("DeviceStatus"), obj.getString("VehicleID"), Address, obj.getString("VehicleIcon"),
                                                obj.getString("AC").toString(), obj.getString("Door").toString(), obj.getString("Fuel").toString(),
                                                R.drawable.report, obj.getString("TodaysRun").toString(), obj.getString("TotalDistance").toString(),
                                                obj.getString("RunningTime").toString(), obj.getString("ParkTime").toString(), obj.getString("IdleTime").toString(),
                                                "0min", obj.getString("Validity").toString(), obj.getString("ExtraValidity").toString(),obj.getString("ReminderCount").toString(),
                                                obj.getString("CustomMarkerImage").toString());

                                        allList.add(list);
                                    } catch (JSONException | NumberFormatException e1) {
                                        // Only this row is lost. The loop goes on with the next
                                        // index, so one bad row does not empty the list.
                                        Toast.makeText(mContext, "4-for loop error" + e1.getMessage(), Toast.LENGTH_SHORT).show();
                                        e1.printStackTrace();
                                    }
                                    // A 100 ms pause after each row, so 20 rows add about 2 s
                                    // before the list is shown. An interrupt jumps to the outer
                                    // catch and the new list is abandoned.
                                    Thread.sleep(100);
                                }
                                // Shows the name from the last row tap, which the static field
                                // keeps across refreshes. It is null before any tap.
                                bottomSheetHeading.setText(VehicleName);
                                RecyclerViewClickListener listener = new RecyclerViewClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        TextView tvValidity = view.findViewById(R.id.lblValidity);
                                        TextView tvExtraValidity = view.findViewById(R.id.lblExtraValidity);
                                        // Reads the validity numbers back from the row's labels. A
                                        // label that is not an integer throws
                                        // NumberFormatException here.
                                        Validity = Integer.parseInt(tvValidity.getText().toString());
                                        ExtraValidity = Integer.parseInt(tvExtraValidity.getText().toString());
                                        // A negative Validity opens the sheet only while its size
                                        // is below ExtraValidity. For example, Validity -3 with
                                        // ExtraValidity 5 opens it, while -5 with 5 shows the
                                        // validity message. Zero or positive always opens it.
                                        if (Validity < 0) {
                                            if ((Validity * -1) < ExtraValidity)
                                                LoadBottomViews(view, position);
                                            else
                                                Toast.makeText(getActivity(), getString(R.string.vehicle_validity_message), Toast.LENGTH_SHORT).show();
                                        } else
                                            LoadBottomViews(view, position);
                                    }
                                };
                                // A new adapter per reply binds the new rows and the click
                                // listener together. The static field is overwritten, so search
                                // and taps use these rows.
                                adapter = new AllDeviceRecyclerAdapter(getActivity(), allList, listener);
                                mRecyclerView.setAdapter(null);
                                mRecyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                setupSearchView();
                            } else {
                                // When the flag is not "1", the first element's Result text is
                                // shown. For a one-element array, that is the same object as the
                                // flag.
                                Toast.makeText(getActivity(), OwnerObj.getString("Result"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | InterruptedException e1) {
                            // Reached on a JSON error outside the row loop or on an interrupt
                            // during the pauses. The previous adapter stays on screen.
                            Toast.makeText(mContext, "5-onResponse jeson length-0", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // The chosen message is shown, and the countdown starts again for the next refresh.
                public void onErrorResponse(VolleyError error) {
                    // Starts from the generic message, and the first matching Volley error type
                    // replaces it.
                    String msg = getString(R.string.request_failed);
                    if (error instanceof NetworkError) {
                        msg = getString(R.string.network_error_message);
                    } else if (error instanceof ServerError) {
                        msg = getString(R.string.server_error_message);
                    } else if (error instanceof AuthFailureError) {
                        msg = getString(R.string.authfailure_error_message);
                    } else if (error instanceof ParseError) {
                        msg = getString(R.string.parse_error_message);
                    } else if (error instanceof NoConnectionError) {
                        msg = getString(R.string.noconnection_error);
                    } else if (error instanceof TimeoutError) {
                        msg = getString(R.string.timeout_error_message);
                    }
                    Log.d(TAG, "onErrorResponse: " + msg);
                    simpleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    // Without this reset the ticker would stay at -1 and never fetch again after a
                    // failure.
                    Timer = 60;
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // VehStatus is placed between quotes without escaping. The shown callers pass
                    // Status, which starts as "All".
                    params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"DeviceStatus\": \"" + VehStatus + "\"}");
                    Log.d("Param", params.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AccessToken", prefManager.getAccesstoken());
                    return params;
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
            App.getAppInstance().addToRequestQueue(sr, TAG);
        } catch (Exception e) {
            Log.d("jsonError::", "" + e);
            Toast.makeText(mContext, "jsonError::" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the tapped row into the static selection fields and toggles the bottom sheet. IDs and
     * texts come from the row's views. Coordinates and name come from the adapter's row at the
     * given position, which indexes the filtered list.
     */
    void LoadBottomViews(View view, int position) {
        // IDs, name, icon, address, marker image and status come from hidden or shown TextViews in
        // the tapped row, so they match what that row shows.
        DeviceID = ((TextView) (view.findViewById(R.id.tvDeviceID))).getText().toString();
        VehicleID = ((TextView) (view.findViewById(R.id.tvVehicleID))).getText().toString();
        DeviceName = ((TextView) (view.findViewById(R.id.tvDeviceName))).getText().toString();
        VehicleIcon = ((TextView) (view.findViewById(R.id.tvVehicleIcon))).getText().toString();
        VehicleAddress = ((TextView) (view.findViewById(R.id.tvAddress))).getText().toString();
        CustomMarkerImage = ((TextView) (view.findViewById(R.id.tvCustomMarkerImage))).getText().toString();
        VehicleStatus = ((TextView) (view.findViewById(R.id.tvDeviceStatus))).getText().toString();
        // The position indexes the adapter's current, possibly filtered, list, so the coordinates
        // and name match the tapped row even while a search is active.
        AllDeviceBAL obj = adapter.getItem(position);
        latitude = obj.lat;
        longitude = obj.log;
        VehicleName = obj.devicename;
        // A blank DeviceID only shows a Toast. The settings loads and the sheet toggle are
        // skipped.
        if (DeviceID.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.no_data_message), Toast.LENGTH_SHORT).show();
        } else {
            // Both loads run at once and use the VehicleID just set. Their replies update the lock
            // button and MaxSpeed whenever they arrive.
            LoadVehicleLockSetting();
            LoadVehicleOverSpeedSetting();
            bottomSheetHeading.setText(VehicleName);
            // From collapsed the sheet expands, and from any other state it collapses. Tapping the
            // same row twice therefore opens and then closes it.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Sends the dialog's max speed for the selected vehicle. On success it closes the dialog and
     * reloads the setting, so MaxSpeed matches what was saved.
     */
    public void AddOverSpeedTask() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "VehicleOverSpeedSettingInsert", new Response.Listener<String>() {
            @SuppressLint("WrongConstant")
            public void onResponse(String response) {
                simpleProgressBar.setVisibility(View.GONE);
                JSONArray jsonLoginArray = null;
                try {
                    jsonLoginArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonLoginArray.length() > 0) {
                    JSONObject lastObj = null;
                    Log.d("PartnerInfoRes::", response);
                    try {
                        // This reply's Result is read from the first element, unlike the list and
                        // settings replies, which read it from the last.
                        lastObj = jsonLoginArray.getJSONObject(0);
                        if (lastObj.getString("Result").equals("1")) {
                            Toast.makeText(getActivity(), getString(R.string.overspeed_update_message), Toast.LENGTH_SHORT).show();
                            // Dismissing only on success keeps the dialog open with the entered
                            // value after a refused update.
                            dialog.dismiss();
                            LoadVehicleOverSpeedSetting();
                        } else {
                            Toast.makeText(getActivity(), lastObj.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }

        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // error.getMessage() can be null, and the try keeps a failing log call from
                // escaping the callback. Nothing else is reported to the user.
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception ignored) {
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // MinSpeed is always "0". JSONObject.quote wraps and escapes the typed text, so
                // input 80 becomes "MaxSpeed":"80" and quotes or backslashes in the input cannot
                // break the JSON.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"VehicleID\": \"" + VehicleID + "\"," +
                        "\"MinSpeed\": \"0\"," +
                        "\"MaxSpeed\":" + JSONObject.quote(edMaxSpeed.getText().toString()) + "," +
                        "\"Sync\":\"False\"}");

                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Sends the current Lock value for the selected vehicle. The Toast says which action the
     * server will carry out.
     */
    private void VehicleLockTask() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "VehicleLockSettingInsert", new Response.Listener<String>() {
            @SuppressLint("WrongConstant")
            public void onResponse(String response) {
                simpleProgressBar.setVisibility(View.GONE);
                JSONArray jsonLoginArray = null;
                try {
                    jsonLoginArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonLoginArray.length() > 0) {
                    JSONObject lastObj = null;
                    Log.d("PartnerInfoRes::", response);
                    try {

                        lastObj = jsonLoginArray.getJSONObject((0));
                        if (lastObj.getString("Result").equals("1")) {
                            String action = "";
                            // The message follows the value that was sent. "True" reports "Engine
                            // will Lock In 1 Minute.", and anything else reports Unlock.
                            if (Lock.equals("True"))
                                action = "Lock";
                            else
                                action = "Unlock";
                            Toast.makeText(getActivity(), "Engine will " + action + " In 1 Minute.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), lastObj.getString("Result"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception ignored) {
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Lock is sent as the raw string. LoadVehicleLockSetting keeps it to exactly
                // "True" or "False".
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"VehicleID\": \"" + VehicleID + "\"," +
                        "\"Lock\": \"" + Lock + "\"," +
                        "\"Sync\": \"False\"}");

                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Reads the selected vehicle's lock state and sets the lock button. The label offers the
     * opposite action to the current state.
     */
    public void LoadVehicleLockSetting() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "VehicleLockSettingSelect", new Response.Listener<String>() {
            @SuppressLint("WrongConstant")
            public void onResponse(String response) {
                simpleProgressBar.setVisibility(View.GONE);
                JSONArray jsonLoginArray = null;
                try {
                    jsonLoginArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonLoginArray.length() > 0) {
                    Log.d("PartnerInfoResLock::", response);
                    JSONObject lastObj = null;
                    try {

                        lastObj = jsonLoginArray.getJSONObject(jsonLoginArray.length() - 1);
                        // On a failed Result the state falls back to "False", so the button offers
                        // Lock.
                        if (lastObj.getString("Result").equals("1")) {
                            lastObj = jsonLoginArray.getJSONObject((0));
                            Lock = lastObj.getString("Lock").toString();
                        } else {
                            Lock = "False";
                        }
                        // Any value other than exactly "True" is treated as unlocked and rewritten
                        // to "False", so Lock only ever holds those two strings after this reply.
                        if (Lock.equals("True")) {
                            // A locked vehicle shows "Unlock" and the unlock image, and an
                            // unlocked one shows "Lock".
                            tvLock.setText("Unlock");
                            imgLock.setImageResource(R.drawable.vehicle_unlock);
                            imgLock.invalidate();
                            Lock = "True";
                        } else {
                            tvLock.setText("Lock");
                            imgLock.setImageResource(R.drawable.vehicle_lock);
                            imgLock.invalidate();
                            Lock = "False";
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception ignored) {
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param", "{\"VehicleID\": \"" + VehicleID + "\"}");
                Log.d("param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Loads the selected vehicle's speed limits. The over-speed dialog reads MaxSpeed when it
     * opens.
     */
    public void LoadVehicleOverSpeedSetting() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url + "VehicleOverSpeedSettingSelect", new Response.Listener<String>() {
            @SuppressLint("WrongConstant")
            public void onResponse(String response) {
                simpleProgressBar.setVisibility(View.GONE);
                JSONArray jsonLoginArray = null;
                try {
                    jsonLoginArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonLoginArray.length() > 0) {
                    Log.d("PartnerInfoResOS::", response);
                    JSONObject lastObj = null;
                    try {

                        lastObj = jsonLoginArray.getJSONObject(jsonLoginArray.length() - 1);
                        // When Result is not "1", MinSpeed and MaxSpeed keep their previous
                        // values.
                        if (lastObj.getString("Result").equals("1")) {
                            lastObj = jsonLoginArray.getJSONObject((0));
                            MinSpeed = lastObj.getString("MinSpeed").toString();
                            MaxSpeed = lastObj.getString("MaxSpeed").toString();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception ignored) {
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param", "{\"VehicleID\": \"" + VehicleID + "\"}");
                Log.d("param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(sr, TAG);
    }

    /**
     * Turns one row's coordinates into the first address line of the first Geocoder match. It
     * blocks until the Geocoder returns.
     */
    private String getAddressFromLocation(final String latitude, final String longitude) {
        String address = "";
        try {
            addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses.size() > 0) {
                // Only the first result is asked for, the limit of 1 above, and only its first
                // address line is used.
                address = addresses.get(0).getAddressLine(0);
            } else
                address = getString(R.string.searching_current_address);
            // Clears the shared addresses list so it does not keep this row's result after the
            // call.
            addresses.clear();
        } catch (IOException e) {
            e.printStackTrace();
            // A Geocoder I/O failure gives the could-not-get-address text, and the row is still
            // added.
            address = getString(R.string.could_not_get_address);
        }
        return address;
    }

    public void LoadBottomview(View view, int adapterPosition) {
    }
}
