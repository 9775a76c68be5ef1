package com.WeltaNia.Models;

/** Gson model of the logged-in customer, as far as the screens here read it. */
public class DataBeanX {

    private String custmobile;

    public String getCustmobile() {
        return custmobile;
    }
}
