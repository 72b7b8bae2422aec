package com.renrerex.pojo;

public class UpdateShipment {

    private String errFlag;

    private String errNum;

    private String errMsg;

    private Data data;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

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
