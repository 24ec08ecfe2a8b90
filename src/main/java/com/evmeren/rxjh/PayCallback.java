package com.evmeren.rxjh;

/**
 * Callback of a platform payment (MsdkProxy.mPayCallback).
 */
public interface PayCallback {
}
