package com.evmeren.rxjh;

import android.widget.FrameLayout;

/**
 * The activity's root view. A change of its size (the soft keyboard showing or hiding) is
 * reported to the activity, which tells the game view the keyboard's height.
 */
public class MainLayout extends FrameLayout {
    MainActivity mContext;

    public MainLayout(MainActivity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mContext.onLayoutChanged();
    }
}
