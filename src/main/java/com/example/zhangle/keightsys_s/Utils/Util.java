/*
 * Gathers static helpers whose only shared state is the public flags and server settings below,
 * which any class can read or change. Price helpers round, trim and scan numbers for charts and
 * display, and every storage helper goes through one private preferences file. The socket helpers
 * turn a request string into Base64 text and a GZIP reply back into UTF-8 text that
 * coverClassFromJson can parse.
 */
package com.example.zhangle.keightsys_s.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;

import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 公共工具：数值格式、存储、加密、socket 编码和几个全局开关。
 */
public class Util {

    public static final String TheBean = "TheBean";   //传递产品的 intent key
    public static final String Last = "Last";         //昨收价存储 key 的前缀
    public static final String MD5Pwd = "keightsys";  //第二次 MD5 前追加的文字

    public static boolean isShowing = false;  //防止重复打开界面
    public static boolean isRunning = false;  //长连接是否继续
    public static boolean isCanvas = true;    //DealData 只在为 true 时绘图
    public static int mainshowStyle = 4;      //主图：4 MA，5 BOLL
    public static int showStyle = 0;          //副图：0 MACD，1 KDJ，2 RSI，3 BIAS

    /**
     * The host comes from the "keightsys.host" system property when it is set, otherwise the
     * built-in default; as a non-final static it can also be reassigned while running.
     */
    public static String url = System.getProperty("keightsys.host", "203.0.113.1");
    public static int post = 8076;   //长连接端口
    public static int post2 = 8077;  //短连接端口

    private static final String SP_NAME = "keightsys";

    /**
     * 四舍五入（HALF_UP）保留 scale 位小数。
     */
    public static float keepFloat(int scale, float f) {
        // BigDecimal cannot hold NaN or infinity and would throw, so those pass through unchanged.
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            return f;
        }
        // Going through Float.toString keeps the short decimal form: 2.675f gives "2.675", which
        // rounds HALF_UP at scale 2 to 2.68, whereas the float's exact binary value lies just
        // below 2.675 and would round to 2.67.
        return new BigDecimal(Float.toString(f)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 去掉价格文字末尾多余的 0，例如 "1071.20" 为 "1071.2"，"1071.0" 为 "1071"。
     */
    public static String keepZero(String s) {
        // Only strings with a decimal point are trimmed, so "100" keeps its zeros, and exponent
        // forms such as "1.0E10" are skipped because stripping their trailing zero would change
        // the value; "0.0" ends as "0".
        if (s.contains(".") && !s.contains("E")) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 最高价中的最大值，空列表为 0。
     */
    public static Double getHigh(List<PriceBean> list) {
        double high = list.size() > 0 ? list.get(0).getHigh() : 0;
        for (PriceBean bean : list) {
            high = Math.max(high, bean.getHigh());
        }
        return high;
    }

    /**
     * 最低价中的最小值，空列表为 0。
     */
    public static Double getlow(List<PriceBean> list) {
        double low = list.size() > 0 ? list.get(0).getLow() : 0;
        for (PriceBean bean : list) {
            low = Math.min(low, bean.getLow());
        }
        return low;
    }

    public static float getZhiBiaoHigh(List<Float> list) {
        // Seeding from the first value matters because indicator values can be negative: for [-3,
        // -1] the result is -1, not 0; a null entry throws NullPointerException when unboxed.
        float high = list.size() > 0 ? list.get(0) : 0;
        for (Float f : list) {
            high = Math.max(high, f);
        }
        return high;
    }

    public static float getZhiBiaolow(List<Float> list) {
        float low = list.size() > 0 ? list.get(0) : 0;
        for (Float f : list) {
            low = Math.min(low, f);
        }
        return low;
    }

    /**
     * 最小变动价位：scale 为 2 时是 0.01。
     */
    public static float getPoint(int scale) {
        // Moves the decimal point of one: scale 3 gives 0.001, scale 0 gives 1, and a negative
        // scale such as -1 gives 10.
        return BigDecimal.ONE.movePointLeft(scale).floatValue();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStoredString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setStoredString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value; a null value removes the key.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, because all types
     * share one file.
     */
    public static int getStoreInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setStoredInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static float getStoredFloat(Context context, String key, float defValue) {
        return getSp(context).getFloat(key, defValue);
    }

    public static void setStoredFloat(Context context, String key, float value) {
        getSp(context).edit().putFloat(key, value).apply();
    }

    /**
     * Builds a new Gson per call; malformed JSON throws the unchecked JsonSyntaxException, and
     * keys with no matching field are ignored.
     */
    public static <T> T coverClassFromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * UTF-8 文字的 MD5，小写十六进制。
     */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" pads each byte to two digits and prints negative bytes as unsigned, so -1
                // becomes "ff" and the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * socket 回复中 result 的值是否为 "true"。
     */
    public static boolean isTrue(String s) {
        return "true".equalsIgnoreCase(s);
    }

    /**
     * 日线时间只显示日期：把 "2016-05-03 00:00:00" 变成 "2016/05/03"。
     */
    public static String SimpleData(String time) {
        // Keeps the text before the first space after trimming; input with no space is kept whole,
        // with only its dashes turned into slashes.
        return time.trim().split(" ")[0].replace("-", "/");
    }

    /**
     * 价格的最后两位放大显示。
     */
    public static SpannableString getSpanString(String s) {
        SpannableString span = new SpannableString(s);
        if (s.length() >= 2) {
            // Shorter strings get no span, since the range would start below zero;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge at normal size.
            span.setSpan(new RelativeSizeSpan(1.4f), s.length() - 2, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 下载安装包的目录（临时目录下的 keightsys/），不存在时创建。
     */
    public static String getApkDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "keightsys");
        // The path is returned whether or not mkdirs succeeds, and it ends with a slash so callers
        // can append a file name directly.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets this be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * socket 请求编码：UTF-8 字节的 Base64（NO_WRAP）。
     */
    public static String enCrypto(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * socket 回复解码：GZIP 解压后按 UTF-8 转成文字；空或损坏的数据抛出 IOException。
     */
    public static String uncompressToString(byte[] b) throws IOException {
        // The constructor reads the GZIP header at once, so empty or non-GZIP input throws here
        // before any data is read.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
