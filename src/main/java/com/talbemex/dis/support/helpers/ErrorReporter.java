package com.talbemex.dis.support.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dis.interfaces.DISErrorListener;

/**
 * Delivers the detector view's errors on the UI thread: to the error listener when one is set,
 * otherwise as a message dialog (or a log line when the context cannot show one). Errors come
 * from camera, reader and resolver threads.
 */
public class ErrorReporter {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DISErrorListener listener;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void setListener(DISErrorListener listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    public void report(DMSDetectorView.DISError error, int titleRes, int textRes) {
        report(error, titleRes, context.getString(textRes));
    }

    /**
     * The title is shown only when there is no listener.
     */
    public void report(final DMSDetectorView.DISError error, final int titleRes, final String text) {
        final DISErrorListener current = listener;
        if (current == null) {
            showMessage(context.getString(titleRes), text);
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                current.onError(error, text);
            }
        });
    }

    public void showMessage(final String title, final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(text)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    Log.e("DMSDetectorView", title + ": " + text);
                }
            }
        });
    }

    /**
     * On the UI thread the task runs at once, so errors raised there arrive in order with the
     * call that caused them.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
