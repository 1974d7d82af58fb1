/*
 * A plain holder that Firebase writes and fills through its getters and setters; the no-argument
 * constructor lets it be built from a snapshot. The sign-up screens set the id, name, picture URL
 * and coordinates on the User held by MainApplication and save it as a whole.
 */
package com.lanrara.dac.model;

/**
 * A person's record under user/<uid>. The database keys are the getter names without "get",
 * such as mName and mLatitude. mUserAge is text, as the profile screen stores it.
 */
public class User {

    private String mUserId;
    private String mName;
    private String mEmail;
    /**
     * A download URL, or the text "null" when the person chose no picture.
     */
    private String mPicUrl;
    private String mMobile;
    /**
     * Primitive doubles, so a record without coordinates reads as 0.0 rather than null.
     */
    private double mLatitude;
    private double mLongitude;
    private String mDescription;
    private String mUserAge;

    public User() {
        // Required by DataSnapshot.getValue(User.class)
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmPicUrl() {
        return mPicUrl;
    }

    public void setmPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmUserAge() {
        return mUserAge;
    }
}
