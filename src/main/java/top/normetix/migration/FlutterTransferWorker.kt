/*
 * Runs one background transfer or sync pass for a user as WorkManager work, behind a lock in
 * PushHelper that is shared with other owners. doWork checks the input, takes the lock under the
 * tag "worker" and this work's id, and for non-sync modes first tries to run as a foreground
 * service. It then starts the transfer on the main thread and waits up to nine minutes on a
 * deferred that it hands to TransferBridge.startTransfer. The result becomes retry or success.
 * finishTransfer and then the lock release always run in finally blocks, in that order.
 * createForegroundInfo builds either a quiet connection notification for sync or a progress
 * notification for media transfers.
 */
package top.normetix.migration

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import top.normetix.app.R
import top.normetix.client.MainActivity
import unnamed.ChatNotifier
import androidx.core.app.NotificationCompat
import unnamed.PushHelper

class FlutterTransferWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    /**
     * The same string is passed to both acquire and release, so the lock is freed under the key
     * that took it.
     */
    val workerId = id.toString()

    override suspend fun doWork(): Result {
        val input = inputData.keyValueMap
        // A missing key or a value that is not a Long becomes 0, which fails below.
        val user = input["user"] as? Long ?: 0L
        if (user <= 0L) {
            return Result.failure()
        }
        // While the in-app UI is active, a sync does nothing and reports success, so it is not
        // rescheduled.
        if (inputData.getString("mode") == "sync" && ChatNotifier.inAppActive) {
            return Result.success()
        }
        if (!PushHelper.INSTANCE.acquire("worker", workerId)) {
            // Another worker holds the lock; a sync only gives up when the UI owns it
            // and is either active or has been waited for long enough.
            val shouldRetry = inputData.getString("mode") != "sync" || (
                PushHelper.activeTag != "ui" || (!ChatNotifier.inAppActive && runAttemptCount < 4)
            )
            // For example, a sync whose lock is held by "ui" with the app inactive retries while
            // runAttemptCount is 0 to 3. At attempt 4 it returns success and stops.
            return if (shouldRetry) {
                Result.retry()
            } else {
                Result.success()
            }
        }
        try {
            // A missing mode defaults to "transfers", and every mode other than "sync" takes the
            // foreground path.
            val mode = inputData.getString("mode") ?: "transfers"
            if (mode != "sync") {
                try {
                    // Any failure except cancellation is swallowed, so the transfer still runs
                    // without a foreground notification. Cancellation is rethrown so the worker
                    // stops.
                    setForeground(createForegroundInfo())
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                }
            }
            val tasksCompleter = CompletableDeferred<Boolean>()
            // NonCancellable lets startTransfer finish even if the worker is cancelled meanwhile,
            // so every started transfer reaches the finishTransfer below.
            val transfer = withContext(NonCancellable + Dispatchers.Main) {
                TransferBridge.startTransfer(applicationContext, user, tasksCompleter, mode, workerId)
            }
            val resultStatus = try {
                // 9 × 60 × 1000 = 540000 ms, or nine minutes. This stays under the ten-minute
                // window WorkManager gives one worker run.
                val result = withTimeoutOrNull(9 * 60 * 1000L) {
                    tasksCompleter.await()
                }
                // A timeout counts as needing another attempt.
                if (result ?: true) {
                    // The completer yielding true, or the wait timing out, both lead here. Only
                    // false gives success.
                    Result.retry()
                } else {
                    Result.success()
                }
            } finally {
                // NonCancellable keeps this cleanup from being skipped when the worker is
                // cancelled during the wait.
                withContext(NonCancellable + Dispatchers.Main) {
                    TransferBridge.finishTransfer(transfer)
                }
            }
            return resultStatus
        } finally {
            // The lock is released only after finishTransfer has returned, so no other owner can
            // take it while the transfer is still being torn down.
            PushHelper.INSTANCE.release("worker", workerId)
        }
    }

    /**
     * Returns the same notification that doWork passes to setForeground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = createForegroundInfo()

    fun createForegroundInfo(): ForegroundInfo {
        if (inputData.getString("mode") == "sync") {
            val context = applicationContext
            val mgr = context.getSystemService(NotificationManager::class.java)!!
            val channelName =
                ChatNotifier.localizedContext(context).getString(R.string.fg_service_channel_name)
            // The minimum importance and hidden badge keep the sync notification out of the way.
            val channel = NotificationChannel(
                "normetix_connection_quiet",
                channelName,
                NotificationManager.IMPORTANCE_MIN,
            )
            channel.setShowBadge(false)
            mgr.createNotificationChannel(channel)
            val launch = Intent(context, MainActivity::class.java)
            val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
            // across calls.
            val pending = PendingIntent.getActivity(context, 1, launch, piFlags)
            val b = NotificationCompat.Builder(context, "normetix_connection_quiet")
            b.setSmallIcon(R.drawable.ic_stat_normetix)
            b.setContentTitle(
                ChatNotifier.localizedContext(context).getString(R.string.fg_service_notification_title),
            )
            b.setContentText(
                ChatNotifier.localizedContext(context).getString(R.string.fg_service_notification_text),
            )
            b.setContentIntent(pending)
            b.setSilent(true)
            b.setShowWhen(false)
            b.setPriority(Notification.PRIORITY_MIN)
            b.setCategory(Notification.CATEGORY_SERVICE)
            // Hashing the work id gives each work request its own notification id, in both
            // branches.
            return ForegroundInfo(
                id.hashCode(),
                b.build(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                } else {
                    0
                },
            )
        }
        // A missing or non-Boolean value counts as uploading, which picks the upload icon and
        // title.
        val downloading = inputData.keyValueMap["downloading"] as? Boolean ?: false
        val context = applicationContext
        val nm = context.getSystemService(NotificationManager::class.java)!!
        val ch = NotificationChannel(
            "media-transfers",
            ChatNotifier.localizedContext(context).getString(R.string.media_transfers),
            NotificationManager.IMPORTANCE_LOW,
        )
        nm.createNotificationChannel(ch)
        val b = NotificationCompat.Builder(context, "media-transfers")
        b.setSmallIcon(
            if (downloading) {
                android.R.drawable.stat_sys_download
            } else {
                android.R.drawable.stat_sys_upload
            })
        b.setContentTitle(
            ChatNotifier.localizedContext(context).getString(
                if (downloading) {
                    R.string.media_downloading
                } else {
                    R.string.media_uploading
                },
            ),
        )
        b.setProgress(100, 0, true)
        // No real percentage is known here, so the bar is indeterminate. Max and progress are set
        // only as placeholders.
        // The notification is ongoing and alerts only the first time it is posted.
        b.setOngoing(true)
        b.setOnlyAlertOnce(true)
        b.setVisibility(Notification.VISIBILITY_PRIVATE)
        return ForegroundInfo(
            id.hashCode(),
            b.build(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            } else {
                0
            },
        )
    }
}
