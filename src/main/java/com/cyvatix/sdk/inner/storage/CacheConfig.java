/*
 * Holds the single global path that AccountStore reads and writes; it stays null until assigned.
 */
package com.cyvatix.sdk.inner.storage;

/**
 * Where the saved account list lives. Set by PlatformManager.init under the app's files dir.
 */
public class CacheConfig {
    public static String cacheFilePath;
}
