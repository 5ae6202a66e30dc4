/*
 * Hands a quick action to a JavaScript task: enqueue packs the action and source into WorkManager
 * input data, and when the work runs, getTaskConfig reads them back under the same keys as the
 * task payload.
 */
package info.md7.eucrasia.quick

import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.reactnativeandroidwidget.oss.HeadlessJsTaskWorker

/**
 * Runs the RationQuick JS task through WorkManager (expedited on API 31+),
 * passing the action and its source as the task payload.
 */
class QuickWorker(context: Context, params: WorkerParameters) :
  HeadlessJsTaskWorker(context, params) {

  override fun getTaskConfig(data: Data): HeadlessJsTaskConfig {
    val payload = Arguments.createMap().apply {
      // A missing action falls back to "water" and a missing source to an empty string.
      putString("action", data.getString(KEY_ACTION) ?: "water")
      putString("source", data.getString(KEY_SOURCE) ?: "")
    }
    // Times out after 20_000 ms (20 s); true lets it run while the app is in the foreground.
    return HeadlessJsTaskConfig(TASK, payload, 20_000L, true)
  }

  companion object {
    const val TASK = "RationQuick"
    private const val KEY_ACTION = "action"
    private const val KEY_SOURCE = "source"

    fun enqueue(context: Context, action: String, source: String) {
      val data = Data.Builder()
        .putString(KEY_ACTION, action)
        .putString(KEY_SOURCE, source)
        .build()
      val request = OneTimeWorkRequest.Builder(QuickWorker::class.java)
        .setInputData(data)
        .apply {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // If the expedited quota is used up, the request runs as ordinary work instead of
            // failing.
            setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
          }
        }
        .build()
      WorkManager.getInstance(context).enqueue(request)
    }
  }
}
