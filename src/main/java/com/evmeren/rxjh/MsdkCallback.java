/*
 * Declares an empty public class with no fields or methods.
 */
package com.evmeren.rxjh;

public class MsdkCallback {
}
