/*
 * An accessibility service that only logs the package name of each window state change; other
 * event types and interruptions are ignored.
 */
package com.pelmera.etsvoca2018;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class LocalPushAccessibilityService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            Log.i("WindowChangeDetectingService", "Window Package: " + event.getPackageName());
        }
    }

    @Override
    public void onInterrupt() {

    }
}
