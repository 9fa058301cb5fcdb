package com.cyvatix.sdk.inner.net;

/**
 * 服务基类
 */
public class BaseService {
}
