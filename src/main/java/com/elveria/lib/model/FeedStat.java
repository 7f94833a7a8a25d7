/*
 * Holds feed statistics; getCount derives the count from the size of orders, or 0 when orders is
 * null.
 */
package com.elveria.lib.model;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedStat {
	public HashMap<String, Integer> ids;
	public ArrayList<String> orders;
	public long subscr_dur;

	private int count;

	public int getCount() {
		return orders == null ? 0 : orders.size();
	}
}
