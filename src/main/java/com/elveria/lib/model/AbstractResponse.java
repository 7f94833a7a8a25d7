/*
 * Base fields for API responses: a success flag and error messages.
 */
package com.elveria.lib.model;

public abstract class AbstractResponse {
	public boolean is_success;
	public String[] errors;
}
