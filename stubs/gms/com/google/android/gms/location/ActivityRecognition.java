// Stand-in for Google Play services' activity recognition (a program on the device, not to be had
// here): hands out the client.
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {
  public static ActivityRecognitionClient getClient(Context context) {
    return new ActivityRecognitionClient(context.getApplicationContext());
  }
}
