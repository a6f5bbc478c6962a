/*
 * Mutable carrier for a single product-name string, set and read through one accessor pair.
 */
package com.example.zhangle.keightsys_s.bean;

public class ProductEvent {

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    private  String ProductName;
}
