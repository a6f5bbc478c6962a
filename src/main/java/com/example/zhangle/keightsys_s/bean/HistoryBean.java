/*
 * Carries one record as eighteen string fields and lets Android pass it between components through
 * Parcel. writeToParcel writes the fields one after another, and the Parcel constructor reads them
 * back in the same sequence. CREATOR is the entry point the framework uses to rebuild single
 * instances and arrays. The accessors only store and return values; nothing is parsed or checked.
 */
package com.example.zhangle.keightsys_s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryBean implements  Parcelable{
    /**
     * Every field, numbers and times included, is kept as text and starts as null, so callers must
     * parse the values themselves.
     */
    private String ClosePrice;
    private String CloseTime;
    private String DealName;
    private String ID;
    private String Interest;
    private String NetProfit;
    private String OpenPrice;
    private String OpenTime;
    private String OpenType;
    /**
     * OrderCount and RowNumber are strings here, while OrderBean in this package holds them as a
     * float and an int.
     */
    private String OrderCount;
    private String OrderNum;
    private String Points;
    private String ProcessFee;
    private String ProductID;
    private String ProductName;
    private String ProfitAndLoss;
    private String RowNumber;
    private String UserID;

    public String getClosePrice() {
        return ClosePrice;
    }

    public void setClosePrice(String closePrice) {
        ClosePrice = closePrice;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }

    public String getDealName() {
        return DealName;
    }

    public void setDealName(String dealName) {
        DealName = dealName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getInterest() {
        return Interest;
    }

    public void setInterest(String interest) {
        Interest = interest;
    }

    public String getNetProfit() {
        return NetProfit;
    }

    public void setNetProfit(String netProfit) {
        NetProfit = netProfit;
    }

    public String getOpenPrice() {
        return OpenPrice;
    }

    public void setOpenPrice(String openPrice) {
        OpenPrice = openPrice;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }

    public String getOpenType() {
        return OpenType;
    }

    public void setOpenType(String openType) {
        OpenType = openType;
    }

    public String getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(String orderCount) {
        OrderCount = orderCount;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }

    public String getPoints() {
        return Points;
    }

    public void setPoints(String points) {
        Points = points;
    }

    public String getProcessFee() {
        return ProcessFee;
    }

    public void setProcessFee(String processFee) {
        ProcessFee = processFee;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProfitAndLoss() {
        return ProfitAndLoss;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        ProfitAndLoss = profitAndLoss;
    }

    public String getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(String rowNumber) {
        RowNumber = rowNumber;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only content flag
        // Parcelable defines.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional, not keyed. This sequence must match the constructor below
        // field for field, or every read after the first mismatch lands on the wrong value. A new
        // field must go into both lists at the same position. writeString accepts null, so unset
        // fields come back as null.
        dest.writeString(this.ClosePrice);
        dest.writeString(this.CloseTime);
        dest.writeString(this.DealName);
        dest.writeString(this.ID);
        dest.writeString(this.Interest);
        dest.writeString(this.NetProfit);
        dest.writeString(this.OpenPrice);
        dest.writeString(this.OpenTime);
        dest.writeString(this.OpenType);
        dest.writeString(this.OrderCount);
        dest.writeString(this.OrderNum);
        dest.writeString(this.Points);
        dest.writeString(this.ProcessFee);
        dest.writeString(this.ProductID);
        dest.writeString(this.ProductName);
        dest.writeString(this.ProfitAndLoss);
        dest.writeString(this.RowNumber);
        dest.writeString(this.UserID);
    }

    /**
     * Leaves every field null; values arrive only through the setters.
     */
    public HistoryBean() {
    }

    /**
     * Reads in exactly the sequence writeToParcel wrote: for example, ClosePrice is the first
     * string and UserID the eighteenth. It is protected so that outside code goes through CREATOR.
     */
    protected HistoryBean(Parcel in) {
        this.ClosePrice = in.readString();
        this.CloseTime = in.readString();
        this.DealName = in.readString();
        this.ID = in.readString();
        this.Interest = in.readString();
        this.NetProfit = in.readString();
        this.OpenPrice = in.readString();
        this.OpenTime = in.readString();
        this.OpenType = in.readString();
        this.OrderCount = in.readString();
        this.OrderNum = in.readString();
        this.Points = in.readString();
        this.ProcessFee = in.readString();
        this.ProductID = in.readString();
        this.ProductName = in.readString();
        this.ProfitAndLoss = in.readString();
        this.RowNumber = in.readString();
        this.UserID = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so renaming or
     * removing it breaks reading a HistoryBean back from a Parcel.
     */
    public static final Parcelable.Creator<HistoryBean> CREATOR = new Parcelable.Creator<HistoryBean>() {
        @Override
        public HistoryBean createFromParcel(Parcel source) {
            return new HistoryBean(source);
        }

        @Override
        public HistoryBean[] newArray(int size) {
            // Only allocates the array; each of its size slots holds null until the framework
            // fills it.
            return new HistoryBean[size];
        }
    };
}
