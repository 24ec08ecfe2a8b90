/*
 * Target of Gson parsing, which matches JSON keys to these public fields by name. A missing key
 * leaves its field null, or 0 for price.
 */
package com.iap.tstore.pdu;

import java.util.List;

/**
 * T-store 支付应答 {"result":{"code","txid","receipt","product":[{"id","price"}]}}
 */
public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public double price;
    }

    @Override
    public String toString() {
        // Works when result is missing. The product list is not printed.
        return result == null ? "result=null" : "code=" + result.code + " message=" + result.message + " txid=" + result.txid;
    }
}
