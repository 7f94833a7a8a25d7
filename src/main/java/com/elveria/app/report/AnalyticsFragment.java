/*
 * Shows four bar charts (subscribers, total access, comments, bookmarks) for a time period the
 * user can change. onViewCreated reads the saved period type, derives startDate and endDate,
 * labels them, builds one chart item per entry of tabCategories and calls loadData. loadData sends
 * one analytics request per chart, and QueryParams turns the current periodType and dates into the
 * request strings. Each response is parsed into an AnalyticResponse and converted by
 * buildChartData, which reads the same period state. The filter dialog replaces that state, saves
 * the type and reloads every chart.
 */
package com.elveria.app.report;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.analytics.AnalyticTimePeriodDialog;
import com.elveria.app.analytics.BarChartAdapter;
import com.elveria.app.analytics.ChartItem;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AnalyticResponse;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AnalyticsFragment extends Fragment {
    @BindView(R.id.lv_chart)
    ListView mLvChart;
    @BindView(R.id.tv_date_type)
    TextView tvPeriodType;
    @BindView(R.id.tv_date)
    TextView tvPeriodDate;
    @BindView(R.id.btn_filter)
    View mBtnFilter;
    Unbinder unbinder;
    /**
     * Index-aligned with items: position i of this array picks the query for chart i. The null at
     * index 0 means no category filter, which QueryParams turns into a unique-subscriber count;
     * the other entries filter by category and count events.
     */
    String[] tabCategories = new String[]{null, AnalyticTracker.readDetailType, AnalyticTracker.commentType, AnalyticTracker.bookmarkType};
    ArrayList<ChartItem> items = new ArrayList<>();
    ChartAdapter chartAdapter;
    /**
     * 0 is daily, 1 weekly, 2 monthly and 3 custom, as labelled in updatePeriodLabel. Any other
     * value leaves the labels untouched, sends no time dimension or date filter, and yields an
     * empty chart.
     */
    int periodType = 0;
    /**
     * Both are set in onViewCreated and later replaced wholesale by the dialog's selection.
     * QueryParams and buildChartData read them at the moment they run.
     */
    Calendar startDate, endDate;
    /**
     * The long formats fill the header labels and the short ones fill the chart descriptions. All
     * of them use the default locale.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd, yyyy");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy");
    SimpleDateFormat shortDayFormat = new SimpleDateFormat("MM/dd/yy"), shortMonthFormat = new SimpleDateFormat("MM/yy");
    /**
     * Only a fallback: onViewCreated overwrites it before any chart data is built.
     */
    int chartColor = Color.DKGRAY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_analytic, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, because the fragment can outlive its view.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chartColor = ContextCompat.getColor(view.getContext(), R.color.green_6c9e83);
        // This is the same key that the dialog listener writes, so the last chosen period survives
        // restarts.
        periodType = SharedPrefs.getInstance().getInt("period_type", 0);
        // The start is today at midnight. For daily and custom periods it stays there until the
        // dialog changes it.
        startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        // The end is the current moment, not the end of the day.
        endDate = Calendar.getInstance();
        if (periodType == 1) {
            // Weekly covers seven days including today; if today is the 10th, the start becomes
            // the 4th at midnight.
            startDate.add(Calendar.DATE, -6);
        } else if (periodType == 2) {
            // Monthly starts on the 1st of the current month at midnight.
            startDate.set(Calendar.DAY_OF_MONTH, 1);
        }
        updatePeriodLabel();
        ViewCompat.setElevation(mBtnFilter, 7f);
        mBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current period as its type plus start and end in epoch
                // milliseconds, so it can open preset to them.
                Bundle arg = new Bundle();
                arg.putInt("period_type", periodType);
                arg.putLong("start", startDate.getTimeInMillis());
                arg.putLong("end", endDate.getTimeInMillis());
                AnalyticTimePeriodDialog dialog = new AnalyticTimePeriodDialog();
                dialog.setArguments(arg);
                dialog.setListener(new AnalyticTimePeriodDialog.Listener() {
                    @Override
                    public void onPeriodSelected(int type, Calendar start, Calendar end) {
                        // Assign the fields before updatePeriodLabel and loadData, since both read
                        // periodType, startDate and endDate directly.
                        SharedPrefs.getInstance().putInt("period_type", type);
                        periodType = type;
                        startDate = start;
                        endDate = end;
                        updatePeriodLabel();
                        loadData();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
        // items is an instance field that survives view recreation. Clearing it keeps exactly four
        // entries aligned with tabCategories instead of appending duplicates.
        items.clear();
        // The order must match tabCategories: subscribers (null category), then the three category
        // charts.
        items.add(new BarChartAdapter(null, getActivity(), "Subscriber"));
        items.add(new BarChartAdapter(null, getActivity(), "Total Access"));
        items.add(new BarChartAdapter(null, getActivity(), "Comments"));
        items.add(new BarChartAdapter(null, getActivity(), "Bookmarks"));
        chartAdapter = new ChartAdapter(getActivity(), items);
        mLvChart.setAdapter(chartAdapter);
        mLvChart.setDivider(null);
        // Adds blank space under the last chart (at least 220 px) as a non-selectable footer.
        View paddingView = new View(getActivity());
        paddingView.setMinimumHeight(220);
        mLvChart.addFooterView(paddingView, null, false);
        loadData();
    }

    /**
     * One asynchronous request per chart, so responses may arrive in any order. Each callback
     * writes only to its own chart through the captured index, then refreshes the list.
     */
    private void loadData() {
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            QueryParams params = new QueryParams(tabCategories[index]);
            ApiRepository.getInstance().analyzeItem(AppInfo.getId(), params.dimensions, params.metrics, params.filters, new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    // Once detached, the response is dropped and no chart is updated.
                    if (!isDetached()) {
                        Gson parser = new Gson();
                        AnalyticResponse analyticResponse = parser.fromJson(result.value, AnalyticResponse.class);
                        items.get(index).setData(buildChartData(analyticResponse));
                        chartAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String[] err, Throwable throwable) {
                    // Errors are shown only while this page is the visible pager page, so hidden
                    // tabs do not pop up messages.
                    if (!isDetached() && getUserVisibleHint()) {
                        ErrorHandler.showError(getActivity(), err, throwable);
                    }
                }
            });
        }
    }


    /**
     * Animates the label change inside the filter button. The cast requires mBtnFilter to be a
     * ViewGroup in the layout.
     */
    private void updatePeriodLabel() {
        TransitionManager.beginDelayedTransition((ViewGroup) mBtnFilter);
        if (periodType == 0) {
            tvPeriodType.setText("Daily");
            tvPeriodDate.setText(dayFormat.format(startDate.getTime()));
        } else if (periodType == 1) {
            tvPeriodType.setText("Weekly");
            tvPeriodDate.setText(dayFormat.format(startDate.getTime()) + " - " + dayFormat.format(endDate.getTime()));
        } else if (periodType == 2) {
            tvPeriodType.setText("Monthly");
            tvPeriodDate.setText(monthFormat.format(startDate.getTime()));
        } else if (periodType == 3) {
            tvPeriodType.setText("Custom");
            tvPeriodDate.setText(dayFormat.format(startDate.getTime()) + " - " + dayFormat.format(endDate.getTime()));
        }
    }

    /**
     * Constants are sent by name() inside the JSON strings, so renaming one changes the request.
     * Only some of them are used in this class.
     */
    public enum Dimension {
        sub,
        cat,
        hour, dow, dom, doy,
        week, month, year,
        story,
        dur_range
    }

    public enum Metric {
        count_uniq_sub,
        count_uniq_dev,
        count,
        avg_dur,
        max_dur,
        dur_range,
        gender, religion,
        country, province, city,
        age
    }

    public enum FilterKey {
        sub,
        cat,
        after,
        days_ago,
        story,
        before
    }

    /**
     * groupBy
     * metric
     * filterBy
     */
    private class QueryParams {
        /**
         * JSON array or object text, passed as-is to analyzeItem.
         */
        public String dimensions;
        public String metrics;
        public String filters;

        /**
         * Example: a category chart with periodType 1 gives dimensions ["dom"], metrics ["count"]
         * and filters {"cat":category, "before":end seconds, "after":start seconds}. The
         * subscriber chart gets ["count_uniq_sub"] and no "cat". Daily uses ["hour"] with only
         * "after" set to today's midnight. The values come from the fragment's fields when the
         * constructor runs.
         */
        public QueryParams(String category) {
            com.google.gson.JsonArray dimensionsArr = new com.google.gson.JsonArray();
            com.google.gson.JsonArray metricsArr = new com.google.gson.JsonArray();
            JsonObject filtersObj = new JsonObject();
            if (category != null) {
                filtersObj.addProperty(FilterKey.cat.name(), category);
                metricsArr.add(Metric.count.name());
            } else {
                metricsArr.add(Metric.count_uniq_sub.name());
            }
            // Daily groups by hour from today at hour zero.
            if (periodType == 0) {
                dimensionsArr.add(Dimension.hour.name());
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                // The seconds are cast to double so that addProperty takes them as a Number.
                filtersObj.addProperty(FilterKey.after.name(), (double) CommonUtils.toUnixSeconds(today.getTime()));
            } else if (periodType == 1 || periodType == 3 || periodType == 2) {
                dimensionsArr.add(Dimension.dom.name());
                filtersObj.addProperty(FilterKey.before.name(), (double) CommonUtils.toUnixSeconds(endDate.getTime()));
                filtersObj.addProperty(FilterKey.after.name(), (double) CommonUtils.toUnixSeconds(startDate.getTime()));
            }
            dimensions = dimensionsArr.toString();
            metrics = metricsArr.toString();
            filters = filtersObj.toString();
        }
    }

    /**
     * Hands each row's view creation to its ChartItem, so the list holds mixed chart types.
     */
    private class ChartAdapter extends ArrayAdapter<com.elveria.app.analytics.ChartItem> {
        public ChartAdapter(Context context, List<com.elveria.app.analytics.ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView only passes a convertView recycled from a row with the same view type.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own type, which stays below getViewTypeCount (3).
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Must stay larger than every getItemType value, or view recycling fails.
            return 3;
        }
    }

    /**
     * Builds one bar per result row: x is the hour for daily periods and the day of the month
     * otherwise, and y is _count. For example, a row with hour 14 and _count 5 gives BarEntry(14,
     * 5). The description becomes the data set label.
     */
    private com.github.mikephil.charting.data.BarData buildChartData(AnalyticResponse response) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> yVals = new ArrayList<>();
        String description = "";
        if (periodType == 0) {
            description = shortDayFormat.format(startDate.getTime());
            for (AnalyticResponse.AnalyticItem item : response.result) {
                yVals.add(new com.github.mikephil.charting.data.BarEntry(item.hour, item._count));
            }
        } else if (periodType == 1) {
            description = shortDayFormat.format(startDate.getTime()) + " - " + shortDayFormat.format(endDate.getTime());
            for (AnalyticResponse.AnalyticItem item : response.result) {
                yVals.add(new com.github.mikephil.charting.data.BarEntry(item.dom, item._count));
            }
        } else if (periodType == 2) {
            description = shortMonthFormat.format(startDate.getTime());
            for (AnalyticResponse.AnalyticItem item : response.result) {
                yVals.add(new com.github.mikephil.charting.data.BarEntry(item.dom, item._count));
            }
        } else if (periodType == 3) {
            description = shortDayFormat.format(startDate.getTime()) + " - " + shortDayFormat.format(endDate.getTime());
            for (AnalyticResponse.AnalyticItem item : response.result) {
                yVals.add(new com.github.mikephil.charting.data.BarEntry(item.dom, item._count));
            }
        }
        com.github.mikephil.charting.data.BarDataSet set1;
        set1 = new com.github.mikephil.charting.data.BarDataSet(yVals, description);
        set1.setColors(new int[]{chartColor});
        // A highlight alpha of 0 makes tapped bars show no highlight.
        set1.setHighLightAlpha(0);
        com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(set1);
        // The bar width is in x-axis units, so 0.85 leaves a gap between adjacent hours or days.
        barData.setBarWidth(0.85f);
        return barData;
    }
}
