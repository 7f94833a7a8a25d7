/*
 * API response wrapping an AppInfo plus follower count and story-bundle mapping.
 */
package com.elveria.lib.model;

import com.google.gson.JsonObject;

public class AppInfoResponse extends AbstractResponse {
	public AppInfo result;
	public Integer follower_count;
    public Double now;
	public JsonObject story_bundle_map;
}
