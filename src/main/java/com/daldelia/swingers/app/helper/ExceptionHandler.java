/*
 * Turns an uncaught exception into its full stack trace text and starts ErrorScreenActivity with
 * it. It then kills its own process.
 */
package com.daldelia.swingers.app.helper;

import android.app.Activity;
import android.content.Intent;

import com.daldelia.swingers.app.activities.ErrorScreenActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Replaces the default crash: opens ErrorScreenActivity with the crash text in its "error" extra,
 * then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity context;

    public ExceptionHandler(Activity context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(context, ErrorScreenActivity.class);
        intent.putExtra("error", stackTrace.toString());
        // NEW_TASK is needed because the start may come from any thread's crash, and CLEAR_TASK
        // removes the activities left in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Killing the process keeps the crashed state from running on after the error screen is
        // launched.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
