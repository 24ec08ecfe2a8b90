package com.joypie.operators;

import android.app.Activity;

/**
 * Stand-in for the operator user centre's interface. The centre is an outside service that hands
 * its implementation in (MainActivity's SDKMSG_REG_USERCENTER); none is registered here.
 */
public interface IUserCenter {
    void create(Activity activity);

    void show();

    void hide();

    void destroy();

    void showPausePage(Activity activity);

    boolean showExitPage(Activity activity);

    void pushGameRoleInfo(GameRole role);
}
