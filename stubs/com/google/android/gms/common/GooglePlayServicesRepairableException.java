// Stand-in for Google Play services' "repairable" error (the library is not served to this build).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
