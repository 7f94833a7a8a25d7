/*
 * Extends AbstractResponse with a string id and a nested Subscriber profile.
 */
package com.elveria.lib.model;

public class SubscriberResponse extends AbstractResponse{
    public String id;
    public Subscriber profile;
}
