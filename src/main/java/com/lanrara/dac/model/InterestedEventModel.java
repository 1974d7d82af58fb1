/*
 * Serializable event record with its type, hangout and bill choice, date and time, title and
 * description, place name and address, id, coordinates, photo URL, interest value, owner id, and
 * host name and picture. It is filled either through the 17-argument constructor or through the
 * empty constructor plus setters. Nothing validates or converts values, so each getter returns
 * exactly what was stored.
 */
package com.lanrara.dac.model;

import java.io.Serializable;

/**
 * No field is transient and every field is a String or a double, so Java serialization writes all
 * 17 fields.
 */
public class InterestedEventModel implements Serializable{

    private String event_type;
    private String event_hangout;
    private String event_bill;
    private String event_date;
    private String event_time;
    private String event_title;
    private String event_description;
    private String event_place;
    private String event_place_add;
    private String event_id;
    /**
     * Primitive doubles, so an unset coordinate reads as 0.0 rather than null.
     */
    private double event_latitude;
    private double event_longitude;
    private String event_photo_url;
    /**
     * Held as a String; no count or flag is derived from it here.
     */
    private String event_intrested;
    private String event_user_id;
    private String event_host_name;
    private String event_host_pic;

    /**
     * Arguments are positional, and all of them except the two coordinates are Strings. Swapping
     * two string arguments still compiles and stores values in the wrong fields; the order here
     * runs event_intrested, event_user_id, event_host_name, event_host_pic.
     */
    public InterestedEventModel(String event_type, String event_hangout, String event_bill,
                                String event_date, String event_time, String event_title,
                                String event_description, String event_place, String event_place_add,
                                String event_id, double event_latitude, double event_longitude,
                                String event_photo_url,
                                String event_intrested, String event_user_id,
                                String event_host_name, String event_host_pic)

    {
        this.event_type = event_type;
        this.event_hangout = event_hangout;
        this.event_bill = event_bill;
        this.event_date = event_date;
        this.event_time = event_time;
        this.event_title = event_title;
        this.event_description = event_description;
        this.event_place = event_place;
        this.event_place_add = event_place_add;
        this.event_id = event_id;
        this.event_latitude = event_latitude;
        this.event_longitude = event_longitude;
        this.event_photo_url = event_photo_url;
        this.event_intrested = event_intrested;
        this.event_user_id = event_user_id;
        this.event_host_name = event_host_name;
        this.event_host_pic = event_host_pic;
    }

    /**
     * Leaves the strings null and the coordinates 0.0 until the setters fill them.
     */
    public InterestedEventModel() {

    }

    /**
     * Prints every field except event_user_id; the coordinates appear unquoted.
     */
    @Override
    public String toString() {
        return "InterestedEventModel{" +
                "event_type='" + event_type + '\'' +
                ", event_hangout='" + event_hangout + '\'' +
                ", event_bill='" + event_bill + '\'' +
                ", event_date='" + event_date + '\'' +
                ", event_time='" + event_time + '\'' +
                ", event_title='" + event_title + '\'' +
                ", event_description='" + event_description + '\'' +
                ", event_place='" + event_place + '\'' +
                ", event_place_add='" + event_place_add + '\'' +
                ", event_id='" + event_id + '\'' +
                ", event_latitude=" + event_latitude +
                ", event_longitude=" + event_longitude +
                ", event_photo_url='" + event_photo_url + '\'' +
                ", event_intrested='" + event_intrested + '\'' +
                ", event_host_name='" + event_host_name + '\'' +
                ", event_host_pic='" + event_host_pic + '\'' +
                '}';
    }

    /**
     * Id of the user the event belongs to, returned as passed in; toString does not show it.
     */
    public String getEvent_user_id() {
        return event_user_id;
    }

    public void setEvent_user_id(String event_user_id) {
        this.event_user_id = event_user_id;
    }

    public String getEvent_host_name() {
        return event_host_name;
    }

    public void setEvent_host_name(String event_host_name) {
        this.event_host_name = event_host_name;
    }

    /**
     * Picture value is stored as given; nothing here loads or checks it.
     */
    public String getEvent_host_pic() {
        return event_host_pic;
    }

    public void setEvent_host_pic(String event_host_pic) {
        this.event_host_pic = event_host_pic;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getEvent_hangout() {
        return event_hangout;
    }

    public void setEvent_hangout(String event_hangout) {
        this.event_hangout = event_hangout;
    }

    public String getEvent_bill() {
        return event_bill;
    }

    public void setEvent_bill(String event_bill) {
        this.event_bill = event_bill;
    }

    /**
     * Date and time are kept as separate strings, with no parsing or format check.
     */
    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;

    }

    public String getEvent_description() {
        return event_description;
    }

    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getEvent_place() {
        return event_place;
    }

    public void setEvent_place(String event_place) {
        this.event_place = event_place;
    }

    public String getEvent_place_add() {
        return event_place_add;
    }

    public void setEvent_place_add(String event_place_add) {
        this.event_place_add = event_place_add;
    }

    /**
     * event_id is a plain string; nothing here enforces uniqueness.
     */
    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    /**
     * Returns 0.0 for an instance built with the empty constructor that was never given a
     * latitude.
     */
    public double getEvent_latitude() {
        return event_latitude;
    }

    public void setEvent_latitude(double event_latitude) {
        this.event_latitude = event_latitude;
    }

    public double getEvent_longitude() {
        return event_longitude;
    }

    public void setEvent_longitude(double event_longitude) {
        this.event_longitude = event_longitude;
    }

    /**
     * The URL string is returned unchecked and may be null.
     */
    public String getEvent_photo_url() {
        return event_photo_url;
    }

    public void setEvent_photo_url(String event_photo_url) {
        this.event_photo_url = event_photo_url;
    }

    /**
     * Returns null unless the value was set by the constructor or by setEvent_intrested.
     */
    public String getEvent_intrested() {
        return event_intrested;
    }

    public void setEvent_intrested(String event_intrested) {
        this.event_intrested = event_intrested;
    }
}
