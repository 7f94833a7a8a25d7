/*
 * Holds analytics rows; each item's count is read from the JSON "count" field through Gson.
 */
package com.elveria.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AnalyticResponse {
	public ArrayList<AnalyticItem> result;

	public static class AnalyticItem {
		public float dow, hour, dom;

		@SerializedName("count")
		public float _count;
	}
}
