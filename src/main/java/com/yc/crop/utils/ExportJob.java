/*
 * Runs one piece of work on a shared single background thread and hands its result, or a readable
 * error message, back on the main thread, optionally behind a non-cancelable progress dialog. A
 * per-Activity flag in a weak map makes any further request for the same Activity a no-op until
 * the pending one finishes; the flag is set before the work is submitted and cleared in the
 * main-thread callback. A lifecycle observer dismisses the dialog if the Activity is destroyed
 * first. Neither callback runs once the Activity is finishing or destroyed.
 */
package com.yc.crop.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.yc.basis.utils.Toaster;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExportJob {

    /** Single background thread, so exports run one after another. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * The completion callback is posted here, so the busy flag, the observer and the dialog are
     * released on the UI thread once the work has ended.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Per-Activity busy flags; weak keys so finished Activities are not retained. */
    private static final WeakHashMap<Activity, Boolean> BUSY = new WeakHashMap<>();

    private ExportJob() {
    }

    /**
     * Work run off the UI thread. Its result goes to {@code done} on the UI thread, or
     * {@code failed} gets a human-readable message (SecurityException gets a re-authorize hint,
     * exceptions whose message is not a short Chinese text get the storage-space hint,
     * OutOfMemoryError gets an "image too large / memory insufficient" hint).
     */
    public interface Work<T> { T run() throws Exception; }
    public interface Done<T> { void accept(T result); }
    public interface Failed { void accept(String message); }

    /**
     * An Activity with no entry counts as not busy; an entry exists only from the put in execute
     * until its posted callback removes it.
     */
    public static boolean isBusy(Activity activity) {
        return Boolean.TRUE.equals(BUSY.get(activity));
    }

    public static <T> void run(Activity activity, String message,
                               Work<T> work, Done<T> done) {
        // With no failure handler given, failure messages are shown with Toaster.toast.
        run(activity, message, work, done, Toaster::toast);
    }

    public static <T> void run(Activity activity, String message,
                               Work<T> work, Done<T> done, Failed failed) {
        execute(activity, message, work, done, failed, true);
    }

    /** Computes off the UI thread without a modal dialog. */
    public static <T> void preview(Activity activity, Work<T> work,
                                   Done<T> done, Failed failed) {
        // The message is empty because no dialog is created when showDialog is false.
        execute(activity, "", work, done, failed, false);
    }

    private static <T> void execute(Activity activity, String message,
                                    Work<T> work, Done<T> done, Failed failed,
                                    boolean showDialog) {
        // A dropped request calls neither done nor failed, so callers get no sign that it was
        // ignored.
        if (activity.isFinishing() || activity.isDestroyed() || isBusy(activity)) return;
        // When MemberAccess.restricted is true, MemberAccess.require must also return true, or the
        // request is dropped the same way.
        if (MemberAccess.restricted(activity)
                && !MemberAccess.require(activity, "会员创作功能")) return;
        // The flag is set before the dialog and the submission, so a repeated tap in the meantime
        // hits isBusy and returns.
        BUSY.put(activity, true);

        ProgressDialog dialog = showDialog ? new ProgressDialog(activity) : null;
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Dismiss the dialog if the Activity is destroyed before the work finishes.
        LifecycleEventObserver observer = (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && dialog != null) {
                // Dismissing can throw if the window is already gone; that is ignored because the
                // Activity is ending anyway.
                try { if (dialog.isShowing()) dialog.dismiss(); } catch (RuntimeException ignored) {}
            }
        };
        // An Activity that is not a LifecycleOwner gets no destroy hook, so its dialog is
        // dismissed only in the final callback.
        if (activity instanceof LifecycleOwner)
            ((LifecycleOwner) activity).getLifecycle().addObserver(observer);

        WORKER.execute(() -> {
            T result = null;
            // The error starts as the out-of-memory message, so an OutOfMemoryError, caught
            // without touching error, reports that text.
            String error = "图片过大，内存不足，请选择较小的导出尺寸";
            try {
                // Any exception from MemberAccess.checkWorker goes through the same catch as a
                // failure of the work.
                if (MemberAccess.restricted(activity)) MemberAccess.checkWorker();
                result = work.run();
                error = null; // success: result legitimately may be null
            }
            catch (OutOfMemoryError ignored) {}
            catch (Exception exception) {
                error = exception.getMessage();
                // A short Chinese message with no slash passes through unchanged. A null message,
                // or one such as "open failed: /x/y.jpg", becomes the storage-space hint.
                if (exception instanceof SecurityException) {
                    error = "照片权限已失效，请重新授权后再试";
                } else if (!(error != null && error.length() < 100
                        && !error.contains("/") && error.matches(".*[\\u4e00-\\u9fff].*"))) {
                    error = "处理失败，请检查图片权限和存储空间后重试";
                }
            }
            final T output = result;
            final String errorMessage = error;
            MAIN.post(() -> {
                // Cleanup runs before the finishing check, so a destroyed Activity still loses its
                // flag and observer.
                BUSY.remove(activity);
                if (activity instanceof LifecycleOwner)
                    ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
                try { if (dialog != null && dialog.isShowing()) dialog.dismiss(); }
                catch (RuntimeException ignored) {}
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // A null errorMessage means success, so done receives output even when the work
                // returned null.
                if (errorMessage != null) failed.accept(errorMessage);
                else done.accept(output);
            });
        });
    }
}
