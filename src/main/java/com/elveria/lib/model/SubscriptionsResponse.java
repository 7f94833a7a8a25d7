/*
 * Extends AbstractResponse with url, id, a nullable Integer subscr_dur and a FreeTrial result.
 */
package com.elveria.lib.model;

public class SubscriptionsResponse extends AbstractResponse {
    public String url;
    public String  id;
    public Integer subscr_dur;
    public FreeTrial result;
}
