/*
 * Each session stores the constant's name, which is parsed back with valueOf.
 */
package com.IxmeRex.sdk_android.models.enums;

public enum LoginType {
    GUEST,
    NEXT_ID,
    GOOGLE,
    FACEBOOK
}
