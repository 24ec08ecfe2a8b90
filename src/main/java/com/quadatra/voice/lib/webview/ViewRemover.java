/*
 * Removes a view from its WindowManager only while the view still has a parent, so a second
 * removal does nothing.
 */
package com.quadatra.voice.lib.webview;

import android.view.View;
import android.view.WindowManager;

public class ViewRemover {

    private WindowManager windowManager;

    public ViewRemover(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void removeView(View view) {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }

    }
}
