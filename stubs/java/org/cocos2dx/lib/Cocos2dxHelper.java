package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x Java helper (engine host code): init keeps the activity, which is
 * also the listener the engine's dialogs and GL-thread tasks go to.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;
    private static Cocos2dxHelperListener sCocos2dxHelperListener;

    public static void init(final Activity activity) {
        sActivity = activity;
        sCocos2dxHelperListener = (Cocos2dxHelperListener) activity;
    }

    public interface Cocos2dxHelperListener {
        void showDialog(final String pTitle, final String pMessage);

        void showEditTextDialog(final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength);

        void closeEditTextDialog();

        void runOnGLThread(final Runnable pRunnable);
    }
}
