/*
 * Compares a server-supplied version string with TalsaRen.ClientVersion and, when the server's is
 * higher, builds a blocking update dialog whose positive button opens a download URL. Plain
 * integers are compared directly. Otherwise talsaRenVersionManage splits both strings on dots into
 * the two static maps, pads missing positions with 0, and compares positions 0 through 9 from the
 * left, stopping at the first difference. showAlert takes its texts from
 * TalsaRenLemonLanguageManage and its URL and displayed version from static fields of
 * TalsaRenAdstrack.
 */
package com.quavoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether the server's latest version is newer than TalsaRen.ClientVersion and, if so,
 * shows a non-cancelable update dialog.
 */
public class TalsaRenLemonVersionManage {
    /**
     * Log tag for the segment and map dumps written during the dotted comparison.
     */
    private static String TAG = "TalsaRenLemonVersionManage";

    /**
     * Both maps are static and are filled anew on each call. The key is the segment position,
     * starting at 0.
     */
    static HashMap<Integer, Integer> map_latest_version = new HashMap<>();
    static HashMap<Integer, Integer> map_ClientVersion = new HashMap<>();

    /**
     * version is the server's latest version; a null c still runs the comparison but skips the
     * dialog, and a non-null c is cast to Activity before show.
     */
    public static void talsaRenVersionManage(Context c, String version) {
        // Cleared before the null checks, so an early return never leaves the previous call's
        // segments in the maps.
        map_latest_version.clear();
        map_ClientVersion.clear();

        if (version == null) {
            return;
        }

        if (TalsaRen.ClientVersion == null) {
            return;
        }


        // Matches any string with an ASCII letter anywhere, e.g. "1.2.0beta" or "v3", so such
        // versions are never compared and no dialog appears.
        Pattern pattern_letter = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m_latest_version = pattern_letter.matcher(version);
        Matcher m_ClientVersion = pattern_letter.matcher(TalsaRen.ClientVersion);

        if (m_latest_version.matches() || m_ClientVersion.matches()) {
            return;
        }

        //服务器返回没有加点的情况下
        if (!version.contains(".")) {
            // Example: "12" against "9" gives 12 > 9 and shows the dialog; if the server's number
            // is not greater, the dotted block below is skipped too, since neither string has a
            // dot.
            if (!TalsaRen.ClientVersion.contains(".")) {
                // parseInt throws NumberFormatException for an empty string or a value beyond int
                // range, and it is not caught here.
                int latest_version = Integer.parseInt(version);
                int ClientVersion = Integer.parseInt(TalsaRen.ClientVersion);
                if (latest_version > ClientVersion && c != null) {
                    AlertDialog showAlert = showAlert(c);
                    // isFinishing keeps show from running on an Activity that is closing.
                    if (showAlert != null && !((Activity) c).isFinishing()) {
                        showAlert.show();
                    }
                    return;
                }
            }
        }


        // 按点拆分成各段数字，不足的位补0，再逐位比较
        if (version.contains(".") || TalsaRen.ClientVersion.contains(".")) {

            // Example: "1.2.10" splits into 1, 2 and 10 at keys 0 to 2.
            if (version.contains(".")) {
                String latest_version_s = new String(version);
                TalsaRenLogUtil.i(TAG, "latest_version_s:" + latest_version_s);
                // 最新版本
                String[] latest_version_c = latest_version_s.split("\\.");
                int latest_version_length = latest_version_c.length;
                TalsaRenLogUtil.i(TAG, "latest_version_length:" + latest_version_length);
                // i and j are always equal, so each key is the segment's position; split drops
                // trailing empty strings, but "1..2" yields an empty middle segment and parseInt
                // throws.
                for (int i = 0, j = 0; i < latest_version_c.length; i++, j++) {
                    int segment = Integer.parseInt(latest_version_c[i]);
                    map_latest_version.put(j, segment);
                    TalsaRenLogUtil.i(TAG, "map_latest_version_size:" + map_latest_version.size());
                }
                // The padding loop runs while size is at most 10, so it stops with keys 0 through
                // 10 filled; with 10 or more segments nothing is added.
                if (latest_version_length < 10) {
                    for (int i = latest_version_length; map_latest_version.size() <= 10; i++) {
                        map_latest_version.put(i, 0);
                    }
                }
            } else {
                //当服务器返回没有点的情况下，直接计算出服务器的数字
                int latest_version_int = Integer.parseInt(version);
                // An undotted server version becomes segment 0, and keys 1 through 10 get 0, e.g.
                // "2" becomes 2, 0, 0 and so on.
                map_latest_version.put(0, latest_version_int);
                for (int i = 0; map_latest_version.size() <= 10; i++) {
                    map_latest_version.put(i + 1, 0);
                }
            }


            // Built the same way as the server map, so both maps line up by position, e.g. "1.5"
            // becomes 1, 5, 0 and so on.
            if (TalsaRen.ClientVersion.contains(".")) {
                String s_ClentVersion = new String(TalsaRen.ClientVersion);
                String[] ClientVersion_c = s_ClentVersion.split("\\.");
                int clientversion_length = ClientVersion_c.length;
                for (int i = 0, j = 0; i < ClientVersion_c.length; i++, j++) {
                    int segment = Integer.parseInt(ClientVersion_c[i]);
                    map_ClientVersion.put(j, segment);
                }
                if (clientversion_length < 10) {
                    for (int i = clientversion_length; map_ClientVersion.size() <= 10; i++) {
                        map_ClientVersion.put(i, 0);
                    }
                }

            } else {
                //客户端没有点的版本的情况下，直接转int
                int ClientVersion_int = Integer.parseInt(TalsaRen.ClientVersion);
                map_ClientVersion.put(0, ClientVersion_int);
                for (int i = 0; map_ClientVersion.size() <= 10; i++) {
                    map_ClientVersion.put(i + 1, 0);
                }
            }


            // These two loops only log each entry and leave the maps unchanged.
            Iterator<Map.Entry<Integer, Integer>> iterator = map_latest_version.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> next = iterator.next();
                TalsaRenLogUtil.i(TAG, "map_latest_version:" + next);
            }
            Iterator<Map.Entry<Integer, Integer>> iterator1 = map_ClientVersion.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry<Integer, Integer> next = iterator1.next();
                TalsaRenLogUtil.i(TAG, "map_ClientVersion:" + next);
            }
            //比较最新版本和当前版本
            for (int i = 0; i < 10; i++) {
                // Keys 0 to 9 are always present after the padding above, so unboxing never meets
                // null. Trace: "1.2.10" against "1.2.9" ties at keys 0 and 1, then 10 > 9 at key 2
                // shows the dialog.
                int latest_segment = map_latest_version.get(i);
                int client_segment = map_ClientVersion.get(i);
                if (latest_segment > client_segment) {
                    if (c != null) {
                        AlertDialog showAlert = showAlert(c);
                        if (showAlert != null && !((Activity) c).isFinishing()) {
                            showAlert.show();
                        }
                    }
                    return;
                } else if (latest_segment < client_segment) {
                    // The client is newer, e.g. "1.3" against "1.10" stops at key 1 since 3 < 10;
                    // if all ten keys are equal, the loop ends and nothing is shown.
                    return;
                }
            }
        }
    }

    /**
     * Returns null for a finishing Activity; otherwise returns a created dialog that is not yet
     * shown, and the caller must show it.
     */
    public static AlertDialog showAlert(final Context c) {
        if (c instanceof Activity) {
            if (((Activity) c).isFinishing()) {
                return null;
            }
        }
        // The theme id is looked up by style name in the app's package; getIdentifier returns 0
        // when no such style exists.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(c,
                c.getResources().getIdentifier("Translucent_NoTitle", "style", c.getPackageName())));
        dialog.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNotice(c));
        // The version number sits between two localized fragments; for languages other than the
        // matched one, both fragments are empty and the message is just the version.
        String message = TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText1(c) + TalsaRenAdstrack.latest_version + TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText2(c);
        dialog.setMessage(message);
        // Back presses and outside taps cannot dismiss it; only the button closes it.
        dialog.setCancelable(false);
        dialog.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeOK(c), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // With no download URL, the click only dismisses the dialog. Otherwise
                // Builder.show creates and shows a new dialog from the same builder, so a prompt
                // stays on screen after the button closes the first one.
                if (TalsaRenAdstrack.down_url != null) {
                    // 点击后再次显示提示框
                    dialog.show();
                    // Lowercasing with Locale.US makes the match case-insensitive; for that
                    // language TalsaRen.UNION_ID is appended straight onto the URL, and other
                    // languages open it unchanged.
                    if (TalsaRen.LANG.toLowerCase(Locale.US).equals("zh-cn")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRenAdstrack.down_url + TalsaRen.UNION_ID));
                        // If no app handles the ACTION_VIEW intent, startActivity throws
                        // ActivityNotFoundException.
                        c.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRenAdstrack.down_url));
                        c.startActivity(intent);
                    }
                }
            }
        });
        return dialog.create();
    }


}
