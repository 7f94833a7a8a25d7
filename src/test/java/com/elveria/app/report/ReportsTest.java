/*
 * Opens the publisher's Report screen and checks the subscribers, feedback and analytics tabs
 * against data placed on the server. Data gets there in two ways: through the app's own API calls
 * and tracker, made as a subscriber, or by inserting rows straight into the server store. It is
 * then read back after openReports signs in as the publisher. The analytics tests read charts from
 * the list rows with bars, which returns null until a chart has data, so every check first polls
 * until the wanted row is filled. Periods are checked by placing lines just after midnight, so a
 * period that does not start at midnight would miss them.
 */
package com.elveria.app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import billions.subs.mager.R;

import com.elveria.app.AppRun;
import com.elveria.app.StoryActivity;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.SubscriptionsResponse;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.util.SharedPrefs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

import org.junit.Test;

/**
 * The publisher's reports (side menu, Report): each tab shows what the backend stand-in made of the
 * data the app sent it.
 */
public class ReportsTest extends AppRun {

    /** The publisher signs in, starts the app and opens Report from the side menu. */
    private ReportActivity openReports() {
        // Signing in as the publisher has to come after the subscriber data is set up, since the
        // report is read as the publisher.
        publisher();
        StoryActivity story = launch();
        openSideMenu(story);
        click(story, "Report");
        ReportActivity report = app.until(ReportActivity.class, 5000);
        // Gives the first tab time to load before the caller looks at it.
        app.run(1000);
        return report;
    }

    @Test
    public void subscribersTabListsTheRunningSubscriptions() {
        // A 30-unit free trial that started just before now, so it is running when Ann claims it.
        JsonObject trial = new JsonObject();
        trial.addProperty("app_id", "1");
        trial.addProperty("name", "Welcome month");
        trial.addProperty("duration", 30);
        trial.addProperty("started_at", Store.now() - 60);
        server.store().insert("free_trials", trial);
        subscriber("1111", "Ann Reader");
        Map<String, Object> claim = new HashMap<>();
        // Claiming the bonus while fetching subscriptions gives Ann a running subscription. Bob
        // only signs up afterwards and claims nothing, so he must not be listed.
        claim.put("a", "claim_bonus");
        this.<SubscriptionsResponse>call(cb -> BillionsApi.getInstance().getSubscriptions("1", claim, cb));
        subscriber("2222", "Bob Lapsed");

        ReportActivity report = openReports();
        View list = report.findViewById(R.id.rv_subscribers);
        assertNotNull(find(list, "Ann Reader"));
        assertNull(find(list, "Bob Lapsed"));
        // The list ends with a footer row once all subscribers are loaded.
        assertNotNull(find(list, "End of list"));
        // A tap shows the subscriber's profile.
        click(report, "Ann Reader");
        assertEquals("Ann Reader", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void feedbackTabShowsTheFeedbackWithItsSender() {
        subscriber("1111", "Ann Reader");
        this.<JsonObject>call(cb -> BillionsApi.getInstance().sendFeedback(cb, "More garden stories, please"));

        ReportActivity report = openReports();
        click(report, "Feedbacks");
        // Feedback loads with the sender's name, so polling for the name waits for the whole row.
        app.until(() -> find(report.findViewById(R.id.rv_feedback), "Ann Reader") != null, 30000);
        View list = report.findViewById(R.id.rv_feedback);
        assertNotNull(find(list, "More garden stories, please"));
    }

    @Test
    public void analyticsTabChartsTheTrackedLines() throws InterruptedException {
        subscriber("1111", "Ann Reader");
        launch();
        // Read one story, comment on two, bookmark one; the read's end comes 30 minutes after the
        // last upload, so the lines go up together.
        AnalyticTracker tracker = AnalyticTracker.newInstance(app.front().getApplicationContext());
        // The tracker writes each mark to its local table: two comments, one bookmark and the
        // read's start make 4 rows.
        tracker.markTracking(AnalyticTracker.commentType, "7");
        tracker.markTracking(AnalyticTracker.commentType, "8");
        tracker.markTracking(AnalyticTracker.bookmarkType, "7");
        tracker.startTracking(AnalyticTracker.readDetailType, "7");
        app.until(() -> rows() == 4, 30000);
        // Reading time is counted in whole seconds, so the read needs at least a second to be
        // counted.
        Thread.sleep(1000); // reading time is counted in whole seconds
        // Setting the last upload 31 minutes back makes endTracking upload the stored lines, and
        // the server then holds all 4.
        SharedPrefs.getPreferences().edit().putLong("last_send", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        tracker.endTracking();
        app.until(() -> server.store().all("analytics").size() == 4, 30000);

        ReportActivity report = openReports();
        click(report, "Analytics");
        ListView charts = report.findViewById(R.id.lv_chart);
        // Row 2 holds the comments chart, which is checked for 2. Waiting for it means the rows
        // above have loaded too.
        app.until(() -> bars(charts, 2) != null, 30000);
        // The default period charts by hour, so each line lands in the bar of the current hour.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertBar(bars(charts, 0), hour, 1);
        assertBar(bars(charts, 1), hour, 1);
        assertBar(bars(charts, 2), hour, 2);
        // The bookmarks chart is further down the list.
        charts.setSelection(3);
        app.run(500);
        assertBar(bars(charts, 3), hour, 1);

        // Weekly: one bar per day of the month.
        pickWeekly(report);
        assertNotNull(find(report.findViewById(R.id.btn_filter), "Weekly"));
        // The weekly view plots by day of the month, and the two comments stay in one bar.
        assertBar(bars(charts, 2), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 2);
    }

    @Test
    public void analyticsPeriodsCountFromMidnightAndWholeDays() {
        // Lines the app sent earlier: just after midnight, and yesterday at noon.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // The lines start 30 seconds after midnight, keeping the current milliseconds, today and
        // yesterday at noon.
        today.set(Calendar.SECOND, 30);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        for (Calendar start : new Calendar[]{today, yesterday}) {
            readLine(start);
        }
        ReportActivity report = openReports();
        click(report, "Analytics");
        ListView charts = report.findViewById(R.id.lv_chart);
        app.until(() -> bars(charts, 1) != null, 30000);
        // Only today's line falls in the default period, and it sits at hour 0, so the period
        // begins exactly at today's midnight.
        assertBar(bars(charts, 1), 0, 1);

        // Custom, from yesterday to today: one bar a day.
        report.findViewById(R.id.btn_filter).performClick();
        app.run(500);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_custom).performClick();
        ((android.widget.DatePicker) dialog.findViewById(R.id.dp_start)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_ok).performClick();
        app.until(() -> bars(charts, 1).getEntryCount() == 2, 30000);
        BarDataSet days = bars(charts, 1);
        // The two days may come in either order, so the sums of x and y are compared. For days 14
        // and 15 the x values must add up to 29, with one line each for a total of 2.
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH),
                days.getEntryForIndex(0).getX() + days.getEntryForIndex(1).getX(), 0);
        assertEquals(2, days.getEntryForIndex(0).getY() + days.getEntryForIndex(1).getY(), 0);
    }

    /** Weekly, picked in the analytics period dialog. */
    private void pickWeekly(ReportActivity report) {
        report.findViewById(R.id.btn_filter).performClick();
        app.run(500);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_weekly).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        app.run(1000);
    }

    /** A five-second reading line the app sent at start. */
    private void readLine(Calendar start) {
        JsonObject line = new JsonObject();
        line.addProperty("app_id", "1");
        line.addProperty("dev_id", "1");
        line.addProperty("cat", AnalyticTracker.readDetailType);
        line.addProperty("story_id", "5");
        // The start is stored in seconds as a double, as the app sends it.
        line.addProperty("start", start.getTimeInMillis() / 1000.0);
        line.addProperty("duration", 5);
        server.store().insert("analytics", line);
    }

    @Test
    public void theWeeklyPeriodCountsItsFirstDayFromMidnight() {
        // A line the app sent six days ago just after midnight; Weekly is the period picked before.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -6);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 30);
        readLine(first);
        // Period type 1 is stored before the screen opens; the button label showing "Weekly"
        // confirms that it maps to the weekly period.
        SharedPrefs.getInstance().putInt("period_type", 1);
        ReportActivity report = openReports();
        click(report, "Analytics");
        ListView charts = report.findViewById(R.id.lv_chart);
        app.until(() -> bars(charts, 1) != null, 30000);
        assertNotNull(find(report.findViewById(R.id.btn_filter), "Weekly"));
        assertBar(bars(charts, 1), first.get(Calendar.DAY_OF_MONTH), 1);

        // Weekly picked again in the period dialog.
        pickWeekly(report);
        assertBar(bars(charts, 1), first.get(Calendar.DAY_OF_MONTH), 1);
    }

    @Test
    public void feedbackRowsNeedNoSenderAndKeepTheirTime() {
        // Posted by no known subscriber, just before a midnight that a float's rounding would cross.
        long posted = nearMidnight();
        JsonObject feedback = new JsonObject();
        feedback.addProperty("app_id", "1");
        feedback.addProperty("content", "A note without a name");
        // Seconds are stored as a number chosen so that float rounding would move the time across
        // midnight; the row must show the exact time.
        feedback.add("created_at", Store.num(posted / 1000.0));
        server.store().insert("feedback", feedback);

        ReportActivity report = openReports();
        click(report, "Feedbacks");
        app.until(() -> find(report.findViewById(R.id.rv_feedback), "A note without a name") != null, 30000);
        // The row needs no sender and shows the relative time from the exact milliseconds, so a
        // rounded time would give a different text.
        assertNotNull(find(report.findViewById(R.id.rv_feedback),
                "Posted " + android.text.format.DateUtils.getRelativeTimeSpanString(report, posted, true)));
    }

    /** A time (ms) on one side of a midnight whose seconds, kept in a float, land on the other side. */
    static long nearMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Starts at today's midnight and steps back a day whenever no crossing is found within 70
        // s of it.
        while (true) {
            long m = midnight.getTimeInMillis();
            // Checks times in 250 ms steps over the 140 s around midnight.
            for (long t = m - 70000; t < m + 70000; t += 250) {
                // Converts the way a float would keep it: the seconds are printed, parsed back as
                // a float and multiplied by 1000. A time is returned once the rounded value lies
                // on the other side of midnight from the time itself.
                if ((t < m) != ((long) (Float.valueOf(String.valueOf(t / 1000.0)) * 1000) < m)) return t;
            }
            midnight.add(Calendar.DATE, -1);
        }
    }

    /** The lines the app keeps until they are uploaded. */
    long rows() {
        java.io.File file = app.front().getDatabasePath("billions_analytic.db");
        // Before the tracker has written anything the database file does not exist.
        if (!file.exists()) return 0;
        // Flag 0 opens the database read-write.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "tbl_analytic");
        } catch (android.database.sqlite.SQLiteException stillCreating) {
            return 0;
        } finally {
            db.close();
        }
    }

    /** The data set of the chart in the row, once it has data. */
    static BarDataSet bars(ListView charts, int row) {
        // A ListView keeps views only for drawn rows, so a row's view index is its position minus
        // the first visible one; rows off screen give null.
        View view = charts.getChildAt(row - charts.getFirstVisiblePosition());
        BarChart chart = view == null ? null : (BarChart) view.findViewById(R.id.bar_chart);
        // Null until the chart has been given data, so callers can poll on it.
        return chart == null || chart.getData() == null ? null : chart.getData().getDataSetByIndex(0);
    }

    static void assertBar(BarDataSet set, float x, float y) {
        // Exactly one bar, with exact x and y values and no tolerance.
        assertEquals(1, set.getEntryCount());
        assertEquals(x, set.getEntryForIndex(0).getX(), 0);
        assertEquals(y, set.getEntryForIndex(0).getY(), 0);
    }
}
