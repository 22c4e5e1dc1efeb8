package com.tiktok.appevents.base;

/**
 * Stand-in (see TikTokBusinessSdk): the standard event names GameSDK uses.
 */
public enum EventName {
    LOGIN,
    ACHIEVE_LEVEL,
    CREATE_ROLE
}
