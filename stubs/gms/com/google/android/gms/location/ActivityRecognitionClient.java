// Stand-in for Google Play services' activity recognition (a program on the device, not to be had
// here). Registrations are kept per app while it runs and need the package com.google.android.gms
// installed; deliverSleepSegments plays the service's part and sends segments to each PendingIntent
// the app registered, the way Play services delivers them.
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
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityRecognitionClient {
  private static final Map<Context, Set<PendingIntent>> registrations = new WeakHashMap<>();
  private final Context context;
  private final Set<PendingIntent> registered;

  ActivityRecognitionClient(Context context) {
    this.context = context;
    this.registered = registered(context);
  }

  private static Set<PendingIntent> registered(Context app) {
    synchronized (registrations) {
      return registrations.computeIfAbsent(app, a -> new LinkedHashSet<>());
    }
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

  /** Sends the segments to each of the app's registrations; returns how many got them. */
  public static int deliverSleepSegments(Context context, List<SleepSegmentEvent> events) {
    Set<PendingIntent> registered = registered(context.getApplicationContext());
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
