/*
 * Static helpers for an Android app: dp-to-pixel and epoch-second conversion, turning stored image
 * references into full URLs, toasts, clipboard copy, date and date-range text, currency text, HTML
 * wrapping and detection, and JSON shape tests. Most methods stand alone. Both copyToClipboard and
 * the resource-id showToast go through the text showToast, which keeps the visible toast in the
 * static lastToast so that each new toast first cancels the previous one.
 */
package com.elveria.lib.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Most recently shown toast, shared by every showToast call; the touch listener also reads it
	 * to dismiss the toast.
	 */
	private static Toast lastToast = null;

	public static float dpToPx(float dp, Context context){
		// densityDpi over the 160 dpi baseline gives the scale; e.g. 10 dp on a 480 dpi screen is
		// 10 * 3 = 30 px.
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	@SuppressLint("NewApi")
	public static int[] getScreenSize(Context context) {
		int[] point = new int[2];
		point[0] = context.getResources().getDisplayMetrics().widthPixels;
		point[1] = context.getResources().getDisplayMetrics().heightPixels;
		return point;
	}

	/**
	 * Converts given date to a UTC "seconds since unix epoch" double value.
	 *
	 * @return seconds
	 */
	public static double toUnixSeconds(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(date.getTime());
		// The millisecond value does not depend on the time zone set above; the long division
		// truncates to whole seconds before widening, e.g. 1500 ms gives 1.0.
		return (calendar.getTimeInMillis() / 1000);
	}

	/**
	 * Converts given "unix epoch" to a Date object (in current TimeZone).
	 */
	public static Date fromUnixSeconds(double seconds) {
		Long value = Math.round(seconds * 1000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(value);
		calendar.setTimeZone(TimeZone.getDefault());
		return calendar.getTime();
	}

	public static String resolveUrl(String imageUrl) {
    	
    	// Null becomes empty and values starting with "http" are returned unchanged; otherwise the
    	// first character is dropped and the rest appended to ApiConfig.baseUrl, e.g. "/img/a.png"
    	// becomes baseUrl + "img/a.png", while a value of one character becomes empty.
    	if (imageUrl == null)
    		imageUrl = "";
    	else if (!imageUrl.startsWith("http")) {
    		// A JSON object string is read as {data:{url:...}}; a missing data or url key raises a
    		// NullPointerException, which yields an empty string.
    		if (imageUrl.startsWith("{")) {
    			try {
    				imageUrl = new Gson().fromJson(imageUrl, JsonElement.class).getAsJsonObject().get("data").getAsJsonObject().get("url").getAsString();
    			}
    			catch (NullPointerException ex) {
    				imageUrl = "";
    			}
    		}
    		else if (imageUrl.length() > 1) 
    			imageUrl = ApiConfig.baseUrl + imageUrl.substring(1);
    		else
    			imageUrl = "";
    	}
    	return imageUrl;
	}

	public static Toast showToast(Context context, String text, int... duration) {

   		// A null context shows nothing and returns the previous toast, which may be null.
   		if (context == null) return (lastToast);
	
		if (lastToast != null) lastToast.cancel(); 
		
		// With no explicit duration, text longer than 50 characters gets 1 (Toast.LENGTH_LONG) and
		// shorter text 0 (LENGTH_SHORT).
		int mDuration = 0; 
		if (duration.length > 0)
			mDuration = duration[0];
		else if (text.length() > 50)
			mDuration = 1;
			
		lastToast = Toast.makeText(context, text, mDuration);
		lastToast.show();
		// Touching the toast dismisses it and consumes the event.
		lastToast.getView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (lastToast != null) lastToast.cancel();
				return(true);
			}
		});

		return (lastToast);
	}

	public static Toast showToast(Context context, int resourceId, int... duration)
			throws Resources.NotFoundException {

		// Looks the text up and delegates, so the same cancel and duration rules apply; an unknown
		// id throws before any toast is touched.
		return (showToast(context, context.getResources().getString(resourceId), duration));
	}

	/**
	 * Copies supplied text to clipboard and shows a toast to confirm action result
	 *
	 * @param dataName The title of text data
	 */
	public static void copyToClipboard(Context context, String text, String dataName) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipBoard =
					(android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipBoard.setText(text);
		}
		else {
			android.content.ClipboardManager clipBoard =
					(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData text2Save = ClipData.newPlainText("Text", text);
			clipBoard.setPrimaryClip(text2Save);
		}

		// The confirmation toast appears only when a title is given, but the 100 ms vibration
		// happens every time.
		if (!TextUtils.isEmpty(dataName)) {
			CommonUtils.showToast(context, dataName + " copied");
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	/**
	 * Formats a date, or a date range when an end date is given, relative to the current date.
	 */
	public static String formatDateRange(Long startDate, Long... endDate) {

		String result = null;

		Time tNow = new Time();
		tNow.set(System.currentTimeMillis());
		int currentYear = tNow.year;
		int currentMonth = tNow.month;
		int currentDate = tNow.monthDay;

		Time tStart = new Time();
		tStart.set(startDate);
		Time tEnd = null;
		// An absent or null end date selects single-date formatting: the current day is "Today", a
		// date in the current year shows day and full month, and other years use a short month
		// plus year.
		if (endDate.length > 0 && endDate[0] != null) {
			tEnd = new Time();
			tEnd.set(endDate[0]);
		}
		if (tEnd == null) {
			String fmt = "d";
			if (tStart.year == currentYear) fmt += " MMMM";
			else fmt += " MMM yyyy";
			if (DateUtils.isToday(startDate)) result = "Today";
			else result = new SimpleDateFormat(fmt).format(new Date(startDate));
		}
		else {
			String sFmt = "d";
			String eFmt = "d";
			// Range patterns: same year and month give "d" to "d MMMM", same year with different
			// months give "d MMM" on both sides, the end gains " yyyy" when its year is not the
			// current one, and different years give "MMM yyyy" on both sides.
			if (tStart.year == tEnd.year) {
				if (tStart.month != tEnd.month) sFmt += " MMM";
			}
			else sFmt = "MMM yyyy";
			if (tEnd.year == tStart.year) {
				eFmt = "d";
				if (tEnd.month == tStart.month) eFmt += " MMMM";
				else eFmt += " MMM";
				if (tEnd.year != currentYear) eFmt += " yyyy";
			}
			else eFmt = "MMM yyyy";

			// Shortcuts apply only when start and end share a year and month and that month number
			// matches the current month.
			if (tStart.year == tEnd.year && tStart.month == tEnd.month && tStart.month == currentMonth) {
				// Checked in order: a start of today gives "Today"; a single-day range shows the
				// end alone; an end of today six days after the start gives "This week", e.g. days
				// 3 to 9; a span of 25 or more days gives "This month"; anything else is joined
				// with " - ".
				if (DateUtils.isToday(startDate)) result = "Today";
				else if (tEnd.monthDay == tStart.monthDay) result =
						new SimpleDateFormat(eFmt).format(new Date(endDate[0]));
				else if (DateUtils.isToday(endDate[0]) && (tEnd.monthDay - tStart.monthDay == 6)) result = "This week";
				else if ((tEnd.monthDay - tStart.monthDay >= 25)) result = "This month";
				else {
					result = new SimpleDateFormat(sFmt).format(new Date(startDate)) + " - " +
							new SimpleDateFormat(eFmt).format(new Date(endDate[0]));
				}
			}
			else {
				result = new SimpleDateFormat(sFmt).format(new Date(startDate)) + " - " +
						new SimpleDateFormat(eFmt).format(new Date(endDate[0]));
			}
		}
		return result;
	}

	public static boolean isSameDay(Long date1, Long date2) {

		boolean same = false;

		if (date1 == null || date2 == null) return false;

		Time time1 = new Time();
		time1.set(date1);
		int year1 = time1.year;
		int month1 = time1.month;
		int date11 = time1.monthDay;

		Time time2 = new Time();
		time2.set(date2);
		int year2 = time2.year;
		int month2 = time2.month;
		int day2 = time2.monthDay;

		// Compares local year, month and day, so two instants hours apart match when they fall on
		// the same local date; a null on either side already returned false.
		same = (year1 == year2 && month1 == month2 && date11 == day2);

		return same;
	}



	public static String wrapInHtml(String htmlText) {

		// Builds a full XHTML page with a font from the app's assets and fixed body styling (15px
		// text, 26px line height, grey); the fragment is inserted as is, without escaping.
		String finalHtml = "";
		finalHtml += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		finalHtml += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		finalHtml += "<head>";
		finalHtml += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
		finalHtml += "<title>Untitled Document</title>";
		finalHtml += "<style>";
		finalHtml +=
				"@font-face {" + "font-family: CircularStd;" +
						"src: url(\"file:///android_asset/CircularStd-Medium.otf\")" + '}';
		finalHtml += "body {" + "font-family: CircularStd; " + "line-height:" + 26 + "px; " + "margin-bottom:" +
				20 + "px; " + "font-size:" + 15 + "px" + "; color:#666666; margin: 0px; padding: 0px;}";
		finalHtml += "</style>";
		finalHtml += "</head>";
		finalHtml += "<body>";
		finalHtml += htmlText;
		finalHtml += "</body>";
		finalHtml += "</html>";

		return finalHtml;
	}

	public static boolean containsHtml(String htmlText) {
		// Matches an opening tag with optional attributes followed later by a closing tag, a
		// self-closing tag, or a named entity such as &amp;; DOTALL lets the paired case span line
		// breaks, and a bare <br> is checked separately below.
		final String REGEX =
				"(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>.*\\</\\w+\\>)|" +
						"(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>)|" +
						"(&[a-zA-Z][a-zA-Z0-9]+;)";
		return Pattern.compile(REGEX, Pattern.DOTALL)
				.matcher(htmlText)
				.find() || htmlText.contains("<br>");
	}


	public static String formatCurrency(final Long price, String currency) {

		// Symbol and grouping follow the device's default locale; a null or empty code falls back
		// to IDR, and at least zero fraction digits are shown.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(Currency.getInstance(TextUtils.isEmpty(currency) ? "IDR" : currency));
		nf.setMinimumFractionDigits(0);
		return nf.format(price);
	}

	public static String formatNumberOnly(final Long value, String currency) {

		String numberText = formatCurrency(value, currency);
		int i=0;
		// Skips to the first digit to drop a leading symbol or spaces, e.g. "$1,500" becomes
		// "1,500".
		for (i = 0; i < numberText.length(); i++) {
			if (Character.isDigit(numberText.charAt(i))) break;
		}
		// No digit found: keep the whole text
		if (i == numberText.length()) i = 0;
		return numberText.substring(i);
	}

	public static boolean isJsonObject(String s) {

		boolean isObject = false;
		// Any failure, including unparseable text or a null input whose trim throws, is reported
		// as false; isJsonArray follows the same pattern for a top-level array.
		try {
			isObject = new Gson().fromJson(s.trim(), JsonElement.class).isJsonObject();
		}
		catch (Exception ex) {
			isObject = false;
		}
		return isObject;
	}

	public static boolean isJsonArray(String input) {

		boolean isArray = false;
		try {
			isArray = new Gson().fromJson(input.trim(), JsonElement.class).isJsonArray();
		}
		catch (Exception ex) {
			isArray = false;
		}
		return isArray;
	}


}
