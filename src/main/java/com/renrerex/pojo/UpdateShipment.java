/*
 * Shipment update answer: the error fields plus data, whose only value is an amount string.
 */
package com.renrerex.pojo;

public class UpdateShipment extends ResponsePojo {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String amount;

        public String getAmount() {
            return amount;
        }
    }

}
