/*
 * Gson-mapped tag with a title, link, x/y position and type, where TYPE_WA and TYPE_LINK are the
 * type values it names.
 */
package com.elveria.lib.model;

import com.google.gson.annotations.SerializedName;

public class ImageTag {
	
	public static final String TYPE_WA = "wa";
	public static final String TYPE_LINK = "link";
	
	@SerializedName(value = "title") public String title;
	@SerializedName(value = "link") public String link;
	/**
	 * Boxed Floats stay null when the JSON omits x or y.
	 */
	@SerializedName(value = "x") public Float x;
	@SerializedName(value = "y") public Float y;
	@SerializedName(value = "type") public String type;
	
	public ImageTag(){}

	public ImageTag(String title, String link, Float x, Float y, String type) {
		this.title = title;
		this.link  = link;
		this.x     = x;
		this.y     = y;
		this.type  = type;
	}
	
}
