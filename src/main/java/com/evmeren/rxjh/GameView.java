/*
 * Touch input, the input field, activity messages and frame steps all reach the native engine
 * through this view. Touch data is copied on the UI thread and then queued to the GL thread. Every
 * queued call passes through the overridden queueEvent, so a RuntimeException from any engine call
 * ends up in GameRenderer.fail. fail sets mFailed, which onDrawFrame checks before stepping. Both
 * are only touched on the GL thread. Each new GameView replaces the static handler, so the
 * activity's messages reach the most recently built view.
 */
package com.evmeren.rxjh;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: the native engine is initialised when the surface gets its size and steps
 * once a frame. Every engine call runs on the GL thread (queueEvent); one that raises shows the
 * runtime-error dialog (MSG_SHOW_EXCEPTION) instead of ending the thread, and the engine steps no
 * more. sHandlerGameView takes the activity's messages for the game (back key, pause, resume, stop,
 * keyboard, input view, snapshot).
 */
public class GameView extends GLSurfaceView {
    /**
     * Other classes log under this same tag, for example InitresView and MsgHandler.
     */
    public static String TAG = "RXJH";
    /**
     * The handler is replaced by each constructor. It holds the view only weakly, so an old view
     * can still be collected while the field points at its handler.
     */
    public static Handler sHandlerGameView;

    MainActivity mContext;
    GameRenderer mRenderer;
    EditText mInputView;

    public GameView(MainActivity context) {
        super(context);
        mContext = context;
        setId(MainActivity.ID_GAMEVIEW);
        // The login button in InitresView only lets through devices that report GLES 2.0 or
        // higher, which matches this context version.
        setEGLContextClientVersion(2);
        mRenderer = new GameRenderer();
        // setEGLContextClientVersion has to come before setRenderer, because GLSurfaceView rejects
        // it once the render thread exists.
        setRenderer(mRenderer);
        setFocusableInTouchMode(true);
        // The handler is created last, so every message it handles finds the renderer already set.
        sHandlerGameView = new GameViewHandler(this);
    }

    /**
     * The engine is told to exit on the GL thread; then MSG_GAMEVIEW_EXIT with the mode goes to
     * the activity, which removes this view.
     */
    public void onMsgExit(final int mode) {
        Log.i(TAG, "GameView.onMsgExit mode=" + mode);
        // exit runs on the GL thread after any engine calls queued earlier. The activity is told
        // only after exit returns; if exit throws, the message is never sent and the failure
        // dialog appears instead.
        queueEvent(new Runnable() {
            public void run() {
                ModMudEngine.exit();
                Message m = new Message();
                m.what = MainActivity.MSG_GAMEVIEW_EXIT;
                m.arg1 = mode;
                MainActivity.sHandlerMain.sendMessage(m);
            }
        });
    }

    /**
     * Each runnable is wrapped, so an engine call that throws a RuntimeException reports through
     * fail and does not end the GL thread.
     */
    @Override
    public void queueEvent(final Runnable r) {
        super.queueEvent(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    mRenderer.fail(e);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer data is copied now because the runnables run later on the GL thread, after the
        // framework may have recycled the MotionEvent.
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // The action index picks the pointer that went down or up. For example, a second finger
        // going down gives ACTION_POINTER_DOWN with index 1, so ids[1], xs[1] and ys[1] are sent.
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueEvent(new Runnable() {
                    public void run() {
                        ModMudEngine.nativeTouchesBegin(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueEvent(new Runnable() {
                    public void run() {
                        ModMudEngine.nativeTouchesEnd(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            // MOVE and CANCEL pass every pointer, because one event may carry several moving
            // fingers.
            case MotionEvent.ACTION_MOVE:
                queueEvent(new Runnable() {
                    public void run() {
                        ModMudEngine.nativeTouchesMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    public void run() {
                        ModMudEngine.nativeTouchesCancel(ids, xs, ys);
                    }
                });
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of each gesture coming to
        // this view.
        return true;
    }

    /**
     * A one-line text field over the bottom of the game; its text goes to the engine when the
     * user presses done.
     */
    void showInputView() {
        // The field is built and added to the parent once; later calls only refocus it and show
        // the keyboard.
        if (mInputView == null) {
            mInputView = new EditText(mContext);
            mInputView.setId(MainActivity.ID_INPUTVIEW);
            mInputView.setSingleLine(true);
            mInputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The text is read and cleared on the UI thread, and only the string is
                    // captured for the GL thread. This runs for any action id the field reports.
                    final String text = v.getText().toString();
                    v.setText("");
                    queueEvent(new Runnable() {
                        public void run() {
                            ModMudEngine.setInputString(text);
                        }
                    });
                    return true;
                }
            });
            ((ViewGroup) getParent()).addView(mInputView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The field gets focus before showSoftInput, which acts on the focused view.
        mInputView.requestFocus();
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInputView, 0);
    }

    void hideInputView() {
        // When the field was never shown this does nothing. The window token is read before
        // removal, because a detached view has none.
        if (mInputView != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
            ((ViewGroup) mInputView.getParent()).removeView(mInputView);
            // Cleared so the next showInputView builds and attaches a new field.
            mInputView = null;
        }
    }

    /**
     * onSurfaceChanged, onDrawFrame and every queued runnable run on the GL thread, so
     * mInitialized and mFailed need no locking.
     */
    class GameRenderer implements GLSurfaceView.Renderer {
        boolean mInitialized = false;
        boolean mFailed = false;

        /**
         * Init waits for onSurfaceChanged, because the engine needs the surface size.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The flag is set before init is called, so a later size change or surface recreation
            // never initialises again, even after a failed init.
            if (!mInitialized) {
                Log.i(TAG, "GameView: init engine " + width + "x" + height);
                mInitialized = true;
                try {
                    // A channel id that is not a number makes parseInt throw
                    // NumberFormatException, which goes to fail like an engine error.
                    ModMudEngine.init(width, height, InitresView.getResDir(), mContext.mAccessToken, Integer.parseInt(GlobalSettings.mChannelId), 0);
                } catch (RuntimeException e) {
                    fail(e);
                }
            }
        }

        public void onDrawFrame(GL10 gl) {
            // After a failure the frames keep coming, but the engine is never stepped again.
            if (mFailed) {
                return;
            }
            // step runs under sEngineLocker, so any other code locking that object cannot overlap
            // a frame.
            synchronized (ModMudEngine.sEngineLocker) {
                try {
                    ModMudEngine.step();
                } catch (RuntimeException e) {
                    fail(e);
                }
            }
        }

        /** The first failure goes to the activity with its message, or its stack where it has none. */
        void fail(RuntimeException e) {
            // Every failure is logged, but only the first goes to the activity.
            Log.e(TAG, "GameView: engine call failed", e);
            if (!mFailed) {
                mFailed = true;
                // Example: a NullPointerException with no message sends its stack trace text
                // instead.
                String text = e.getMessage() == null || e.getMessage().isEmpty() ? Log.getStackTraceString(e) : e.getMessage();
                MainActivity.sHandlerMain.obtainMessage(MainActivity.MSG_SHOW_EXCEPTION, text).sendToTarget();
            }
        }
    }

    /**
     * The class is static and holds the view through a WeakReference, so a pending message does
     * not keep the view alive.
     */
    static class GameViewHandler extends Handler {
        private WeakReference<GameView> m_wref;

        public GameViewHandler(GameView view) {
            m_wref = new WeakReference<GameView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final GameView view = m_wref.get();
            // Messages that arrive after the view is collected are dropped.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MainActivity.MSG_BACK:
                    // an engine that does not take the back key leaves it to the exit dialog
                    view.queueEvent(new Runnable() {
                        public void run() {
                            if (ModMudEngine.back() == 0) {
                                MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_SDK_BACK);
                            }
                        }
                    });
                    break;
                case MainActivity.MSG_PAUSE:
                    // arg1 and arg2 are only logged here.
                    Log.i(TAG, "GameView pause. paying=" + msg.arg1 + ", newActivity=" + msg.arg2);
                    // The order is pause queued first, then onPause. Resume mirrors it: onResume
                    // first, then the queued resume and music start.
                    view.queueEvent(new Runnable() {
                        public void run() {
                            ModMudEngine.pause();
                        }
                    });
                    view.onPause();
                    break;
                case MainActivity.MSG_RESUME:
                    view.onResume();
                    view.queueEvent(new Runnable() {
                        public void run() {
                            ModMudEngine.resume();
                            ModMudEngine.startMusic();
                        }
                    });
                    break;
                case MainActivity.MSG_STOP:
                    view.queueEvent(new Runnable() {
                        public void run() {
                            ModMudEngine.stopMusic();
                        }
                    });
                    break;
                case MainActivity.MSG_IME_CHANGED:
                    // keeps the input view above the keyboard
                    if (view.mInputView != null) {
                        // arg1 is the keyboard height; a value of 0 puts the field back at the
                        // bottom.
                        view.mInputView.setTranslationY(-msg.arg1);
                    }
                    break;
                case MainActivity.MSG_SHOW_INPUTVIEW:
                    view.showInputView();
                    break;
                case MainActivity.MSG_HIDE_INPUTVIEW:
                    view.hideInputView();
                    break;
                case MainActivity.MSG_SNAPSHOT:
                    // The path is fixed, so each snapshot replaces the previous file.
                    final String path = InitresView.getResDir() + "/snapshot.png";
                    view.queueEvent(new Runnable() {
                        public void run() {
                            ModMudEngine.snapshotScreen(path);
                        }
                    });
                    break;
            }
        }
    }
}
