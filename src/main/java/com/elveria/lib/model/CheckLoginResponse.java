/*
 * API response naming the actor for a login check.
 */
package com.elveria.lib.model;

public class CheckLoginResponse extends AbstractResponse {
	public String actor;
}
