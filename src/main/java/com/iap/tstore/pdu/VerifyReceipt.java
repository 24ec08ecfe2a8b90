/*
 * Plain data holder for a receipt check result: a status, two text fields, a count and a list of
 * purchased items. Product exposes getters only, so its private fields can be filled only by a
 * mapper that writes fields directly, such as Gson.
 */
package com.iap.tstore.pdu;

import java.util.List;

/**
 * T-store 票据验证结果
 */
public class VerifyReceipt {
    public int status;
    public String detail;
    public String message;
    public int count;
    public List<Product> product;

    public static class Product {
        private String appid;
        private String tid;
        private String charge_amount;
        private String log_time;
        private String product_id;

        public String getAppid() {
            return appid;
        }

        public String getTid() {
            return tid;
        }

        public String getCharge_amount() {
            return charge_amount;
        }

        public String getLog_time() {
            return log_time;
        }

        public String getProduct_id() {
            return product_id;
        }
    }
}
