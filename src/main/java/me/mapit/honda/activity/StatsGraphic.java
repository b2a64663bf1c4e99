/*
 * Shows one seven-day window of the selected container's daily distances as a bar chart, and lets
 * the user step that window back or forward by a week. onResume sets the window end to now and
 * calls loadBarChart. loadBarChart sends the begin and end dates to the stats API and, on success,
 * rebuilds the entries map, the bars and the axis labels. A failed request opens a dialog whose
 * confirm button repeats the same request. currentEndDate is shared by onResume and the two
 * navigation labels, while entries and daysOfTheWeek are written during a load and read later by
 * the bar click listener and the axis formatter.
 */
package me.mapit.honda.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.mapit.honda.R;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.objects.Stat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatsGraphic extends Fragment implements OnChartValueSelectedListener {

    private View view;

    private TextView lbl_weeklyDistance;
    private TextView lbl_weeklyTotal;
    private TextView lbl_totalKm;

    private TextView lbl_anterior;
    private TextView lbl_siguiente;

    private TextView lbl_currentPeriod;
    /**
     * End of the shown window, which covers this day and the six days before it. It is set to now
     * on each resume and moved in 7-day steps by the navigation labels.
     */
    private Date currentEndDate;

    protected BarChart mChart;

    /**
     * Keyed by day as dd/MM/yyyy, with each value being that day's bar at x 0 to 6. The map is
     * replaced on every successful response and read by the bar click listener to find the date of
     * a tapped bar.
     */
    private Map<String, BarEntry> entries = new HashMap<>();

    /**
     * Axis labels by bar index. setupDaysOfTheWeek fills them before each request, so index 0 is
     * the window's first day.
     */
    private List<String> daysOfTheWeek = new ArrayList<>();

    /**
     * Set only when the host activity implements ContainerDataCallback; otherwise it stays null.
     */
    private ContainerDataCallback _containerDataCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics_graphic, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a host activity nothing is wired up, and the label fields stay null.
        if (getActivity() == null) {
            return;
        }

        view = getView();

        // Each label is passed to Config.getTextView with a font file name, and the returned view
        // is kept for later updates.
        lbl_weeklyDistance = Config.getTextView(getActivity(), view.findViewById(R.id.stats_lbl_fecha), "proxima_nova_extracomprimida_seminegreta.otf");
        lbl_weeklyTotal = Config.getTextView(getActivity(), view.findViewById(R.id.stats_lbl_totalsemanal), "proxima_nova_comprimida.otf");

        lbl_totalKm = Config.getTextView(getActivity(), view.findViewById(R.id.stats_lbl_kmtotales), "proxima_nova_extracomprimida_seminegreta.otf");

        lbl_anterior = Config.getTextView(getActivity(), view.findViewById(R.id.stats_lbl_anterior), "proxima_nova_comprimida.otf");
        lbl_siguiente = Config.getTextView(getActivity(), view.findViewById(R.id.stats_lbl_siguiente), "proxima_nova_comprimida.otf");

        mChart = view.findViewById(R.id.chart1);

        // Steps the window a week back, with no lower limit. The window then ends before today, so
        // the next label gets the active color again.
        lbl_anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(currentEndDate);

                instance.add(Calendar.DAY_OF_YEAR, -7);

                currentEndDate = instance.getTime();
                loadBarChart(currentEndDate);

                lbl_siguiente.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        lbl_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(currentEndDate);

                instance.add(Calendar.DAY_OF_YEAR, 7);

                // A forward step is taken only if the new end is not later than the current
                // moment. Example: with the end at today, end plus 7 days lies in the future, so
                // the window stays put.
                if (instance.getTime().compareTo(Calendar.getInstance().getTime()) <= 0) {
                    currentEndDate = instance.getTime();
                    loadBarChart(currentEndDate);
                }

                // Compares the window end with today, both cut to midnight, to pick the label
                // color. It is gray when the window already ends today, since a further step would
                // be refused, and the active color otherwise.
                Calendar current = Calendar.getInstance();
                Calendar selected = Calendar.getInstance();

                current.setTime(Calendar.getInstance().getTime());
                current.set(Calendar.HOUR_OF_DAY, 00);
                current.set(Calendar.MINUTE, 00);
                current.set(Calendar.SECOND, 00);
                current.set(Calendar.MILLISECOND, 00);

                selected.setTime(currentEndDate);
                selected.set(Calendar.HOUR_OF_DAY, 00);
                selected.set(Calendar.MINUTE, 00);
                selected.set(Calendar.SECOND, 00);
                selected.set(Calendar.MILLISECOND, 00);

                if (current.getTime().compareTo(selected.getTime()) == 0) {
                    lbl_siguiente.setTextColor(getResources().getColor(R.color.gray400));
                } else {
                    lbl_siguiente.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        if (getActivity() instanceof ContainerDataCallback) {
            _containerDataCallBack = (ContainerDataCallback) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume jumps back to the window ending now, dropping any earlier navigation.
        currentEndDate = Calendar.getInstance().getTime();
        loadBarChart(currentEndDate);
    }

    /**
     * Sums each day's distance divided by 1000, rounding per day rather than once on the total.
     * Example: 1400 and 1400 give 1 + 1 = 2, while the exact 2.8 would round to 3. An empty list
     * gives 0.
     */
    public int calculateTotalWeekKm(List<Stat> weekStats) {
        int total = 0;

        for (Stat stat : weekStats) {
            total += Math.round((double) stat.getDayDist() / 1000);
        }

        return total;
    }

    /**
     * Does nothing when no container is selected. The window runs from endDate minus 6 days to
     * endDate, and both ends are sent as yyyy-MM-dd; for an end on the 10th the begin is the 4th.
     * The weekday labels and the range text are set before the request, while the bars are rebuilt
     * only in the response callback.
     */
    public void loadBarChart(final Date endDate) {
        if (GlobalScope.Companion.getSelectedContainer() == null) {
            return;
        }

        // Left at the window start for the callback, which walks it forward to build the seven day
        // keys.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.add(Calendar.DAY_OF_YEAR, -6);

        Stat stat = new Stat();
        stat.setContainerId(GlobalScope.Companion.getSelectedContainer().getId());

        stat.setBegin(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()).toString());
        stat.setEnd(new SimpleDateFormat("yyyy-MM-dd").format(endDate).toString());

        setupDaysOfTheWeek(calendar.getTime());

        // Range text made of two uppercased dd MMM dates in the default locale.
        lbl_weeklyDistance.setText(new SimpleDateFormat("dd MMM").format(calendar.getTime()).toString().toUpperCase() + " - " + new SimpleDateFormat("dd MMM").format(endDate).toString().toUpperCase());

        Config.apiService.getStats(Config.getPreferences(getActivity(), "token"), "connect", stat).enqueue(new Callback<List<Stat>>() {
            @Override
            public void onResponse(@NonNull Call<List<Stat>> call, @NonNull Response<List<Stat>> response) {
                // Unsuccessful responses offer a retry for the same window end, as failures do.
                if (!response.isSuccessful()) {
                    Log.e("StatsActivity", "Error while getting from server => " + response.message());
                    loadDialog("stats", endDate);
                    return;
                }

                // A response that arrives after the fragment is detached goes to loadDialog, which
                // returns at once for a detached fragment, so nothing is drawn or shown.
                if (!isAdded()) {
                    Log.e("StatsActivity", "Error while getting from server => " + response.message());
                    loadDialog("stats", endDate);
                    return;
                }

                entries = new HashMap<>();

                lbl_totalKm.setText(calculateTotalWeekKm(response.body()) + " Km");

                mChart.getXAxis().setGranularity(1f); // only intervals of 1 day
                mChart.getXAxis().setValueFormatter(new MyAxisValueFormatter());

                // Drops the first data set of the previous chart data before setData replaces it.
                if (mChart.getBarData() != null) {
                    mChart.getBarData().removeDataSet(0);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                sdf.setTimeZone(TimeZone.getDefault());

                // Seeds all seven days with a zero bar at x 0 to 6 in date order. Days missing
                // from the response therefore still appear, shown as "-", and the map always holds
                // seven distinct keys. The loop leaves calendar seven days past the start.
                for (int i = 0; i < 7; i++) {
                    entries.put(sdf.format(calendar.getTime()), new BarEntry(i, 0));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                apiFormat.setTimeZone(TimeZone.getDefault());

                // Each day string is parsed in the device time zone and matched to a seeded bar by
                // its dd/MM/yyyy key. A day outside the window finds no entry, so setY throws; the
                // exception is logged and that day is skipped. A parse failure is skipped the same
                // way.
                for (Stat dayStat : response.body()) {
                    try {
                        calendar.setTime(apiFormat.parse(dayStat.getDay()));

                        BarEntry entry = entries.get(
                                sdf.format(apiFormat.parse(dayStat.getDay()))
                        );
                        // Bar height is the day's distance divided by 1000 and rounded to a whole
                        // number; for example, 2600 gives 3.
                        entry.setY(Math.round((float) dayStat.getDayDist() / (float) 1000));
                        entries.put(
                                sdf.format(apiFormat.parse(dayStat.getDay())),
                                entry
                        );
                    } catch (Exception ex) {
                        Log.e("Stats", "Error => " + ex.getMessage());
                    }
                }

                // Builds one data set per day, each holding a single bar. HashMap order decides
                // the set order, but each bar sits at its own x, so the chart still reads in date
                // order.
                ArrayList<BarDataSet> daySets = new ArrayList<>();
                for (Map.Entry<String, BarEntry> entry : entries.entrySet()) {
                    List<BarEntry> dayEntries = new ArrayList<>();
                    dayEntries.add(entry.getValue());

                    BarDataSet set = new BarDataSet(dayEntries, "");

                    set.setColor(getResources().getColor(R.color.colorPrimary));
                    set.setHighLightColor(getResources().getColor(R.color.colorPrimary));
                    set.setHighLightAlpha(1);
                    set.setValueTextSize(10f);

                    daySets.add(set);
                }

                // Takes exactly seven sets, which the seeding loop always provides.
                BarData data = new BarData(daySets.get(0), daySets.get(1), daySets.get(2), daySets.get(3), daySets.get(4), daySets.get(5), daySets.get(6));
                data.setBarWidth(0.7f);

                mChart.setDrawBorders(false);
                mChart.getXAxis().setTextColor(Color.rgb(172, 172, 172));
                mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                mChart.getXAxis().setAxisLineWidth(0f);
                mChart.getXAxis().setGridLineWidth(0f);
                mChart.getXAxis().setDrawAxisLine(false);
                mChart.getXAxis().setDrawGridLines(false);
                mChart.getXAxis().setDrawAxisLine(false);
                mChart.getAxisLeft().setEnabled(false);
                mChart.getAxisLeft().setGridLineWidth(0f);
                mChart.getAxisRight().setEnabled(false);
                mChart.getAxisRight().setGridLineWidth(0f);
                mChart.getLegend().setFormSize(0);
                mChart.getDescription().setEnabled(false);
                mChart.setDrawGridBackground(false);
                mChart.setDoubleTapToZoomEnabled(false);
                mChart.setPinchZoom(false);
                mChart.setFitBars(true);
                mChart.setDrawBarShadow(false);
                mChart.setDrawValueAboveBar(true);
                mChart.setBackgroundColor(Color.rgb(255, 255, 255));
                mChart.setBorderWidth(1f);
                mChart.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

                mChart.setHighlightPerDragEnabled(false);

                mChart.getAxisLeft().setGranularity(1f);

                data.setValueFormatter(new MyValueFormatter());

                mChart.setData(data);
                mChart.animateXY(2000, 2000);

                // A tapped bar is matched to the map key whose bar has the same x, and
                // ContainerDataView opens with that dd/MM/yyyy date under "date".
                mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("StatsGraphic::click", "Hi its click column: " + e.getX() + " " + h.getDrawX());

                        for (Map.Entry<String, BarEntry> entry : entries.entrySet()) {
                            if (entry.getValue().getX() == e.getX()) {
                                Intent intent = new Intent(getContext(), ContainerDataView.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("date", entry.getKey());
                                intent.putExtras(bundle);
                                getContext().startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

                // Makes the chart recompute its offsets and redraw with the new data.
                mChart.resetViewPortOffsets();

                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
                mChart.invalidate();
            }

            @Override
            public void onFailure(@NonNull Call<List<Stat>> call, @NonNull Throwable t) {
                Log.e("StatsActivity", "Something went wrong while getting from API => " + t.getMessage());
                loadDialog("stats", endDate);
            }
        });
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.d("Statistics", "Hi");
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Formats the labels above the bars: zero shows as "-", and any other value as its integer
     * part, so 12.0 shows as "12".
     */
    private class MyValueFormatter implements IValueFormatter {

        public MyValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0) {
                return "-";
            }

            return "" + (int) value;
        }
    }

    /**
     * Turns an x value into a weekday label. Granularity 1 keeps the values whole, and indexes 0
     * to 6 match the seven labels from setupDaysOfTheWeek.
     */
    private class MyAxisValueFormatter implements IAxisValueFormatter {

        public MyAxisValueFormatter() {

        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return daysOfTheWeek.get((int) value);
        }
    }

    /**
     * Replaces the labels with seven starting at the start date's weekday. A Thursday start gives
     * Thu, Fri, Sat, Sun, Mon, Tue, Wed.
     */
    public void setupDaysOfTheWeek(Date startDate) {
        daysOfTheWeek.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        int startWeekDay = calendar.get(Calendar.DAY_OF_WEEK);

        for (int i = 1; i <= 7; i++) {
            switch (startWeekDay) {
                case Calendar.SUNDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_sunday));
                    break;
                case Calendar.MONDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_monday));
                    break;
                case Calendar.TUESDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_tuesday));
                    break;
                case Calendar.WEDNESDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_wednesday));
                    break;
                case Calendar.THURSDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_thursday));
                    break;
                case Calendar.FRIDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_friday));
                    break;
                case Calendar.SATURDAY:
                    daysOfTheWeek.add(getResources().getString(R.string.stats_saturday));
                    break;
            }

            // Calendar numbers the weekdays from SUNDAY (1) to SATURDAY (7), so Saturday wraps
            // back to Sunday.
            if (startWeekDay == Calendar.SATURDAY) {
                startWeekDay = Calendar.SUNDAY;
            } else {
                startWeekDay++;
            }
        }
    }

    /**
     * Offers a reload for the named function. Only "stats" is acted on, re-running loadBarChart
     * with the given end date; any other name leaves the confirm button doing nothing. Nothing is
     * shown for a detached fragment, and exceptions while building the dialog are logged and
     * dropped.
     */
    public void loadDialog(final String function, final Date currentEndDate) {
        try {
            if (!isAdded()) {
                return;
            }

            new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.dialog_reload_title))
                    .content(getResources().getString(R.string.dialog_reload_desc))
                    .positiveText(getResources().getString(R.string.dashboard_okay))
                    .negativeText(getResources().getString(R.string.action_cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            switch (function) {
                                case "stats":
                                    loadBarChart(currentEndDate);
                                    break;
                            }
                        }
                    })
                    .show();
        } catch (Exception ex) {
            Log.e("Graphics", "Error when loading dialog");
        }
    }
}
