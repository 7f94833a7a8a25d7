/*
 * Plain holder of subscriber profile data in public snake_case fields, all kept as strings,
 * including coordinates and dates, with no logic of its own.
 */
package com.elveria.lib.model;

public class Subscriber {
    public String id;
    public String name;
    public String full_name;
    public String emails;
    public String profile_image;
    public String phone0;
    public String phone1;
    public String gender;
    public String birth_date;
    public String country;
    public String city;
    public String lat;
    public String lng;
    public String social_ids;
    public String subscr_expired_at;
    public String created_at;
}
