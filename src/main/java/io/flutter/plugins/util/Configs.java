/*
 * Process-wide static value; readers get the initial empty text until it is assigned.
 */
package io.flutter.plugins.util;

public class Configs {
    // The advertising id, filled once by DeviceInfoPlugin
    public static String ADVERTISING_ID = "";
}
