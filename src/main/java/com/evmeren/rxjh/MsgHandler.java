/*
 * Messages run on the looper this handler was built with. The weak reference drops them once the
 * activity is collected. mDialog is only the dialog shown last: a close message dismisses that one
 * and clears the field.
 */
package com.evmeren.rxjh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.altaren.yulgang.R;

import java.lang.ref.WeakReference;

/**
 * Shows and closes the engine's text input dialog: what 2 opens it from an EditBoxMessage, what 3
 * closes it. The text entered goes to the engine on the GL thread.
 */
public class MsgHandler extends Handler {
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_CLOSE_EDITBOX_DIALOG = 3;

    private WeakReference<MainActivity> m_wref;
    /**
     * The dialog shown last; a close message clears it.
     */
    private AlertDialog mDialog;

    public MsgHandler(MainActivity activity) {
        m_wref = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = m_wref.get();
        if (activity == null) {
            return;
        }
        if (msg.what == HANDLER_SHOW_EDITBOX_DIALOG) {
            showEditBoxDialog(activity, (EditBoxMessage) msg.obj);
        } else if (msg.what == HANDLER_CLOSE_EDITBOX_DIALOG && mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showEditBoxDialog(final MainActivity activity, EditBoxMessage editBox) {
        Log.i(GameView.TAG, "MsgHandler.showEditBoxDialog: " + editBox.title);
        final EditText input = new EditText(activity);
        input.setText(editBox.content);
        // input modes 2 (number) and 3 (phone number); input flag 0 hides the text
        int type = editBox.inputMode == 2 ? InputType.TYPE_CLASS_NUMBER
                : editBox.inputMode == 3 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT;
        if (editBox.inputFlag == 0 && type == InputType.TYPE_CLASS_TEXT) {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        input.setInputType(type);
        // A maxLength of 0 or less sets no length limit.
        if (editBox.maxLength > 0) {
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBox.maxLength) });
        }
        mDialog = new AlertDialog.Builder(activity).setTitle(editBox.title).setView(input)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String text = input.getText().toString();
                        // The text is sent on the GL thread, the same as every other engine call.
                        activity.runOnGLThread(new Runnable() {
                            public void run() {
                                ModMudEngine.setInputString(text);
                            }
                        });
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create();
        mDialog.show();
    }

    /**
     * Carried in msg.obj of HANDLER_SHOW_EDITBOX_DIALOG.
     */
    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
