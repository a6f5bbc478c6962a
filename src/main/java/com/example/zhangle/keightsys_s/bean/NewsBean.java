/*
 * Carries one news item between screens, with writeToParcel flattening it and CREATOR rebuilding
 * it through the Parcel constructor, while the no-argument constructor lets a reflective JSON
 * parser create it.
 */
package com.example.zhangle.keightsys_s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item of System/Query9606, passed between screens as a Parcelable.
 */
public class NewsBean implements Parcelable {

    private int ID;
    private String Title;
    private String SendTime;
    private int Status;

    public NewsBean() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (ID, Title, SendTime,
     * Status); changing the order on one side only scrambles the values.
     */
    protected NewsBean(Parcel in) {
        ID = in.readInt();
        Title = in.readString();
        SendTime = in.readString();
        Status = in.readInt();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it must stay public
     * static final with that name.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(Title);
        dest.writeString(SendTime);
        dest.writeInt(Status);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
