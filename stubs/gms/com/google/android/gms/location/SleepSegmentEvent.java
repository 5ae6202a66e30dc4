// Stand-in for Google Play services' activity recognition (a program on the device, not to be had
// here): one sleep segment, carried in the intent that the service fills in.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public class SleepSegmentEvent {
  private static final String EXTRA_START = "com.google.android.gms.location.SLEEP_SEGMENT_START";
  private static final String EXTRA_END = "com.google.android.gms.location.SLEEP_SEGMENT_END";
  private static final String EXTRA_STATUS = "com.google.android.gms.location.SLEEP_SEGMENT_STATUS";

  private final long startTimeMillis;
  private final long endTimeMillis;
  private final int status;

  public SleepSegmentEvent(long startTimeMillis, long endTimeMillis, int status) {
    this.startTimeMillis = startTimeMillis;
    this.endTimeMillis = endTimeMillis;
    this.status = status;
  }

  public long getStartTimeMillis() {
    return startTimeMillis;
  }

  public long getEndTimeMillis() {
    return endTimeMillis;
  }

  /**
   * Unlike Play services' class, this stub has no status constants such as STATUS_SUCCESSFUL, and
   * no getSegmentDurationMillis or getMissingDataDurationMinutes; status is a bare int.
   */
  public int getStatus() {
    return status;
  }

  public static boolean hasEvents(Intent intent) {
    return intent != null && intent.hasExtra(EXTRA_START);
  }

  public static List<SleepSegmentEvent> extractEvents(Intent intent) {
    List<SleepSegmentEvent> out = new ArrayList<>();
    if (!hasEvents(intent)) return out;
    long[] s = intent.getLongArrayExtra(EXTRA_START);
    long[] e = intent.getLongArrayExtra(EXTRA_END);
    int[] st = intent.getIntArrayExtra(EXTRA_STATUS);
    for (int i = 0; i < s.length; i++) out.add(new SleepSegmentEvent(s[i], e[i], st[i]));
    return out;
  }

  static Intent toIntent(List<SleepSegmentEvent> events) {
    long[] s = new long[events.size()];
    long[] e = new long[events.size()];
    int[] st = new int[events.size()];
    for (int i = 0; i < s.length; i++) {
      SleepSegmentEvent ev = events.get(i);
      s[i] = ev.startTimeMillis;
      e[i] = ev.endTimeMillis;
      st[i] = ev.status;
    }
    return new Intent().putExtra(EXTRA_START, s).putExtra(EXTRA_END, e).putExtra(EXTRA_STATUS, st);
  }
}
