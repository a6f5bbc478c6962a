/*
 * Holds one order record of twenty-three fields and lets Android pass it through Parcel. ID,
 * IsLoss, IsProfit, ProductID, RowNumber and UserID are ints, the count is a float, and prices,
 * times and names are strings. writeToParcel writes every field in declaration order, and the
 * Parcel constructor reads them back in that order. CREATOR hands Parcel data to that constructor,
 * and toString lists every field in one line.
 */
package com.example.zhangle.keightsys_s.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBean implements Parcelable {


    /**
     * Int fields start at 0 and string fields at null, so an unset ID reads as 0 rather than as
     * missing.
     */
    private String DealName;
    private int ID;
    private String Interest;
    /**
     * IsLoss and IsProfit are stored, parcelled and printed as plain ints; nothing here limits
     * them to particular values.
     */
    private int IsLoss;
    private int IsProfit;
    private String LossPrice;
    private String NowPrice;
    private String OccupyFunds;
    private String OpenPrice;
    private String OpenTime;
    private String OpenType;
    /**
     * OrderCount is the only float, so it is written with writeFloat and read with readFloat. A
     * float keeps about seven significant digits, so very large or very precise counts are
     * rounded.
     */
    private float OrderCount;
    private String OrderNum;
    private String OrderTypeName;
    private String ProcessFee;
    private int ProductID;
    private String ProductName;
    private String ProfitPrice;
    private int RowNumber;
    private int UserID;
    /**
     * These three come after UserID both here and in the Parcel sequence, so they are read last.
     */
    private String CreateTime;
    private String DeputeName;
    private String DeputePrice;

    public String getDealName() {
        return DealName;
    }

    public void setDealName(String dealName) {
        DealName = dealName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getInterest() {
        return Interest;
    }

    public void setInterest(String interest) {
        Interest = interest;
    }

    public int getIsLoss() {
        return IsLoss;
    }

    public void setIsLoss(int isLoss) {
        IsLoss = isLoss;
    }

    public int getIsProfit() {
        return IsProfit;
    }

    public void setIsProfit(int isProfit) {
        IsProfit = isProfit;
    }

    public String getLossPrice() {
        return LossPrice;
    }

    public void setLossPrice(String lossPrice) {
        LossPrice = lossPrice;
    }

    public String getNowPrice() {
        return NowPrice;
    }

    public void setNowPrice(String nowPrice) {
        NowPrice = nowPrice;
    }

    public String getOccupyFunds() {
        return OccupyFunds;
    }

    public void setOccupyFunds(String occupyFunds) {
        OccupyFunds = occupyFunds;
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

    public float getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(float orderCount) {
        OrderCount = orderCount;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }

    public String getOrderTypeName() {
        return OrderTypeName;
    }

    public void setOrderTypeName(String orderTypeName) {
        OrderTypeName = orderTypeName;
    }

    public String getProcessFee() {
        return ProcessFee;
    }

    public void setProcessFee(String processFee) {
        ProcessFee = processFee;
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProfitPrice() {
        return ProfitPrice;
    }

    public void setProfitPrice(String profitPrice) {
        ProfitPrice = profitPrice;
    }

    public int getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(int rowNumber) {
        RowNumber = rowNumber;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getDeputeName() {
        return DeputeName;
    }

    public void setDeputeName(String deputeName) {
        DeputeName = deputeName;
    }

    public String getDeputePrice() {
        return DeputePrice;
    }

    public void setDeputePrice(String deputePrice) {
        DeputePrice = deputePrice;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order. Each write type, whether string, int or float, must match
        // the read at the same position in the Parcel constructor, since the Parcel holds only
        // values, not names. Inserting a field means inserting it at the same index in both
        // methods.
        dest.writeString(this.DealName);
        dest.writeInt(this.ID);
        dest.writeString(this.Interest);
        dest.writeInt(this.IsLoss);
        dest.writeInt(this.IsProfit);
        dest.writeString(this.LossPrice);
        dest.writeString(this.NowPrice);
        dest.writeString(this.OccupyFunds);
        dest.writeString(this.OpenPrice);
        dest.writeString(this.OpenTime);
        dest.writeString(this.OpenType);
        dest.writeFloat(this.OrderCount);
        dest.writeString(this.OrderNum);
        dest.writeString(this.OrderTypeName);
        dest.writeString(this.ProcessFee);
        dest.writeInt(this.ProductID);
        dest.writeString(this.ProductName);
        dest.writeString(this.ProfitPrice);
        dest.writeInt(this.RowNumber);
        dest.writeInt(this.UserID);
        dest.writeString(this.CreateTime);
        dest.writeString(this.DeputeName);
        dest.writeString(this.DeputePrice);
    }

    /**
     * Leaves the defaults in place so an order can be built up through the setters.
     */
    public OrderBean() {
    }

    /**
     * Mirrors writeToParcel: the second read is readInt for ID because ID was the second write,
     * and the twelfth is readFloat for OrderCount. It is protected, so other code builds instances
     * from a Parcel through CREATOR.
     */
    protected OrderBean(Parcel in) {
        this.DealName = in.readString();
        this.ID = in.readInt();
        this.Interest = in.readString();
        this.IsLoss = in.readInt();
        this.IsProfit = in.readInt();
        this.LossPrice = in.readString();
        this.NowPrice = in.readString();
        this.OccupyFunds = in.readString();
        this.OpenPrice = in.readString();
        this.OpenTime = in.readString();
        this.OpenType = in.readString();
        this.OrderCount = in.readFloat();
        this.OrderNum = in.readString();
        this.OrderTypeName = in.readString();
        this.ProcessFee = in.readString();
        this.ProductID = in.readInt();
        this.ProductName = in.readString();
        this.ProfitPrice = in.readString();
        this.RowNumber = in.readInt();
        this.UserID = in.readInt();
        this.CreateTime = in.readString();
        this.DeputeName = in.readString();
        this.DeputePrice = in.readString();
    }

    /**
     * Public static field looked up by the name CREATOR; without it an OrderBean can't be read
     * back from a Parcel.
     */
    public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            // Returns size null slots for the framework to fill.
            return new OrderBean[size];
        }
    };

    @Override
    public String toString() {
        // Builds one line with every field in declaration order. String values are wrapped in
        // single quotes, numbers are not, and a null string prints as 'null'. For DealName "X" and
        // ID 7, the text starts OrderBean{DealName='X', ID=7, and it ends with a closing brace.
        final StringBuffer sb = new StringBuffer("OrderBean{");
        sb.append("DealName='").append(DealName).append('\'');
        sb.append(", ID=").append(ID);
        sb.append(", Interest='").append(Interest).append('\'');
        sb.append(", IsLoss=").append(IsLoss);
        sb.append(", IsProfit=").append(IsProfit);
        sb.append(", LossPrice='").append(LossPrice).append('\'');
        sb.append(", NowPrice='").append(NowPrice).append('\'');
        sb.append(", OccupyFunds='").append(OccupyFunds).append('\'');
        sb.append(", OpenPrice='").append(OpenPrice).append('\'');
        sb.append(", OpenTime='").append(OpenTime).append('\'');
        sb.append(", OpenType='").append(OpenType).append('\'');
        // OrderCount prints in Java float form, so a count of 2 shows as 2.0.
        sb.append(", OrderCount=").append(OrderCount);
        sb.append(", OrderNum='").append(OrderNum).append('\'');
        sb.append(", OrderTypeName='").append(OrderTypeName).append('\'');
        sb.append(", ProcessFee='").append(ProcessFee).append('\'');
        sb.append(", ProductID=").append(ProductID);
        sb.append(", ProductName='").append(ProductName).append('\'');
        sb.append(", ProfitPrice='").append(ProfitPrice).append('\'');
        sb.append(", RowNumber=").append(RowNumber);
        sb.append(", UserID=").append(UserID);
        sb.append(", CreateTime='").append(CreateTime).append('\'');
        sb.append(", DeputeName='").append(DeputeName).append('\'');
        sb.append(", DeputePrice='").append(DeputePrice).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
