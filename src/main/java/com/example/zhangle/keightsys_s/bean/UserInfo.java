/*
 * Holds one account's money figures and trading settings as plain fields, each with a getter and a
 * setter, and contains no checks or derived values. Amounts are kept as strings, rates and price
 * settings as floats, and the other settings as ints. Cache creates a shared instance with the
 * no-argument constructor, so until setters run, the string fields read as null and the numeric
 * ones as zero.
 */
package com.example.zhangle.keightsys_s.bean;

/**
 * Every setter accepts any value, so ranges such as the minimum volume not exceeding the maximum
 * are not enforced in this class.
 */
public class UserInfo {
    /**
     * The four amount fields are strings, so callers must parse them before doing arithmetic; an
     * unset one is null, not zero.
     */
    private String AccountMoney;         //账户金额
    private String AccountNet;//账户净值
    private String AvailableMoney;       //可用资金
    private String ProfitAndLossNet;    //盈亏净值
    /**
     * The allow and is-allow settings are stored as ints rather than booleans, and this class
     * gives no meaning to any particular value.
     */
    private int AllowBulkWare;      //允许合仓
    private int AllowFlashTrade;     //允许闪电交易
    private String SystemTime;        //系统时间
    private float Scale;           //小数位
    private float ProLoss;       //价位
    private int MinVolume;        //订单最小数量
    private int MaxVolume;     //订单最大数量
    /**
     * LossWarnRate, BalanceWarnRate and LiquidationRate are stored as given; nothing here decides
     * whether they are fractions or percentages.
     */
    private float LossWarnRate;       //订单止损通知比率
    private float MarginMoney;        //上浮保证金
    private int AllowReverseTrade; //允许反向挂单交易模式
    private int AllowTwowayTrade;     //允许双向挂单交易模式
    private float BalanceWarnRate;    //余额通知比率
    private int Billing;             //计费
    private int DeleCount;          //递延费交割日
    private int EntrustDeadLine;  //下单截止时间
    private int IsAllowTrade;  //是否允许交易
    private float LiquidationRate;   //爆仓比率
    /**
     * Status and IsValidTime have no description here; like the other ints they read as 0 until
     * set.
     */
    private int Status;
    private int IsValidTime;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getIsValidTime() {
        return IsValidTime;
    }

    public void setIsValidTime(int isValidTime) {
        IsValidTime = isValidTime;
    }

    public String getAccountMoney() {
        return AccountMoney;
    }

    /**
     * Each setter assigns to the capitalised field without using this., which works only because
     * the parameter name starts in lower case; if a field and its parameter had the same name, the
     * assignment would change nothing.
     */
    public void setAccountMoney(String accountMoney) {
        AccountMoney = accountMoney;
    }

    public String getAccountNet() {
        return AccountNet;
    }

    public void setAccountNet(String accountNet) {
        AccountNet = accountNet;
    }

    public String getAvailableMoney() {
        return AvailableMoney;
    }

    public void setAvailableMoney(String availableMoney) {
        AvailableMoney = availableMoney;
    }

    public String getProfitAndLossNet() {
        return ProfitAndLossNet;
    }

    public void setProfitAndLossNet(String profitAndLossNet) {
        ProfitAndLossNet = profitAndLossNet;
    }

    public int getAllowBulkWare() {
        return AllowBulkWare;
    }

    public void setAllowBulkWare(int allowBulkWare) {
        AllowBulkWare = allowBulkWare;
    }

    public int getAllowFlashTrade() {
        return AllowFlashTrade;
    }

    public void setAllowFlashTrade(int allowFlashTrade) {
        AllowFlashTrade = allowFlashTrade;
    }

    public String getSystemTime() {
        return SystemTime;
    }

    public void setSystemTime(String systemTime) {
        SystemTime = systemTime;
    }

    public float getScale() {
        return Scale;
    }

    public void setScale(float scale) {
        Scale = scale;
    }

    public float getProLoss() {
        return ProLoss;
    }

    public void setProLoss(float proLoss) {
        ProLoss = proLoss;
    }

    public int getMinVolume() {
        return MinVolume;
    }

    public void setMinVolume(int minVolume) {
        MinVolume = minVolume;
    }

    public int getMaxVolume() {
        return MaxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        MaxVolume = maxVolume;
    }

    public float getLossWarnRate() {
        return LossWarnRate;
    }

    public void setLossWarnRate(float lossWarnRate) {
        LossWarnRate = lossWarnRate;
    }

    public float getMarginMoney() {
        return MarginMoney;
    }

    public void setMarginMoney(float marginMoney) {
        MarginMoney = marginMoney;
    }

    public int getAllowReverseTrade() {
        return AllowReverseTrade;
    }

    public void setAllowReverseTrade(int allowReverseTrade) {
        AllowReverseTrade = allowReverseTrade;
    }

    public int getAllowTwowayTrade() {
        return AllowTwowayTrade;
    }

    public void setAllowTwowayTrade(int allowTwowayTrade) {
        AllowTwowayTrade = allowTwowayTrade;
    }

    public float getBalanceWarnRate() {
        return BalanceWarnRate;
    }

    public void setBalanceWarnRate(float balanceWarnRate) {
        BalanceWarnRate = balanceWarnRate;
    }

    public int getBilling() {
        return Billing;
    }

    public void setBilling(int billing) {
        Billing = billing;
    }

    public int getDeleCount() {
        return DeleCount;
    }

    public void setDeleCount(int deleCount) {
        DeleCount = deleCount;
    }

    public int getEntrustDeadLine() {
        return EntrustDeadLine;
    }

    public void setEntrustDeadLine(int entrustDeadLine) {
        EntrustDeadLine = entrustDeadLine;
    }

    public int getIsAllowTrade() {
        return IsAllowTrade;
    }

    public void setIsAllowTrade(int isAllowTrade) {
        IsAllowTrade = isAllowTrade;
    }

    public float getLiquidationRate() {
        return LiquidationRate;
    }

    public void setLiquidationRate(float liquidationRate) {
        LiquidationRate = liquidationRate;
    }
}
