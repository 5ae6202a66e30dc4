// Stand-in for Google Play services' activity recognition (a program on the device, not to be had
// here). Registrations are kept while the process runs and need the package com.google.android.gms
// installed; deliverSleepSegments plays the service's part and sends segments to every registered
// PendingIntent, the way Play services delivers them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityRecognitionClient {
  private static final Set<PendingIntent> registered = new LinkedHashSet<>();
  private final Context context;

  ActivityRecognitionClient(Context context) {
    this.context = context;
  }

  public Task<Void> requestSleepSegmentUpdates(PendingIntent callback, SleepSegmentRequest request) {
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        != ConnectionResult.SUCCESS) {
      return Task.forException(new IllegalStateException("Google Play services missing"));
    }
    synchronized (registered) {
      registered.add(callback);
    }
    return Task.forResult(null);
  }

  public Task<Void> removeSleepSegmentUpdates(PendingIntent callback) {
    synchronized (registered) {
      registered.remove(callback);
    }
    return Task.forResult(null);
  }

  /** Sends the segments to each registration; returns how many registrations got them. */
  public static int deliverSleepSegments(Context context, List<SleepSegmentEvent> events) {
    List<PendingIntent> targets;
    synchronized (registered) {
      targets = new ArrayList<>(registered);
    }
    int sent = 0;
    for (PendingIntent target : targets) {
      try {
        target.send(context, 0, SleepSegmentEvent.toIntent(events));
        sent++;
      } catch (PendingIntent.CanceledException e) {
        synchronized (registered) {
          registered.remove(target);
        }
      }
    }
    return sent;
  }
}
