/*
 * Holds numeric sizes as floats, ids and allow values as ints, names and time as strings, plus
 * open, high, low and close values, and lets Android pass all of this through Parcel.
 * writeToParcel and the Parcel constructor handle eighteen fields in one fixed sequence, and
 * CREATOR rebuilds instances from that data. canDeal is the only field left out of the Parcel.
 */
package com.example.zhangle.keightsys_s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferBean implements Parcelable {
    /**
     * Leaves numbers at 0, strings at null and canDeal false until the setters run.
     */
    public OfferBean(){

    }

    /**
     * Reads the same types in the same positions that writeToParcel wrote: a float, then an int,
     * then two floats, and so on. A readInt where a float was written yields a misread value
     * instead of an error. canDeal is not read, so a rebuilt copy keeps its initial false.
     */
    protected OfferBean(Parcel in) {
        BaseNum = in.readFloat();
        Contract = in.readInt();
        EntrustSize = in.readFloat();
        Fixedly = in.readFloat();
        ID = in.readInt();
        IsAllowCloseTrade = in.readInt();
        IsAllowOpenTrade = in.readInt();
        LossSize = in.readFloat();
        ProductName = in.readString();
        ProfitSize = in.readFloat();
        Scale = in.readInt();
        TableName = in.readString();
        open=in.readFloat();
        high=in.readFloat();
        low=in.readFloat();
        close=in.readFloat();
        time=in.readString();
        isup=in.readInt();
    }

    /**
     * Framework entry point found by the name CREATOR; createFromParcel hands off to the protected
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<OfferBean> CREATOR = new Creator<OfferBean>() {
        @Override
        public OfferBean createFromParcel(Parcel in) {
            return new OfferBean(in);
        }

        @Override
        public OfferBean[] newArray(int size) {
            return new OfferBean[size];
        }
    };

    public boolean isCanDeal() {
        return canDeal;
    }

    public void setCanDeal(boolean canDeal) {
        this.canDeal = canDeal;
    }

    /**
     * Defaults to false and is never written to the Parcel, so its value is lost whenever an
     * OfferBean is passed that way.
     */
    boolean canDeal=false;
    float BaseNum;
    int Contract;
    float EntrustSize;
    float Fixedly;
    int ID;
    int IsAllowCloseTrade;
    int IsAllowOpenTrade;
    float LossSize;
    String ProductName;
    float ProfitSize;
    int Scale;
    String TableName;
    float open;
    float high;
    float low;
    float close;

    String time;
    /**
     * Starts at 0; unlike canDeal, it is parcelled, as the last value written and read.
     */
    int isup=0;

    public float getBaseNum() {
        return BaseNum;
    }

    public void setBaseNum(float baseNum) {
        BaseNum = baseNum;
    }

    public int getContract() {
        return Contract;
    }

    public void setContract(int contract) {
        Contract = contract;
    }

    public float getEntrustSize() {
        return EntrustSize;
    }

    public void setEntrustSize(float entrustSize) {
        EntrustSize = entrustSize;
    }

    public float getFixedly() {
        return Fixedly;
    }

    public void setFixedly(float fixedly) {
        Fixedly = fixedly;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getIsAllowCloseTrade() {
        return IsAllowCloseTrade;
    }

    public void setIsAllowCloseTrade(int isAllowCloseTrade) {
        IsAllowCloseTrade = isAllowCloseTrade;
    }

    public int getIsAllowOpenTrade() {
        return IsAllowOpenTrade;
    }

    public void setIsAllowOpenTrade(int isAllowOpenTrade) {
        IsAllowOpenTrade = isAllowOpenTrade;
    }

    public float getLossSize() {
        return LossSize;
    }

    public void setLossSize(float lossSize) {
        LossSize = lossSize;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public float getProfitSize() {
        return ProfitSize;
    }

    public void setProfitSize(float profitSize) {
        ProfitSize = profitSize;
    }

    public int getScale() {
        return Scale;
    }

    public void setScale(int scale) {
        Scale = scale;
    }

    public String getTableName() {
        return TableName;
    }

    public void setTableName(String tableName) {
        TableName = tableName;
    }

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsup() {
        return isup;
    }

    public void setIsup(int isup) {
        this.isup = isup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream carries no field names, so any field added, removed or retyped here must
        // change the same position in the Parcel constructor.
        dest.writeFloat(BaseNum);
        dest.writeInt(Contract);
        dest.writeFloat(EntrustSize);
        dest.writeFloat(Fixedly);
        dest.writeInt(ID);
        dest.writeInt(IsAllowCloseTrade);
        dest.writeInt(IsAllowOpenTrade);
        dest.writeFloat(LossSize);
        dest.writeString(ProductName);
        dest.writeFloat(ProfitSize);
        dest.writeInt(Scale);
        dest.writeString(TableName);
        dest.writeFloat(open);
        dest.writeFloat(high);
        dest.writeFloat(low);
        dest.writeFloat(close);
        dest.writeString(time);
        dest.writeInt(isup);
    }
}
