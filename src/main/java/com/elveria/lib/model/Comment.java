/*
 * Data holder for a comment, its reply and creation time.
 */
package com.elveria.lib.model;

public class Comment {
    public String id;
    public String subscriber_id;
    public String admin_id;
    public String comment;
    public String reply;
    public Double created_at;
}
