/*
 * Process-wide static state that the native screens read when they build request URLs.
 */
package com.chuanchuanyun.android.jsq_project;

public class Config {
    /** The app server's base URL, handed over by Dart as baseUrl; it ends with "/". */
    public static String HOST;
}
