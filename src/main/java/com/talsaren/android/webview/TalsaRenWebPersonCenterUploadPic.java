/*
 * Once external storage is mounted, opens the gallery picker with startActivityForResult and
 * REQUEST_CODE 1001; otherwise it shows a localized no-storage toast. context must be an Activity,
 * since it is cast for the call. The picked image returns in that Activity's onActivityResult
 * under REQUEST_CODE.
 */
package com.talsaren.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.utils.TalsaRenMyToast;

/**
 * 个人中心上传图片：检查存储后打开相册选图
 */
public class TalsaRenWebPersonCenterUploadPic {

    public static int REQUEST_CODE = 1001;

    public static void talsaRenCheckSDcard(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
