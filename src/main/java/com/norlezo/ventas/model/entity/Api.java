/*
 * Parcelable holder of thirteen string fields that can be flattened into an Android Parcel and
 * rebuilt from one. writeToParcel writes the fields in one fixed order, and readFromParcel reads
 * them back in that same order, because a Parcel stores values by position and not by name.
 * CREATOR is the hook Android uses to rebuild instances and arrays, and the Parcel constructor is
 * the only way shown to build an Api in code.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Api implements Parcelable{

    private String timestamp;
    private String ip;
    private String app_latest;
    private String app_min;
    private String database;
    private String action;
    private String description;
    private String record_total;
    private String hostname;
    private String server_addr;
    private String remote_addr;
    private String server_name;
    private String api_url;

    /**
     * Android looks this field up under the exact name CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<Api> CREATOR = new Parcelable.Creator<Api>() {
        @Override
        public Api createFromParcel(Parcel source) {
            return new Api(source);
        }

        @Override
        public Api[] newArray(int size) {
            return new Api[size];
        }
    };

    /**
     * This is the only constructor, so each Api starts from a Parcel and gets every field through
     * readFromParcel before any setter can change it.
     */
    public Api(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Returning 0 declares that no file descriptors or other special objects are written into the
     * parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is the wire format and must match readFromParcel field for field; a new field
        // has to be added at the same position in both methods, and a null value is carried as
        // null.
        dest.writeString(this.timestamp);
        dest.writeString(this.ip);
        dest.writeString(this.app_latest);
        dest.writeString(this.app_min);
        dest.writeString(this.database);
        dest.writeString(this.action);
        dest.writeString(this.description);
        dest.writeString(this.record_total);
        dest.writeString(this.hostname);
        dest.writeString(this.server_addr);
        dest.writeString(this.remote_addr);
        dest.writeString(this.server_name);
        dest.writeString(this.api_url);
    }



    /**
     * Values come back by position, so any order mismatch shifts the data instead of failing: if
     * ip were read first, ip would receive the timestamp value and every later field would slide
     * the same way.
     */
    private void readFromParcel(Parcel source) {

        this.timestamp = source.readString();
        this.ip = source.readString();
        this.app_latest = source.readString();
        this.app_min = source.readString();
        this.database = source.readString();
        this.action = source.readString();
        this.description = source.readString();
        this.record_total = source.readString();
        this.hostname = source.readString();
        this.server_addr = source.readString();
        this.remote_addr = source.readString();
        this.server_name = source.readString();
        this.api_url = source.readString();
    }

    /**
     * Plain accessors with no parsing or checks; every value stays the raw string it was given and
     * may be null.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getApp_latest() {
        return app_latest;
    }

    public void setApp_latest(String app_latest) {
        this.app_latest = app_latest;
    }

    public String getApp_min() {
        return app_min;
    }

    public void setApp_min(String app_min) {
        this.app_min = app_min;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecord_total() {
        return record_total;
    }

    public void setRecord_total(String record_total) {
        this.record_total = record_total;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getServer_addr() {
        return server_addr;
    }

    public void setServer_addr(String server_addr) {
        this.server_addr = server_addr;
    }

    public String getRemote_addr() {
        return remote_addr;
    }

    public void setRemote_addr(String remote_addr) {
        this.remote_addr = remote_addr;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }
}
