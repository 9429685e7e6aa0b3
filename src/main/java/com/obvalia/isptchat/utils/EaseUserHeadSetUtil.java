/*
 * Declares a public class that has no fields or methods.
 */
package com.obvalia.isptchat.utils;

public class EaseUserHeadSetUtil {
}
