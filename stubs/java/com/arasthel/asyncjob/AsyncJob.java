/*
 * Stand-in for com.arasthel:asyncjob-library, which no registry serves: only what the app calls.
 * doInBackground runs the job on a thread of its own.
 */
package com.arasthel.asyncjob;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public static void doInBackground(final OnBackgroundJob job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        }).start();
    }
}
