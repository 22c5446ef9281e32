/*
 * Holds six string values for one form entry; the constructor sets them all, and each can be read
 * or replaced through a matching getter and setter, with no checks or conversion.
 */
package com.quadetix.genone.pame;

public class FormDataModel {
    String itemList_2;
    String fepl_idList_2;
    String dd_id_type_2;
    String orderList_2;
    String headerList_2;
    String typeList_2;

    /**
     * All six parameters are Strings taken by position, so arguments passed in the wrong order
     * still compile and land in the wrong fields; nulls are stored as given.
     */
    public FormDataModel(String itemList_2, String fepl_idList_2, String dd_id_type_2, String orderList_2, String headerList_2, String typeList_2) {
        this.itemList_2 = itemList_2;
        this.fepl_idList_2 = fepl_idList_2;
        this.dd_id_type_2 = dd_id_type_2;
        this.orderList_2 = orderList_2;
        this.headerList_2 = headerList_2;
        this.typeList_2 = typeList_2;
    }

    public String getItemList_2() {
        return itemList_2;
    }

    public void setItemList_2(String itemList_2) {
        this.itemList_2 = itemList_2;
    }

    public String getFepl_idList_2() {
        return fepl_idList_2;
    }

    public void setFepl_idList_2(String fepl_idList_2) {
        this.fepl_idList_2 = fepl_idList_2;
    }

    public String getDd_id_type_2() {
        return dd_id_type_2;
    }

    public void setDd_id_type_2(String dd_id_type_2) {
        this.dd_id_type_2 = dd_id_type_2;
    }

    public String getOrderList_2() {
        return orderList_2;
    }

    public void setOrderList_2(String orderList_2) {
        this.orderList_2 = orderList_2;
    }

    public String getHeaderList_2() {
        return headerList_2;
    }

    public void setHeaderList_2(String headerList_2) {
        this.headerList_2 = headerList_2;
    }

    public String getTypeList_2() {
        return typeList_2;
    }

    public void setTypeList_2(String typeList_2) {
        this.typeList_2 = typeList_2;
    }
}
