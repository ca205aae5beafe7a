/*
 * Response bean that adds a list of product rule beans, held in data, to whatever BaseHttpBean
 * carries; the getter and setter hand the list over as is.
 */
package com.solretro.httplibrary.bean;

import com.solretro.httplibrary.BaseHttpBean;

import java.io.Serializable;
import java.util.List;

/**
 * 产品规则list
 */
public class HttpProductRulesAllBean extends BaseHttpBean implements Serializable {

    /**
     * Stays null until setData or a deserializer fills it.
     */
    private List<HttpProductRulesBean> data;

    public List<HttpProductRulesBean> getData() {
        return data;
    }

    public void setData(List<HttpProductRulesBean> data) {
        this.data = data;
    }
}
