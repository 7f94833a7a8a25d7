/*
 * General API response with an id, result, logged value and app id.
 */
package com.elveria.lib.model;

public class CommonResponse extends AbstractResponse {
	public String id;
	public int result;
	public int logged;
	public String app_id;
}
