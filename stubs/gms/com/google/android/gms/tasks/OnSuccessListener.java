// Stand-in for Google Play services' Task API (a program on the device, not to be had here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
