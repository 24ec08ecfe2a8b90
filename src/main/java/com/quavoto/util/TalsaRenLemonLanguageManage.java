/*
 * Maps UI text requests to fixed string resource names, looked up at call time through
 * TalsaRenRhelper.getStringResIDByName. Each method reads the shared static TalsaRen.LANG on every
 * call and caches nothing, so a language change applies to the next call. String getters resolve
 * the id with Context.getString. Button methods pass the raw id to setText. The version-update
 * getters supply the title, message fragments and button label of the dialog built by
 * TalsaRenLemonVersionManage.showAlert.
 */
package com.quavoto.util;

import android.content.Context;
import android.widget.Button;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Every lookup here depends on TalsaRen.LANG, which must be non-null because each method calls
 * equals on it. Only the exact value "ko-kr" selects text. String getters then return a ko_kr_
 * resource and otherwise return "". Button setters leave the button's current text alone for any
 * other language.
 */
public class TalsaRenLemonLanguageManage {
    /**
     * Log tag passed to TalsaRenLogUtil; in this class only the first download-resource getter
     * logs with it.
     */
    private static String TAG = "TalsaRenLemonLanguageManage";

    /**
     * Passes a resource id, not a String, so Button.setText(int) resolves the text through the
     * button's own resources; context is used only to find the id by name.
     */
    public static void TalsaRenLanguageManageSubmit(Context context , Button submit) {
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            submit.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_login_submit"));
        }

    }
    /**
     * Logs before the lookup, which no other getter here does, so this is the only call that shows
     * up in logs when the language matches.
     */
    public static  String TalsaRenLanguageManageDownRescourse1(Context context) {
        // Stays as the result for every other language, so callers that concatenate it add nothing
        // rather than the text "null".
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            TalsaRenLogUtil.i(TAG,"开始取数据");
            // The name is turned into an id first, then getString resolves it; if the id names no
            // string resource, getString throws Resources.NotFoundException instead of falling
            // back to the empty default.
            tempstr  = context.getString (TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResourse1"));
        }
        return tempstr;
    }
    /**
     * Same lookup as the first download getter, without logging; the resource name differs only in
     * its trailing digit.
     */
    public static  String TalsaRenLanguageManageDownRescourse2(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResourse2"));
        }
        return tempstr;
    }
    /**
     * Resolves ko_kr_network_is_error; callers get an empty String for other languages and must
     * handle that case themselves.
     */
    public static  String TalsaRenLanguageManageNetWrokIsError(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_network_is_error"));
        }
        return tempstr;
    }
    /**
     * Same two-step lookup, keyed to ko_kr_forget_password_input_email_is_not_exist.
     */
    public static  String TalsaRenLanguageManageFindPwdEmailIsNotExist(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_forget_password_input_email_is_not_exist"));
        }
        return tempstr;
    }
    /**
     * Returns text for ko_kr_com_talsaren_name_other_account, resolved through the same two-step
     * lookup.
     */
    public static  String TalsaRenLanguageManageOtherAccountLogin(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_name_other_account"));
        }
        return tempstr;
    }
    /**
     * The close-page title, OK and cancel getters are independent, so each label can be fetched
     * separately.
     */
    public static  String TalsaRenLanguageManageClosePage(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page"));
        }
        return tempstr;
    }
    public static  String TalsaRenLanguageManageClosePageOK(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page_ok"));
        }
        return tempstr;
    }
    /**
     * The resource name is spelled canel and must match that spelling exactly in the resources.
     */
    public static  String TalsaRenLanguageManageClosePageCancel(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page_canel"));
        }
        return tempstr;
    }

    /**
     * Despite the close_ prefix in its resource name, this getter resolves a separate entry from
     * the close-page ones.
     */
    public static  String TalsaRenLanguageManageGetProductFail(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_get_product_fail"));
        }
        return tempstr;
    }

    /**
     * Uses the same close_ prefix pattern, with ko_kr_close_del_account.
     */
    public static  String TalsaRenLanguageManageDelAccount(Context context) {
        String tempstr = "";
        if ( TalsaRen.LANG.equals("ko-kr"))
        {
            tempstr  = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_del_account"));
        }
        return tempstr;
    }

    /**
     * Reads LANG into a local first; the behavior is the same as comparing the field directly.
     */
    public static void TalsaRenLanguageManageFastLogin(Context c, Button button) {
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr")) {
            button.setText(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_fastlogin"));
        }
    }
    /**
     * On a match, replaces whatever label the layout gave the button; otherwise that label stays.
     */
    public static void TalsaRenLanguageManageLogin(Context c , Button button) {
        String lang = TalsaRen.LANG;
        if( lang.equals("ko-kr") ) {
            button.setText( TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_login") );
        }
    }
    /**
     * Same as the other Button setters, keyed to ko_kr_com_talsaren_regist.
     */
    public static void TalsaRenLanguageManageRegist(Context c, Button button) {
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            button.setText(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_regist"));
        }
    }
    /**
     * Resolves ko_kr_com_talsaren_name_is_null through getString.
     */
    public static String TalsaRenLanguageManageAccountIsNull(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_name_is_null"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_forget_password_email_regcode_isnull.
     */
    public static String TalsaRenLanguageManageRegCodeIsNull(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_forget_password_email_regcode_isnull"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_input_email_err.
     */
    public static String TalsaRenLanguageManageAccountIsNotEmail(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_input_email_err"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_pwd_isnot_same.
     */
    public static String TalsaRenLanguageManageAccountPwdIsNotSame(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_pwd_isnot_same"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_forget_password_pwd_isnull, one of the forget_password-prefixed resources.
     */
    public static String TalsaRenLanguageManageEmailPwdIsNull(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_forget_password_pwd_isnull"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_input_email.
     */
    public static String TalsaRenLanguageManageInputName(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_input_email"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_input_pwd.
     */
    public static String TalsaRenLanguageManageInputPwd(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_input_pwd"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_input_repwd.
     */
    public static String TalsaRenLanguageManageInputRePwd(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_input_repwd"));
        }
        return s;
    }
    /**
     * Button setter for ko_kr_com_talsaren_bind_account; when nothing matches, the button keeps
     * its current text.
     */
    public static void TalsaRenLanguageManageBindAccount(Context c, Button button) {
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            button.setText(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_bind_account"));
        }
    }
    /**
     * Used by showAlert as the update dialog's title, so for other languages that dialog has an
     * empty title.
     */
    public static String TalsaRenLanguageManageVersionUpdateNotice(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_notice"));
        }
        return s;
    }
    /**
     * Text placed before the version number in the update dialog's message.
     */
    public static String TalsaRenLanguageManageVersionUpdateNoticeText1(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_text1"));
        }
        return s;
    }
    /**
     * Text placed after the version number in the update dialog's message.
     */
    public static String TalsaRenLanguageManageVersionUpdateNoticeText2(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_text2"));
        }
        return s;
    }
    /**
     * Label of the update dialog's positive button; an empty result gives a button with no visible
     * label.
     */
    public static String TalsaRenLanguageManageVersionUpdateNoticeOK(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_ok"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_version_update_cancel, the cancel counterpart of the OK label.
     */
    public static String TalsaRenLanguageManageVersionUpdateNoticeCancel(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_cancel"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_version_update_account_notice.
     */
    public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_account_notice"));
        }
        return s;
    }
    /**
     * Resolves the _facebook variant of the account-update text.
     */
    public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_account_text_facebook"));
        }
        return s;
    }
    /**
     * Resolves the _sina variant of the account-update text.
     */
    public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_account_text_sina"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_version_update_account_ok.
     */
    public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_account_ok"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_version_update_account_cancel.
     */
    public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_version_update_account_cancel"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_float_forum, one of the float_ resources.
     */
    public static String TalsaRenLanguageManageFloatForum(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_forum"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_float_user_center.
     */
    public static String TalsaRenLanguageManageFloatUserCenter(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_user_center"));
        }
        return s;
    }
    /**
     * The method name says AskQuestion, but the resource name is float_question_ask.
     */
    public static String TalsaRenLanguageManageFloatAskQuestion(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_question_ask"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_float_facebook.
     */
    public static String TalsaRenLanguageManageFloatFaceBook(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_facebook"));
        }
        return s;
    }

    /**
     * Resolves ko_kr_com_talsaren_float_home.
     */
    public static String TalsaRenLanguageManageFloatHome(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_home"));
        }
        return s;
    }

    /**
     * Resolves ko_kr_com_talsaren_float_custom_service.
     */
    public static String TalsaRenLanguageManageFloatCustomService(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_custom_service"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_float_question_list.
     */
    public static String TalsaRenLanguageManageFloatQuestionList(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_float_question_list"));
        }
        return s;
    }
    /**
     * Resolves ko_kr_com_talsaren_have_no_sdcard.
     */
    public static String TalsaRenLanguageManageHaveNoSDcard(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_have_no_sdcard"));
        }
        return s;
    }
    /**
     * The resource name ends in uploadfile_file, not a failure-style name; lookups must use
     * exactly that name.
     */
    public static String TalsaRenLanguageManageUploadImgFailure(Context c) {
        String s = "";
        String lang = TalsaRen.LANG;
        if (lang.equals("ko-kr"))
        {
            s = c.getString(TalsaRenRhelper.getStringResIDByName(c, "ko_kr_com_talsaren_uploadfile_file"));
        }
        return s;
    }
}
