/*
 * Data holder whose int type is set through setType.
 */
package com.taltanix.daijia.consumer.fjminchiclient.data;

public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
