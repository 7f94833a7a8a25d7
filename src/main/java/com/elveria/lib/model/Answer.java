/*
 * Data holder for a question with its reply and timestamps.
 */
package com.elveria.lib.model;

public class Answer {
	public double created_at, replied_at;
	public String id, question, created_by, chat, reply, answer_id, replied_by;
}
