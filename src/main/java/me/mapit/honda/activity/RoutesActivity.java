/*
 * Shows one day of recorded routes for the selected container, with a header giving the route
 * count, the total distance and the day's date. onActivityCreated picks the day from an intent
 * extra, or today if there is none, then wires up the list, the day arrows and the date picker and
 * calls loadRoutes. loadRoutes asks the API for the routes between dStart and dEnd in epoch
 * seconds, then refills the shared routes list and the header labels. The day arrows, the picker's
 * apply button and onResumeFragment each rewrite dStart and dEnd and then reload.
 */
package me.mapit.honda.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import javax.inject.Inject;

import me.mapit.honda.App;
import me.mapit.honda.R;
import me.mapit.honda.adapters.RecicleRoutesListAdapter;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.contracts.ContainerDataContract;
import me.mapit.honda.objects.Session;
import me.mapit.honda.services.Api;
import me.mapit.honda.util.ActivityHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose views are all looked up through the host activity's findViewById, so each view id
 * used here must be unique across the whole activity window. Otherwise the first match in the
 * activity would be used.
 */
public class RoutesActivity extends Fragment implements ContainerDataContract.ContainerDataFragments {

    /**
     * Swipe Refresh Layout
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Main Recycler View
     */
    private RecyclerView mRoutesListRecyclerView;

    /**
     * Built in onActivityCreated from the routes list below; loadRoutes calls notifyDataSetChanged
     * on it after that list is refilled.
     */
    private RecicleRoutesListAdapter mRoutesListAdapter;

    /**
     * Linear Layout Manager
     */
    private LinearLayoutManager mLinearLayoutManager1;

    /**
     * Created once in onActivityCreated and handed to the adapter's constructor. loadRoutes always
     * clears and refills this same object and never assigns a new list.
     */
    private List<Session> routes;

    /**
     * Set only when the host activity implements RoutesCallback. onActivityCreated calls onLoaded
     * on it with no check, so the host must implement that interface.
     */
    private ContainerDataContract.RoutesCallback _routesCallback;
    /**
     * Stored in onAttach; used to build dialogs, look up views and send analytics events.
     */
    private Activity _activity;
    /**
     * Start of the selected day: local midnight, as a Date instant. It must be non-null before the
     * arrow handlers run, because they call setTime on it in place.
     */
    private Date dStart;
    /**
     * End of the selected day: 23:59:59.000 local time, one second before the next midnight. Both
     * bounds are sent to the API as whole seconds.
     */
    private Date dEnd;

    /**
     * Container of the header rows for start, end, duration, distance, speed and date. It must be
     * assigned before setupInfoRouteTotals and loadRoutes, which look up their labels inside it.
     */
    private LinearLayout fragment_info_route;
    /**
     * Full-screen loader overlay. It is shown before each reload and hidden on every outcome of
     * the request.
     */
    private RelativeLayout rl_loader;
    /**
     * Assigned in setupInfoGeneral and written by loadRoutes and the arrow handlers, so
     * setupInfoGeneral has to run before the first loadRoutes.
     */
    private TextView lbl_info_date_selected;

    /**
     * Filled by the dependency injection call in onCreate.
     */
    @Inject
    protected Api api;
    private Toolbar toolbar;
    private ImageView animImageView;

    /**
     * Returns null for null input. Otherwise it returns a new Date for the same instant: Joda's
     * withZone changes only the zone used for display and keeps the millisecond value, so toDate
     * gives back the input's time. The timeZone argument therefore does not change the result's
     * getTime().
     */
    public Date getConvertedDate(Date date, String timeZone)
    {
        if(date == null) {
            return date;
        } else {
            DateTime dateTimeUtc = new DateTime(date);
            DateTime dateTime = dateTimeUtc.withZone(DateTimeZone.forID(timeZone));

            return dateTime.toDate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this._activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        // Runs every time the screen returns to the foreground: it clears the app's notifications
        // and sets the section trigger.
        super.onResume();

        // Any failure while cancelling notifications is only logged, so the OneSignal trigger
        // below is still set.
        try {
            Config.cancelAllNotifications(getActivity());
        }
        catch (Exception ex){
            Log.e("RoutesActivity", ex.getMessage());
        }

        OneSignal.addTrigger("section", "route");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs here, before any view exists. requireNonNull throws if the fragment has
        // no activity at this point.
        super.onCreate(savedInstanceState);

        ((App) Objects.requireNonNull(super.getActivity()).getApplication()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_routes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup order matters: the loader is started, the day range is chosen, fragment_info_route
        // is looked up, setupInfoRouteTotals and setupInfoGeneral run, and only then does
        // loadRoutes run.
        super.onActivityCreated(savedInstanceState);
        if(getActivity() == null) return;

        if (getActivity() instanceof ContainerDataContract.RoutesCallback) {
            _routesCallback = (ContainerDataContract.RoutesCallback) getActivity();
        }

        //Send the event
        ActivityHelper.INSTANCE.sendFirebaseEvent(getActivity(), "OPEN_ACTIVITY_ROUTES_LIST", Config.selectedContainerId, "OPEN_ACTIVITY");

        // The loader and its image come from another R class than the rest of this screen, and are
        // still resolved against the activity.
        rl_loader = getActivity().findViewById(com.mapitapp.R.id.loader);
        animImageView = getActivity().findViewById(com.mapitapp.R.id.iv_animation);
        animImageView.setBackgroundResource(R.drawable.loader_anim);
        // Posted to the view's queue so the frame animation starts after the current layout pass
        // rather than during setup.
        animImageView.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) animImageView.getBackground();
                frameAnimation.start();
            }
        });
        rl_loader.setVisibility(View.VISIBLE);

        // An extra named "date" in "dd/MM/yyyy" form selects that day. The same string handling is
        // repeated in onResumeFragment.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null){
            if (bundle.containsKey("date")){

                // The time is appended so the fixed pattern matches. SimpleDateFormat is lenient
                // by default, so an out-of-range day such as 32 rolls into the next month instead
                // of failing. A ParseException leaves dStart null, and the fallback below then
                // picks today.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getDefault());

                    Date lastConnectionDate  = formatter.parse(bundle.getString("date") + " 00:00:00");
                    Log.d("DateRoute::", lastConnectionDate.toString());

                    Calendar c = Calendar.getInstance(TimeZone.getDefault());
                    c.setTime(lastConnectionDate);

                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    // dStart holds local midnight of the parsed day; the UTC conversion keeps that
                    // same instant.
                    dStart = getConvertedDate(c.getTime(), "UTC");

                    c.setTime(c.getTime());
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 0);
                    // dEnd is set here to 23:59:59.000 on the same calendar day, by field
                    // assignment rather than by adding a day.
                    dEnd = c.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback to today when no extra was given or the extra failed to parse. For today,
        // dStart is midnight and dEnd is the next midnight minus 1000 ms, i.e. 23:59:59. On a
        // normal day the two bounds sent as seconds are 86399 apart.
        if (dStart == null){
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            c.setTime(c.getTime());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            dStart = getConvertedDate(c.getTime(), "UTC");
            c.add(Calendar.DATE, 1);
            dEnd = new Date(c.getTimeInMillis() - 1000);
        }

        //Text view info basic info
        fragment_info_route = getActivity().findViewById(R.id.fragment_info_route);

        //Recycle views
        mRoutesListRecyclerView = getActivity().findViewById(R.id.list_routes);
        // The list uses the staggered layout manager set below, not this one.
        mLinearLayoutManager1 = new LinearLayoutManager(getActivity());
        mLinearLayoutManager1.setStackFromEnd(false);
        mRoutesListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        routes = new ArrayList<>();

        // One vertical span, giving a single-column list.
        RecyclerView.LayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        // The adapter receives the same routes object that loadRoutes refills later.
        mRoutesListAdapter = new RecicleRoutesListAdapter(getActivity(), routes);
        mRoutesListAdapter.initDialog(getActivity());

        mRoutesListRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRoutesListRecyclerView.setAdapter(mRoutesListAdapter);

        // Attaches the adapter's swipe and drag callback to the list.
        ItemTouchHelper.Callback callback = new RecicleRoutesListAdapter.SimpleItemTouchHelperCallback(mRoutesListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRoutesListRecyclerView);

        //Swipe Layout
        mSwipeRefreshLayout = getActivity().findViewById(R.id.mSwipeRefreshLayout);
        // A pull-to-refresh repeats the request for the current dStart..dEnd. The spinner is
        // stopped in both response paths and in onFailure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoutes();
            }
        });

        //Init calls
        setupInfoRouteTotals();
        // Must run before loadRoutes, because it assigns lbl_info_date_selected, which loadRoutes
        // writes to right away.
        setupInfoGeneral();

        //Load data
        loadRoutes();

        // Tells the host that this fragment is ready. At this point the request above may still be
        // in flight.
        _routesCallback.onLoaded(this);
    }

    /**
     * Load routes
     */
    private void loadRoutes() {
        // Guard because this method is also reached from the refresh listener, click handlers, the
        // retry dialog and onResumeFragment. getResources() below needs the fragment to be
        // attached.
        if(!isAdded())
            return;

        // With no selected container the loader is hidden and an error dialog is shown. No request
        // is made, so the list keeps whatever it showed before.
        if(GlobalScope.Companion.getSelectedContainer() == null){
            rl_loader.setVisibility(View.GONE);
            new MaterialDialog.Builder(_activity)
                    .title(getResources().getString(R.string.dialog_reload_title))
                    .content(getResources().getString(R.string.CONTAINER_DATA_TAB_SOMETHING_WRONG)) //content
                    .positiveText(getResources().getString(R.string.dashboard_okay)) //agree
                    .show();
        } else{
            //Send the event
            ActivityHelper.INSTANCE.sendFirebaseEvent(getActivity(), "ROUTES_LIST_LOAD", Config.selectedContainerId, "ROUTES_LIST");

            //Get info
            TextView lblDurationRoute = Config.getTextView(
                    _activity,
                    (TextView)fragment_info_route.findViewById(R.id.lbl_duration_route_value),
                    "proxima_nova_extracomprimida_seminegreta.otf"
            );

            // The header label views are looked up again on every load; setupInfoRouteTotals has
            // already configured the same ids.
            TextView lblDistanceRoute = Config.getTextView(
                    _activity,
                    (TextView)fragment_info_route.findViewById(R.id.lbl_distance_route_value),
                    "proxima_nova_extracomprimida_seminegreta.otf"
            );

            TextView datepickerDay = Config.getTextView(
                    _activity,
                    (TextView)fragment_info_route.findViewById(R.id.lbl_day_info_route),
                    "proxima_nova_extracomprimida.otf"
            );

            TextView datepickerMonth = Config.getTextView(
                    _activity,
                    (TextView)fragment_info_route.findViewById(R.id.lbl_month_info_route),
                    "proxima_nova_extracomprimida_clara.otf"
            );

            TextView datepickerYear = Config.getTextView(
                    _activity,
                    (TextView)fragment_info_route.findViewById(R.id.lbl_year_info_route),
                    "proxima_nova_extracomprimida_clara.otf"
            );

            Config.getTextView(
                    _activity,
                    (TextView)getActivity().findViewById(R.id.lblErrorEmptyData),
                    "proxima_nova_extracomprimida_clara.otf"
            );
            LinearLayout layoutErrorEmptyData = _activity.findViewById(R.id.layoutErrorEmptyData);

            // Resets the totals before the request so a failed or empty load does not leave the
            // previous day's numbers. The reset text "0 Km" differs from the "0.0 km" set in
            // setupInfoRouteTotals.
            lblDistanceRoute.setText("0 Km");
            lblDurationRoute.setText("0");

            // A throwaway Session is used only to format dStart into day, month, year and
            // short-date strings for the header while the request runs.
            Session session = new Session();
            session.setBeginDate(dStart);
            datepickerDay.setText(session.getDay());
            datepickerMonth.setText(session.getMonth());
            datepickerYear.setText(session.getYear());
            lbl_info_date_selected.setText(session.getShortDate());

            Log.i("info", GlobalScope.Companion.getSelectedContainer().getId() + " " + dStart.getTime()/1000 + " " + dEnd.getTime()/1000);
            // Sends the token from preferences, the container id parsed with Integer.valueOf, and
            // both bounds as whole seconds (the milliseconds are divided by 1000). Integer.valueOf
            // throws NumberFormatException if the id is not numeric.
            Call<List<Session>> call = Config.apiService.getRoutesList(
                    Config.getPreferences(getActivity(), "token"),
                    "connect",
                    Integer.valueOf(GlobalScope.Companion.getSelectedContainer().getId()),
                    dStart.getTime()/1000,
                    dEnd.getTime()/1000,
                    2
            );
            // The callback runs later on the main thread and uses the labels captured above, so it
            // writes to the views that were current when the request was made.
            call.enqueue(new Callback<List<Session>>() {
                @Override
                public void onResponse(Call<List<Session>> call, Response<List<Session>> response) {
                    if (response.isSuccessful()) {
                        try {
                            // routes.clear() and addAll() happen inside the try. A null body makes
                            // addAll throw, which lands in the catch below after the list was
                            // already cleared; the loader is still hidden afterwards.
                            routes.clear();
                            routes.addAll(response.body());
                            float totalDistance = 0;

                            // An empty result shows the empty-data layout and hides the list.
                            // notifyDataSetChanged runs only in the non-empty branch.
                            if (routes.size() == 0){
                                layoutErrorEmptyData.setVisibility(View.VISIBLE);
                                mRoutesListRecyclerView.setVisibility(View.GONE);
                            } else {
                                layoutErrorEmptyData.setVisibility(View.GONE);
                                mRoutesListRecyclerView.setVisibility(View.VISIBLE);
                                mRoutesListAdapter.notifyDataSetChanged();

                                for (Session route : routes) {
                                    totalDistance += route.getDistance();
                                }

                                // The first header value is the number of routes returned, not a
                                // duration.
                                lblDurationRoute.setText(String.valueOf(routes.size()));

                                // Distances are summed as floats and shown in km from 1000 upward.
                                // For example, routes of 1200 and 1300 give 2500, shown as "2.5
                                // km" by %.1f (with the locale's decimal mark). A total of 750
                                // prints as "750.0 m", because the float is concatenated directly.
                                if (totalDistance == 0)
                                    lblDistanceRoute.setText("0 Km");
                                else if (totalDistance >= 1000) {
                                    String tempDistance = String.format("%.1f", totalDistance/1000);
                                    lblDistanceRoute.setText(tempDistance + " km");
                                } else {
                                    lblDistanceRoute.setText(totalDistance + " m");
                                }

                                //Set day, month, and year
                                datepickerDay.setText(routes.get(0).getDay());
                                datepickerMonth.setText(routes.get(0).getMonth());
                                datepickerYear.setText(routes.get(0).getYear());
                                lbl_info_date_selected.setText(routes.get(0).getShortDate());
                            }
                        } catch (Exception ex) {
                            // Any exception while filling the list or the labels is only logged;
                            // the loader is hidden below either way.
                            Log.e("RoutesActivity", "Error converting detail to JSON => " + ex.getMessage());
                        }

                        rl_loader.setVisibility(View.GONE);
                    } else {
                        Log.e("RoutesActivity", "Response error => " + response.message());

                        rl_loader.setVisibility(View.GONE);
                        loadDialog("routes");
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<List<Session>> call, Throwable t) {
                    Log.e("RoutesActivity", "Error getting response from API => " + t.getMessage());

                    mSwipeRefreshLayout.setRefreshing(false);
                    rl_loader.setVisibility(View.GONE);
                    loadDialog("routes");
                }
            });
        }
    }

    /**
     * Tints the day arrows and makes the date label toggle between picker mode (picker, apply and
     * cancel shown; arrows hidden) and arrow mode.
     */
    private void setupInfoGeneral(){
        final DatePicker datePicker = _activity.findViewById(R.id.datePicker);
        final TextView lbl_apply_change_date = Config.getTextView(_activity, (TextView) _activity.findViewById(R.id.lbl_apply_change_date), "proxima_nova_extracomprimida_clara.otf");
        final TextView lbl_cancel_change_date = Config.getTextView(_activity, (TextView) _activity.findViewById(R.id.lbl_cancel_change_date), "proxima_nova_extracomprimida_clara.otf");
        final ImageView btn_previous_day = _activity.findViewById(R.id.btn_previous_day);
        final ImageView btn_next_day = _activity.findViewById(R.id.btn_next_day);

        //Init the icons
        Drawable prevDrawable = btn_previous_day.getDrawable();
        // Config.setTint returns the drawable to use, which is set back on the button.
        prevDrawable = Config.setTint(prevDrawable, getResources().getColor(R.color.colorSecondary));
        btn_previous_day.setImageDrawable(prevDrawable);

        Drawable nextDrawable = btn_next_day.getDrawable();
        nextDrawable = Config.setTint(nextDrawable, getResources().getColor(R.color.colorSecondary));
        btn_next_day.setImageDrawable(nextDrawable);

        // Assigns the field that loadRoutes and the arrow handlers also write to.
        lbl_info_date_selected = Config.getTextView(_activity, (TextView) _activity.findViewById(R.id.lbl_info_date_selected), "proxima_nova_extracomprimida_seminegreta.otf");
        lbl_info_date_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picker visibility is the only state: GONE means arrow mode, and any other state
                // is treated as picker mode and closed.
                if (datePicker.getVisibility() == View.GONE){
                    datePicker.setVisibility(View.VISIBLE);
                    btn_next_day.setVisibility(View.GONE);
                    btn_previous_day.setVisibility(View.GONE);
                    lbl_apply_change_date.setVisibility(View.VISIBLE);
                    lbl_cancel_change_date.setVisibility(View.VISIBLE);

                    ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_OPEN_DP", Config.selectedContainerId, "ROUTES_LIST");
                } else {
                    datePicker.setVisibility(View.GONE);
                    btn_next_day.setVisibility(View.VISIBLE);
                    btn_previous_day.setVisibility(View.VISIBLE);
                    lbl_apply_change_date.setVisibility(View.GONE);
                    lbl_cancel_change_date.setVisibility(View.GONE);

                    ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_CLOSE_DP_LBL", Config.selectedContainerId, "ROUTES_LIST");
                }
            }
        });
    }

    /**
     * Sets up the header rows and the handlers that change the selected day. It reads
     * fragment_info_route, so that field must already be assigned.
     */
    private void setupInfoRouteTotals(){
        ImageView img_duration_route = _activity.findViewById(R.id.img_duration_route);
        ImageView img_distance_traveled = _activity.findViewById(R.id.img_distance_traveled);
        ImageView img_speed = _activity.findViewById(R.id.img_speed);

        LinearLayout layoutStartPath = fragment_info_route.findViewById(R.id.layout_start_path);
        LinearLayout layoutEndPath = fragment_info_route.findViewById(R.id.layout_end_path);
        LinearLayout layoutDurationRoute = fragment_info_route.findViewById(R.id.layout_duration_route);
        LinearLayout layoutDistanceRoute = fragment_info_route.findViewById(R.id.layout_distance_route);
        LinearLayout layoutAverageSpeed = fragment_info_route.findViewById(R.id.layout_average_speed);

        // Tapping the date row toggles picker mode in the same way as tapping the date label in
        // setupInfoGeneral, but logs different event names.
        LinearLayout layoutDateRoute = fragment_info_route.findViewById(R.id.layout_date_route);

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_start_path_title),
                "proxima_nova_extracomprimida_clara.otf"
        );

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_end_path_title),
                "proxima_nova_extracomprimida_clara.otf"
        );

        TextView lblDurationRouteTitle = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_duration_route_title),
                "proxima_nova_extracomprimida_clara.otf"
        );

        TextView lblDistanceRouteTitle = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_distance_route_title),
                "proxima_nova_extracomprimida_clara.otf"
        );

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_average_speed_title),
                "proxima_nova_extracomprimida_clara.otf"
        );

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_start_path_value),
                "proxima_nova_extracomprimida_seminegreta.otf"
        );

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_end_path_value),
                "proxima_nova_extracomprimida_seminegreta.otf"
        );

        TextView lblDurationRouteValue = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_duration_route_value),
                "proxima_nova_extracomprimida_seminegreta.otf"
        );

        TextView lblDistanceRouteValue = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_distance_route_value),
                "proxima_nova_extracomprimida_seminegreta.otf"
        );

        Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_average_speed_value),
                "proxima_nova_extracomprimida_seminegreta.otf"
        );

        final TextView datepickerDay = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_day_info_route),
                "proxima_nova_extracomprimida.otf"
        );

        final TextView datepickerMonth = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_month_info_route),
                "proxima_nova_extracomprimida_clara.otf"
        );

        final TextView datepickerYear = Config.getTextView(
                _activity,
                (TextView)fragment_info_route.findViewById(R.id.lbl_year_info_route),
                "proxima_nova_extracomprimida_clara.otf"
        );

        final TextView lbl_apply_change_date = Config.getTextView(
                _activity,
                (TextView)_activity.findViewById(R.id.lbl_apply_change_date),
                "proxima_nova_extracomprimida_clara.otf"
        );

        final TextView lbl_cancel_change_date = Config.getTextView(
                _activity,
                (TextView)_activity.findViewById(R.id.lbl_cancel_change_date),
                "proxima_nova_extracomprimida_clara.otf"
        );

        final ImageView btn_previous_day = _activity.findViewById(R.id.btn_previous_day);
        final ImageView btn_next_day = _activity.findViewById(R.id.btn_next_day);
        final DatePicker datePicker = _activity.findViewById(R.id.datePicker);

        //Init the icons
        img_duration_route.setImageDrawable(Config.setTint(img_duration_route.getDrawable(), getResources().getColor(R.color.colorPrimary)));
        img_distance_traveled.setImageDrawable(Config.setTint(img_distance_traveled.getDrawable(), getResources().getColor(R.color.colorPrimary)));
        img_speed.setImageDrawable(Config.setTint(img_speed.getDrawable(), getResources().getColor(R.color.colorPrimary)));

        //Init the fields
        layoutStartPath.setVisibility(View.GONE);
        layoutEndPath.setVisibility(View.GONE);
        layoutDurationRoute.setVisibility(View.VISIBLE);
        layoutDistanceRoute.setVisibility(View.VISIBLE);
        layoutAverageSpeed.setVisibility(View.GONE);

        lblDurationRouteTitle.setText(getResources().getString(R.string.lbl_info_num_trayectos));
        lblDistanceRouteTitle.setText(getResources().getString(R.string.lbl_info_distance_traveled));
        lblDurationRouteValue.setText("0");
        // Placeholder totals until loadRoutes fills in the real values.
        lblDistanceRouteValue.setText("0.0 km");

        btn_previous_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_loader.setVisibility(View.VISIBLE);

                // A calendar day back, which is 23 or 25 hours across a daylight-saving change.
                // setTime moves the existing Date objects in place instead of creating new ones.
                Calendar c = Calendar.getInstance();
                // With dStart at midnight of day D, the first add moves dStart to midnight of D-1.
                // The second add returns to midnight of D, so dEnd becomes 23:59:59 of D-1.
                c.setTime(dStart);
                c.add(Calendar.DATE, -1);
                dStart.setTime(c.getTimeInMillis());
                c.add(Calendar.DATE, 1);
                dEnd.setTime(c.getTimeInMillis() - 1000);

                Session session = new Session();
                session.setBeginDate(dStart);
                datepickerDay.setText(session.getDay());
                datepickerMonth.setText(session.getMonth());
                datepickerYear.setText(session.getYear());

                lbl_info_date_selected.setText(session.getShortDate());

                //Update the date picker
                datePicker.updateDate(Integer.parseInt(session.getYear()), Integer.parseInt(session.getMonthNum())-1, Integer.parseInt(session.getDay()));

                ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_PREVIOUS_DAY", Config.selectedContainerId, "ROUTES_LIST");

                // The header labels were updated right away, so the new date shows while the
                // loader runs.
                loadRoutes();
            }
        });

        btn_next_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_loader.setVisibility(View.VISIBLE);

                // Moves one calendar day forward. From midnight of day D, dStart becomes midnight
                // of D+1. The second add reaches midnight of D+2, so dEnd is 23:59:59 of D+1. Both
                // Dates are changed in place with setTime.
                Calendar c = Calendar.getInstance();
                c.setTime(dStart);
                c.add(Calendar.DATE, 1);
                dStart.setTime(c.getTimeInMillis());
                c.add(Calendar.DATE, 1);
                dEnd.setTime(c.getTimeInMillis() - 1000);

                Session session = new Session();
                session.setBeginDate(dStart);
                datepickerDay.setText(session.getDay());
                datepickerMonth.setText(session.getMonth());
                datepickerYear.setText(session.getYear());
                lbl_info_date_selected.setText(session.getShortDate());

                //Update the date picker
                datePicker.updateDate(Integer.parseInt(session.getYear()), Integer.parseInt(session.getMonthNum())-1, Integer.parseInt(session.getDay()));

                ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_NEXT_DAY", Config.selectedContainerId, "ROUTES_LIST");

                // Fires a new request without cancelling any earlier one that is still in flight.
                loadRoutes();
            }
        });

        lbl_apply_change_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_loader.setVisibility(View.VISIBLE);

                try{
                    //Get the date
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));

                    Log.i("date", day + " " + month + " " + year);

                    // GregorianCalendar uses the default time zone. dStart is therefore local
                    // midnight of the picked day, and dEnd is the next local midnight minus one
                    // second. Unlike the arrows, this assigns new Date objects to both fields.
                    Calendar calendar = new GregorianCalendar(year, month-1, day, 0, 0, 0);
                    dStart = getConvertedDate(calendar.getTime(), "UTC");
                    calendar.add(Calendar.DATE, 1);
                    dEnd = new Date(calendar.getTimeInMillis() - 1000);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_APPLY_DP_BTN", Config.selectedContainerId, "ROUTES_LIST");

                // loadRoutes rewrites the header date from dStart, so this handler does not set
                // the labels itself.
                loadRoutes();

                // Toggles the picker and then always restores arrow mode; it is normally reached
                // while the picker is open, so this closes it.
                if (datePicker.getVisibility() == View.GONE){
                    datePicker.setVisibility(View.VISIBLE);
                } else {
                    datePicker.setVisibility(View.GONE);
                }
                btn_next_day.setVisibility(View.VISIBLE);
                btn_previous_day.setVisibility(View.VISIBLE);
                lbl_apply_change_date.setVisibility(View.GONE);
                lbl_cancel_change_date.setVisibility(View.GONE);
            }
        });

        lbl_cancel_change_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves picker mode without touching dStart or dEnd; any date chosen on the
                // picker is ignored until apply is tapped.
                if (datePicker.getVisibility() == View.GONE){
                    datePicker.setVisibility(View.VISIBLE);
                } else {
                    datePicker.setVisibility(View.GONE);
                }
                btn_next_day.setVisibility(View.VISIBLE);
                btn_previous_day.setVisibility(View.VISIBLE);
                lbl_apply_change_date.setVisibility(View.GONE);
                lbl_cancel_change_date.setVisibility(View.GONE);

                ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_CLOSE_DP_BTN", Config.selectedContainerId, "ROUTES_LIST");
            }
        });

        layoutDateRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker.getVisibility() == View.GONE){
                    datePicker.setVisibility(View.VISIBLE);
                    btn_next_day.setVisibility(View.GONE);
                    btn_previous_day.setVisibility(View.GONE);
                    lbl_apply_change_date.setVisibility(View.VISIBLE);
                    lbl_cancel_change_date.setVisibility(View.VISIBLE);

                    ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_OPEN_DP_2", Config.selectedContainerId, "ROUTES_LIST");
                } else {
                    datePicker.setVisibility(View.GONE);
                    btn_next_day.setVisibility(View.VISIBLE);
                    btn_previous_day.setVisibility(View.VISIBLE);
                    lbl_apply_change_date.setVisibility(View.GONE);
                    lbl_cancel_change_date.setVisibility(View.GONE);

                    ActivityHelper.INSTANCE.sendFirebaseEvent(_activity, "ROUTES_LIST_CLOSE_DP_LBL_2", Config.selectedContainerId, "ROUTES_LIST");
                }
            }
        });

        // The picker starts on today's date in Europe/London and has no change listener. Its value
        // is read only when apply is tapped, and it does not follow a day taken from the intent
        // extra until an arrow calls updateDate.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));

        datePicker.init(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                null);

    }

    /**
     * Offers a retry dialog. The positive button re-runs the work named by function, and only
     * "routes" is recognised, so any other key just closes the dialog. The negative button has no
     * callback.
     */
    public void loadDialog(final String function){
        // Guard because this runs from network callbacks that can arrive after the fragment is
        // detached, when getResources() would throw.
        if(!isAdded())
            return;

        new MaterialDialog.Builder(_activity)
                .title(getResources().getString(R.string.dialog_reload_title))
                .content(getResources().getString(R.string.dialog_reload_desc)) //content
                .positiveText(getResources().getString(R.string.dashboard_okay)) //agree
                .negativeText(getResources().getString(R.string.action_cancel)) //disagree
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switch (function) {
                            case "routes":
                                loadRoutes();
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onResumeFragment(String lastConnection) {
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());

            // A null lastConnection becomes the text "null 00:00:00", which fails to parse. The
            // ParseException is caught, and the reload then uses the unchanged previous dStart and
            // dEnd.
            Date lastConnectionDate  = formatter.parse(lastConnection + " 00:00:00");
            Log.d("DateRoute::", lastConnection.toString());

            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            c.setTime(lastConnectionDate);

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            dStart = getConvertedDate(c.getTime(), "UTC");

            c.setTime(c.getTime());
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 0);
            // As in onActivityCreated, dEnd is 23:59:59.000 of the same local day, set field by
            // field.
            dEnd = c.getTime();

        } catch (ParseException e){
            e.printStackTrace();
        }

        // Runs even when parsing failed, so the screen always refreshes for whatever range is
        // current.
        loadRoutes();
    }
}
