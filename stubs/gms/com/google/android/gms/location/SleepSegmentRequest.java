// Stand-in for Google Play services' activity recognition (a program on the device, not to be had
// here): which segment updates a registration asks for; this stand-in delivers segments alone.
package com.google.android.gms.location;

public class SleepSegmentRequest {
  public static final int SEGMENT_EVENTS_ONLY = 1;

  public SleepSegmentRequest(int requestedDataType) {}
}
