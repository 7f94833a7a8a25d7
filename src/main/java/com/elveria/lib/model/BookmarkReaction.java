/*
 * Data holder for a story reaction or bookmark with timestamps.
 */
package com.elveria.lib.model;

public class BookmarkReaction {
	public String reaction, story_id;
	public double reacted_at, saved_at;
	public int id;

	public boolean is_deleted;
}
