/*
 * Data holder for a subscriber feedback entry with its creation time.
 */
package com.elveria.lib.model;

public class Feedback {
	public String created_at, sub_id, content; 
}
