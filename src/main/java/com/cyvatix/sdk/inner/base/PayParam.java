package com.cyvatix.sdk.inner.base;

/**
 * 支付参数
 */
public class PayParam {
}
