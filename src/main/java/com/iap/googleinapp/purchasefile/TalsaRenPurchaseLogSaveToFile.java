/*
 * Helpers for the purchase log files: building the per-day file name, formatting one record line,
 * appending it to a file, reading a file back into a String, and uploading a file as multipart
 * form data. Every method is static and works only from its arguments, the clock and TalsaRen's
 * static fields, so the singleton from getInsatnce carries no state. File and network errors go to
 * TalsaRenExceptionUtil.handle and become a false, empty or null result instead of being thrown.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TalsaRenPurchaseLogSaveToFile {
    public static TalsaRenPurchaseLogSaveToFile insatance;
    private static final String TAG = "uploadFile";
    /**
     * 100 000 milliseconds, used as both the connect timeout and the read timeout in sendFile.
     */
    private static final int TIME_OUT = 100 * 1000;
    private static final String CHARSET = "utf-8";

    public TalsaRenPurchaseLogSaveToFile(Context context) {
    }

    //单例，多线程安全
    public static synchronized TalsaRenPurchaseLogSaveToFile getInsatnce(Context context) {
        if (insatance == null) {
            insatance = new TalsaRenPurchaseLogSaveToFile(context);
        }
        return insatance;
    }

    //检查是否为当天日期
    public static String checkTodayDate() {
        Calendar c;
        c = Calendar.getInstance(Locale.CHINA);
        int year = c.get(Calendar.YEAR);
        // 取当前年份
        int month = c.get(Calendar.MONTH) + 1; // 0..11
        // 当前月份(0表示1月份)，所以+1
        int day = c.get(Calendar.DAY_OF_MONTH);
        // 本月中实际一天
        return "" + year + month + day;
    }

    //生成文件名，格式：日期_GAME_ID_.log
    public static StringBuilder createFileName(Context context) {
        // Locale.CHINA sets only the calendar's locale; the fields still come from the device's
        // default time zone.
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        int years = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1; // 0..11
        int dates = calendar.get(Calendar.DAY_OF_MONTH);
        String date = "" + years + months + dates;
        // Returned as a StringBuilder, so callers compare its toString(); StringBuilder does not
        // override equals, so comparing the builder itself would compare identity.
        return new StringBuilder().append(date).append("_").append(TalsaRen.GAME_ID).append("_").append(".log");
    }

    //文件中写入的内容：时间、游戏及支付信息，一行一条记录
    public static String readStrFromGooglePlayConsume(
            Context context,
            String pay_ext,
            String pay_amount,
            String pay_currency,
            String serverId,
            String item,
            String package_name,
            String orderId,
            String token) {
        // The time stamp has no zero padding either: 9:05:07 is written as 9时5分7秒.
        Calendar c= Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int mo = c.get(Calendar.MONTH) + 1 ;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int mi = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(y).append("年").append(mo).append("月").append(d).append("日").append(h).append("时").append(mi).append("分").append(s).append("秒");

        TalsaRenLogUtil.i(TAG, "存入文件时间：" + stringBuilder);
        // Each field is written as "key:value ; " and the line ends with a newline, so one call
        // yields one line in the file; null arguments are appended as the text null.
        StringBuilder sb = new StringBuilder()
                .append("googleplayconsume:").append(stringBuilder).append("  ")//0
                .append("product_id:").append(TalsaRen.GAME_ID).append(" ; ")//1
                .append("union_id:").append(TalsaRen.UNION_ID).append(" ; ")//2
                .append("child_union_id:").append(TalsaRen.UNION_SUB_ID).append(" ; ")//3
                .append("game_code:").append(TalsaRen.GAMECODE).append(" ; ")//4
                .append("v:").append("Android3.1.7").append(" ; ")//5
                .append("sign:").append(TalsaRen.LOGIN_AUTH_TOKEN).append(" ; ")//6
                .append("cid：").append(13).append(" ; ")//7
                .append("pay_ext：").append(pay_ext).append(" ; ")//8
                .append("pay_amount:").append(pay_amount).append(" ; ")//9
                .append("pay_currency:").append(pay_currency).append(" ; ")//10
                .append("server_id:").append(serverId).append(" ; ")//11
                .append("item:").append(item).append(" ; ")//12
                .append("package_name:").append(package_name).append(" ; ")//13
                .append("orderId:").append(orderId).append(" ; ")//14
                .append("token:").append(token).append(" ; ")//15
                .append("\n");
        return sb.toString();
    }

    //将具体内容写入指定文件中
    public static boolean saveToFile(Context context, String all_info, File file) {
        FileOutputStream fos = null;
        try {
            // The true flag opens the file in append mode, so each save adds to the end instead of
            // replacing it; getBytes uses the platform default charset.
            fos = new FileOutputStream(file, true);
            byte[] buf = null;
            if (all_info != null) {
                buf = all_info.getBytes();
            }
            fos.write(buf);
            fos.close();
            return true;
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
        return false;
    }

    //从文件中取出内容
    public static String getInfoFromFile(Context context, File f) {
        String result = "";
        try {
            FileInputStream inSteam = new FileInputStream(f);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1, then decodes the whole buffer with
            // the default charset.
            while( (len=inSteam.read(buffer)) !=-1 ){
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            result = new String(data);
            // On failure the method returns the empty string it started with, so an empty result
            // can mean either an empty file or an error.
            return result;
        } catch (Exception e){
            TalsaRenExceptionUtil.handle(e);
        }
        return result;
    }

    //发送文件
    public static String sendFile(Context context, File file) {
        TalsaRenLogUtil.i(TAG,"sendFile begin");
        String result = null;
        // The same boundary string goes into the Content-Type header and into the opening and
        // closing markers of the body, so all three must match.
        String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f"; // 边界标识
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        try{
            URL url = new URL(TalsaRen.PURCHASE_LOG_FILE);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
                    + BOUNDARY);

            // With a null file no body is written and no response is read, so the method returns
            // null.
            if (file != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的
                 * 比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
                        + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET
                        + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // The CRLF ends the file part, and the boundary with a trailing "--" closes the
                // multipart body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码 200=成功 当响应成功，获取响应的流
                 */
                int res = conn.getResponseCode();
                Log.e(TAG, "response code:" + res);
                if (res==200) {
                    Log.e(TAG, "request success");
                    InputStream input = conn.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    int ss;
                    // Any response code other than 200 leaves result null; the upload threads
                    // started in TalsaRenPurchaseLogManager discard the returned value anyway.
                    while ((ss = input.read()) != -1) {
                        sb1.append((char) ss);
                    }
                    result = sb1.toString();
                    Log.e(TAG, "result : " + result);
                } else {
                    Log.e(TAG, "request error");
                }
            } else {
                TalsaRenLogUtil.i(TAG,"file is NULL");
            }
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
        return result;
    }
}
