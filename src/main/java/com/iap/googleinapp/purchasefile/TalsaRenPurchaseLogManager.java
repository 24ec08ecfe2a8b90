/*
 * Appends one purchase record to a per-day log file in the app's files directory under
 * lemon_docs/pay_log, and uploads that file in the background. TalsaRenPurchaseLogManage creates
 * the directory if needed and lists it. With no files it starts today's file. Otherwise it walks
 * the listing: files whose date prefix is not today are deleted and replaced by today's file, and
 * today's file is appended to. Naming, record text, appending, reading back and uploading all go
 * through helpers on TalsaRen.Log_instace, and each upload runs on a new thread. Any exception on
 * the calling thread goes to TalsaRenExceptionUtil.handle and ends the rest of the run.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.File;

public class TalsaRenPurchaseLogManager {

    public static TalsaRenPurchaseLogManager insatanceManage;
    private static final String TAG = "TalsaRenPurchaseLogManager";

    /**
     * The Context is accepted but not stored. The instance keeps no state, and every call works
     * from its arguments and TalsaRen's static fields.
     */
    public TalsaRenPurchaseLogManager(Context context) {

    }

    //单例，多线程安全
    public static synchronized TalsaRenPurchaseLogManager getInsatnce(Context context) {
        if (insatanceManage == null) {
            insatanceManage = new TalsaRenPurchaseLogManager(context);
        }
        return insatanceManage;
    }


    //判断目录下是否存在文件
    public void TalsaRenPurchaseLogManage(
            final Context context,
            String pay_ext,
            String pay_amount,
            String pay_currency,
            String serverId,
            String item,
            String package_name,
            String orderId,
            String token) {
        try {
            TalsaRenLogUtil.i(TAG, "" + context.getFilesDir());
            //说明如果路径不存在，则创建该路径
            String dirsFirst = context.getFilesDir() + "/lemon_docs/pay_log";
            File path = new File(dirsFirst);
            if (!path.exists()) {
                path.mkdirs();
                TalsaRenLogUtil.i(TAG, "1:" + path.getAbsolutePath());
            } else {
                TalsaRenLogUtil.i(TAG, "2:" + path.getAbsolutePath());
            }
            //如果目录存在，则查找目录下是否符合要求的文件
            String dirs = context.getFilesDir() + "/lemon_docs/pay_log";
            File f = new File(dirs);
            // The listing is taken once, before any file is deleted or created, and both passes
            // below iterate this same snapshot.
            File[] files = f.listFiles();
            TalsaRenLogUtil.i(TAG, "----------");
            if (files.length == 0) {
                //这里创建文件
                TalsaRenLogUtil.i(TAG, "all files is null");

                String dirPath = context.getFilesDir() + "/lemon_docs/pay_log";
                final File file = new File(dirPath, TalsaRen.Log_instace.createFileName(context).toString());
                String str = TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
                // The read-back below only feeds the log; the upload starts whether or not the
                // save succeeded.
                boolean ifSuccess = TalsaRen.Log_instace.saveToFile(context, str, file);
                TalsaRenLogUtil.i(TAG, "保存内容到文件：" + ifSuccess);
                if (ifSuccess) {
                    TalsaRenLogUtil.i(TAG, "读取：" + TalsaRen.Log_instace.getInfoFromFile(context, file));
                }

                //发送文件
                //用异步发送
                new Thread() {
                    public void run() {
                        TalsaRen.Log_instace.sendFile(context, file);
                    }
                }.start();

            } else if (files.length > 0) {
                //文件目录下不为空，判断是否有今天的文件
                TalsaRenLogUtil.i(TAG, "all files is not null");
                TalsaRenLogUtil.i(TAG, "all files length:" + files.length);

                for (int n = 0; n < files.length; n++) {
                    TalsaRenLogUtil.i(TAG, "file begin list");
                    final File fil = files[n];
                    TalsaRenLogUtil.i(TAG, fil.getName());
                    String s = fil.getName();//格式为 日期_GAME_ID_.log
                    // With a limit of 2 the name splits only at the first underscore, so
                    // "<date>_<GAME_ID>_.log" yields the date and the rest. A name without an
                    // underscore makes nameParts[1] throw, which the outer catch handles, ending
                    // the whole run.
                    String[] nameParts = s.split("_", 2);
                    TalsaRenLogUtil.i(TAG, nameParts[0]);//日期
                    TalsaRenLogUtil.i(TAG, nameParts[1]);
                    String checkCreateFileDate = nameParts[0];
                    // Only the date prefix is compared with checkTodayDate, so a file from today
                    // for another GAME_ID is kept here even though it is not today's file.
                    if (!checkCreateFileDate.equals(TalsaRen.Log_instace.checkTodayDate())) { //之前的文件，需要删除
                        // The replacement record is written only when the delete succeeds. A stale
                        // file that cannot be deleted stays, and the second pass picks it up
                        // because it still exists.
                        if (fil.delete()) {
                            TalsaRenLogUtil.i(TAG, "由于" + fil + "是昨天的文件，删除成功");


                            //这里创建文件并写内容值，发送内容
                            String dirPath2 = context.getFilesDir() + "/lemon_docs/pay_log";
                            final File fileToday = new File(dirPath2, TalsaRen.Log_instace.createFileName(context).toString());
                            String strToday = TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
                            TalsaRenLogUtil.i(TAG, "需要写入的信息：" + strToday);

                            boolean ifSuccessToday = TalsaRen.Log_instace.saveToFile(context, strToday, fileToday);
                            TalsaRenLogUtil.i(TAG, "保存内容到文件：" + ifSuccessToday);
                            if (ifSuccessToday) {
                                TalsaRenLogUtil.i(TAG, "读取：" + TalsaRen.Log_instace.getInfoFromFile(context, fileToday));
                            }

                            //发送文件
                            //用异步发送
                            new Thread() {
                                public void run() {
                                    TalsaRen.Log_instace.sendFile(context, fileToday);
                                }
                            }.start();

                        }
                    }
                    TalsaRenLogUtil.i(TAG, "今天的文件格式：" + TalsaRen.Log_instace.createFileName(context).toString());
                    TalsaRenLogUtil.i(TAG, "文件夹中的文件格式：" + fil.getName());
                    // A deleted stale name never equals today's full name, so this branch runs
                    // only for today's file. With one stale file and today's file both listed, one
                    // call appends the record twice: once after the delete and once here.
                    if (TalsaRen.Log_instace.createFileName(context).toString().equals(fil.getName())) {
                        //文件夹中有今天的文件
                        TalsaRenLogUtil.i(TAG, "文件夹中有今天的文件");

                        //这里读取文件并写内容值，发送内容
                        String strToday = TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
                        TalsaRenLogUtil.i(TAG, "需要写入的信息：" + strToday);

                        boolean ifSuccessToday = TalsaRen.Log_instace.saveToFile(context, strToday, files[n]);
                        TalsaRenLogUtil.i(TAG, "保存内容到文件：" + ifSuccessToday);
                        if (ifSuccessToday) {
                            TalsaRenLogUtil.i(TAG, "读取：" + TalsaRen.Log_instace.getInfoFromFile(context, files[n]));
                        }

                        //发送文件
                        //用异步发送
                        new Thread() {
                            public void run() {
                                // fil is files[n], the same file just appended to.
                                TalsaRen.Log_instace.sendFile(context, fil);
                            }
                        }.start();
                    }

                }


                // Second pass. It uses the same listing as the first pass; files deleted above are
                // skipped. Every remaining name that differs from today's appends the record to
                // today's file and starts an upload.
                for (int n = 0; n < files.length; n++) {
                    TalsaRenLogUtil.i(TAG, "file begin list");
                    String s = files[n].getName();//格式为 日期_GAME_ID_.log
                    if (!s.equals(TalsaRen.Log_instace.createFileName(context).toString()) && files[n].exists()) {
                        TalsaRenLogUtil.i(TAG, "文件夹中没有今天的文件");

                        //这里创建文件 并写内容值，发送内容
                        String dirPath1 = context.getFilesDir() + "/lemon_docs/pay_log";
                        final File fileForTodayJust = new File(dirPath1, TalsaRen.Log_instace.createFileName(context).toString());
                        String strForTodayJust = TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, serverId, item, package_name, orderId, token);
                        boolean ifSuccessToday = TalsaRen.Log_instace.saveToFile(context, strForTodayJust, fileForTodayJust);
                        TalsaRenLogUtil.i(TAG, "保存内容到文件：" + ifSuccessToday);
                        if (ifSuccessToday) {
                            TalsaRenLogUtil.i(TAG, "读取：" + TalsaRen.Log_instace.getInfoFromFile(context, fileForTodayJust));
                        }
                        //发送文件
                        //用异步发送
                        new Thread() {
                            public void run() {
                                TalsaRen.Log_instace.sendFile(context, fileForTodayJust);
                            }
                        }.start();
                    }
                }
            }
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
    }
}
