/*
 * API response carrying a list of Comment records plus status fields.
 */
package com.elveria.lib.model;

import java.util.ArrayList;

public class CommentResponse extends AbstractResponse {
	public ArrayList<Comment> result;
}
