/*
 * Firebase-mapped record of an event's kind, hangout and bill_pay, all held as strings.
 */
package com.lanrara.dac.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Data keys that match no property here are ignored when reading, and no warning is produced for
 * them.
 */
@IgnoreExtraProperties
public class Event {

    private String event;
    private String hangout;
    private String bill_pay;


    public Event() {
        // Default constructor required for calls to DataSnapshot.getValue(Event.class)

    }

    public Event(String event, String hangout, String bill_pay) {
        this.event = event;
        this.hangout = hangout;
        this.bill_pay = bill_pay;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getHangout() {
        return hangout;
    }

    public void setHangout(String hangout) {
        this.hangout = hangout;
    }

    /**
     * Through this getter name the property is exposed as bill_pay, which matches the field.
     */
    public String getBill_pay() {
        return bill_pay;
    }

    public void setBill_pay(String bill_pay) {
        this.bill_pay = bill_pay;
    }
}
