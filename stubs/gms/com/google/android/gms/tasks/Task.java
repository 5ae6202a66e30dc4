// Stand-in for Google Play services' Task API (a program on the device, not to be had here): a task
// that is complete when made, and calls each listener added to it once with its outcome.
package com.google.android.gms.tasks;

public class Task<TResult> {
  private final TResult result;
  private final Exception error;

  Task(TResult result, Exception error) {
    this.result = result;
    this.error = error;
  }

  public static <T> Task<T> forResult(T result) {
    return new Task<>(result, null);
  }

  public static <T> Task<T> forException(Exception error) {
    return new Task<>(null, error);
  }

  public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    if (error == null) listener.onSuccess(result);
    return this;
  }

  public Task<TResult> addOnFailureListener(OnFailureListener listener) {
    if (error != null) listener.onFailure(error);
    return this;
  }
}
