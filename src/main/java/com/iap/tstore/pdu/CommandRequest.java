package com.iap.tstore.pdu;

/**
 * T-store 命令请求
 */
public class CommandRequest {
}
