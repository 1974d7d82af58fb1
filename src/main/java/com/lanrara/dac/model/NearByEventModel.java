/*
 * Serializable event record carrying type, hangout, bill, date, time, title, description, place
 * and address, id, coordinates, photo URL, interest and status values, owner id, and host name and
 * picture. Values go in through the 18-argument constructor or the empty constructor and setters.
 * They come out through the getters, toMap or toString. toMap uses each field's own name as its
 * key, so renaming a field means changing its key there as well to keep the two names alike.
 */
package com.lanrara.dac.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Every field is a String or a double and none is transient, so Java serialization writes each
 * one.
 */
public class NearByEventModel implements Serializable {
    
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
     * Primitive coordinates default to 0.0, never null, when not set.
     */
    private double event_latitude;
    private double event_longitude;
    private String event_photo_url;
    private String event_intrested;
    /**
     * Status is held as free text; nothing here limits its values.
     */
    private String event_status;
    private String event_user_id;
    private String event_host_name;
    private String event_host_pic;

    /**
     * The empty constructor leaves every string null and both coordinates 0.0; setters fill the
     * object afterwards.
     */
    public NearByEventModel() {

    }

    /**
     * Arguments are positional and mostly Strings, and event_status comes between event_intrested
     * and event_user_id. A call written for a different order still compiles and puts values into
     * the wrong fields.
     */
    public NearByEventModel(String event_type, String event_hangout, String event_bill,
                            String event_date, String event_time, String event_title,
                            String event_description, String event_place, String event_place_add,
                            String event_id, double event_latitude, double event_longitude,
                            String event_photo_url,
                            String event_intrested, String event_status, String event_user_id,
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
        this.event_status = event_status;
        this.event_user_id = event_user_id;
        this.event_host_name = event_host_name;
        this.event_host_pic = event_host_pic;
    }
    
    @Exclude
    public Map<String, Object> toMap() {
        // A fresh HashMap is built on every call, so edits to the returned map do not touch this
        // object, and later setter calls do not change a map already returned.
        HashMap<String, Object> result = new HashMap<>();
        result.put("event_type", event_type);
        result.put("event_hangout", event_hangout);
        result.put("event_bill", event_bill);
        result.put("event_date", event_date);
        result.put("event_time", event_time);
        result.put("event_title", event_title);
        result.put("event_description", event_description);
        result.put("event_place", event_place);
        result.put("event_place_add", event_place_add);
        result.put("event_id", event_id);
        // Coordinates are autoboxed to Double, so 12.5 becomes a Double entry of 12.5. Null string
        // fields stay as null values, so the map always has all 18 keys.
        result.put("event_latitude", event_latitude);
        result.put("event_longitude", event_longitude);
        result.put("event_photo_url", event_photo_url);
        result.put("event_intrested", event_intrested);
        result.put("event_user_id", event_user_id);
        result.put("event_status", event_status);
        result.put("event_host_name", event_host_name);
        result.put("event_host_pic", event_host_pic);
        return result;
    }

    /**
     * Lists every field except event_status.
     */
    @Override
    public String toString() {
        return "NearByEventModel{" +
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
                ", event_user_id='" + event_user_id + '\'' +
                ", event_host_name='" + event_host_name + '\'' +
                ", event_host_pic='" + event_host_pic + '\'' +
                '}';
    }

    /**
     * Host name and picture are copied as given and appear in toMap under their field names.
     */
    public String getEvent_host_name() {
        return event_host_name;
    }

    public void setEvent_host_name(String event_host_name) {
        this.event_host_name = event_host_name;
    }

    public String getEvent_host_pic() {
        return event_host_pic;
    }

    public void setEvent_host_pic(String event_host_pic) {
        this.event_host_pic = event_host_pic;
    }

    /**
     * Owner's id; it is included in both toMap and toString.
     */
    public String getEvent_user_id() {
        return event_user_id;
    }

    public void setEvent_user_id(String event_user_id) {
        this.event_user_id = event_user_id;
    }

    /**
     * The interest value is a String, so any count or flag it holds is not checked here.
     */
    public String getEvent_intrested() {
        return event_intrested;
    }

    public void setEvent_intrested(String event_intrested) {
        this.event_intrested = event_intrested;
    }

    /**
     * Returns the status exactly as stored, or null if it was never set.
     */
    public String getEvent_status() {
        return event_status;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public String getEvent_photo_url() {
        return event_photo_url;
    }

    public void setEvent_photo_url(String event_photo_url) {
        this.event_photo_url = event_photo_url;
    }

    /**
     * Returns 0.0 unless a longitude was set, since the field is a primitive.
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
     * The place address is kept apart from the place name, and both go into toMap.
     */
    public String getEvent_place_add() {
        return event_place_add;
    }

    public void setEvent_place_add(String event_place_add) {
        this.event_place_add = event_place_add;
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
     * Date and time are separate strings with no parsing or format check.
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

    /**
     * Returns the stored id unchanged; this class neither generates nor checks ids.
     */
    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
