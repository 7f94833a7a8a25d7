/*
 * API response giving max and min ids and a count.
 */
package com.elveria.lib.model;

public class ChatStatResponse extends AbstractResponse {
	public String max_id, min_id;
	public long count;
}
