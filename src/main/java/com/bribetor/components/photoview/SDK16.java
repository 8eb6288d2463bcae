/*
 * Queues the runnable on the given view to run on its next animation frame.
 */
package com.bribetor.components.photoview;

import android.view.View;

public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
