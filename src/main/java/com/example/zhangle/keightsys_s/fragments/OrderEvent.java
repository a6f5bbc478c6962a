package com.example.zhangle.keightsys_s.fragments;

/**
 * EventBus message to MainActivity: type 0 new order, 1 close a position, 2 the position tab,
 * 3 the entrust screen; productid is the product's ID for types 0 and 1.
 */
public class OrderEvent {

    private int type;
    private int productid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }
}
