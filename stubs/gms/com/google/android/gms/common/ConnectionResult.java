// Stand-in for Google Play services (a program on the device, not to be had here): the result codes
// that SleepSegModule compares against.
package com.google.android.gms.common;

public class ConnectionResult {
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;
}
