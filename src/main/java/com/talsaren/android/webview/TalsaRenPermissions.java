/*
 * Shows a full-screen, non-cancellable dialog built from the "com_talsaren_permissions" layout,
 * and reports 0 to the caller's listener when its image is tapped. The dialog is cached in the
 * static rootView and reused only while its base context is the same activity. The dialog is shown
 * before it is sized and before the tap handler is attached. It is not shown at all while the
 * activity is finishing, though the content and size are still set. The resize method works on the
 * same cached dialog, so it needs the first method to have run.
 */
package com.talsaren.android.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

public class TalsaRenPermissions
{
  private static final String TAG = "TalsaRenPermissions";
  /**
   * Holds the dialog across calls and after dismissal, so a repeat call from one activity reuses
   * the same Dialog object.
   */
  public static Dialog rootView;

  /**
   * The context is cast to Activity, so passing any other kind of context throws
   * ClassCastException.
   */
  public static void talsaRenPermissions(final Context context, final TalsaRen.IPermissions permissionsListener)
  {
    Log.i("2222", TalsaRen.LANG + "11111");
    Activity currentActivity = (Activity)context;
    for (Activity parent = currentActivity.getParent(); parent != null; parent = parent.getParent());
    // A themed dialog keeps the given activity as the base of its wrapping context. That is how
    // the cached dialog is matched to the caller; a different activity gets a new dialog.
    if (rootView == null || ((ContextWrapper)rootView.getContext()).getBaseContext() != context) {
      rootView = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
    }
    rootView.setCancelable(false);
    // Content is replaced on every call, so the image found below always belongs to the current
    // view tree.
    rootView.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_permissions"));
    // Showing a dialog for an activity that is already finishing would attach a window to a dying
    // activity, so it is skipped in that case.
    if (!currentActivity.isFinishing()) {
      rootView.show();
    }
    Display display = currentActivity.getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams params = rootView.getWindow().getAttributes();
    // Sets the window attributes after show, so a visible dialog is resized in place to the full
    // display, e.g. 1080 by 1920.
    params.width = display.getWidth();
    params.height = display.getHeight();
    rootView.getWindow().setAttributes(params);
    ImageView imageview = rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "imageview"));
    imageview.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The tap closes whatever dialog the static field holds at that moment, then tells the
        // listener 0.
        TalsaRenPermissions.rootView.dismiss();
        permissionsListener.onComplete(0);
      }
    });
  }

  /**
   * Centres the cached dialog at 80% of the display in both dimensions, fully opaque. This happens
   * only when the orientation is landscape or portrait; any other orientation leaves the window
   * unchanged.
   */
  protected static void lemonSetNoticeViewWidthHeight(Context context) {
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.type = -1;
    params.gravity = Gravity.CENTER;
    params.x = 0;
    params.y = 0;
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      TalsaRenLogUtil.i("TalsaRenPermissions", "当前是横屏");
      Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
      Window dialogWindow = rootView.getWindow();
      dialogWindow.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams p = dialogWindow.getAttributes();
      // Truncating cast: a 1920 by 1080 landscape display yields 1536 by 864, and 1366 * 0.8 =
      // 1092.8 becomes 1092.
      p.height = ((int)(display.getHeight() * 0.8D));
      p.width = ((int)(display.getWidth() * 0.8D));
      p.alpha = 1.0F;
      dialogWindow.setAttributes(p);
    }
    else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      TalsaRenLogUtil.i("TalsaRenPermissions", "当前是竖屏");
      Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
      Window dialogWindow = rootView.getWindow();
      dialogWindow.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams p = dialogWindow.getAttributes();
      p.height = ((int)(display.getHeight() * 0.8D));
      p.width = ((int)(display.getWidth() * 0.8D));
      p.alpha = 1.0F;
      dialogWindow.setAttributes(p);
    }
  }
}
