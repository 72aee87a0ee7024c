package art.quanse.yincai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide helpers. init(Context) is called once by TICSDKDemoApp; getContext() then returns the
 * application context.
 */
public class Utils {

    /** WeChat app id used for pay (same placeholder as the pay requests). */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一年级", "初二年级", "初三年级", "高一年级", "高二年级", "高三年级"};
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** Transparent status bar with dark icons; the content lays out under it. */
    public static void mTransparent(Window window) {
        transparent(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Transparent status bar with light icons (dark classroom screen). */
    public static void Transparent(Window window) {
        transparent(window, 0);
    }

    private static void transparent(Window window, int extraFlags) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= extraFlags;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * JPEG bytes of bmp no larger than maxKb KB (quality lowered, then the picture scaled down).
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxKb) {
        Bitmap current = bmp;
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && (quality > 10 || current.getWidth() > 1 || current.getHeight() > 1)) {
            if (quality > 10) {
                quality -= 10;
            } else {
                Bitmap scaled = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() * 3 / 4),
                        Math.max(1, current.getHeight() * 3 / 4), true);
                if (current != bmp) {
                    current.recycle();
                }
                current = scaled;
            }
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (current != bmp) {
            current.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** File path behind a file:// or content:// uri (see FileUtil.getPath). */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        return FileUtil.getPath(context, uri);
    }

    /**
     * Chinese resident identity number: 17 digits and a check character (digit or X), a real
     * birth date at positions 7-14, and the ISO 7064 MOD 11-2 check.
     */
    public static boolean isIDNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        try {
            Date birth = sdf.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
    }

    /** Writes bitmap as a PNG file under the cache folder and returns its path (null on failure). */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Folder for compressed pictures, created when missing. */
    public static String getPath(Context context) {
        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(base, "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** True when a WeChat app that supports pay is installed. */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        return api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /** Minutes as "X小时X分钟" (just "X分钟" under an hour). */
    public static String formatTimeC(long minutes) {
        long hour = minutes / 60;
        long minute = minutes % 60;
        return hour > 0 ? hour + "小时" + minute + "分钟" : minute + "分钟";
    }

    /** Minutes as "HH:mm" (hours may exceed 24). */
    public static String formatTime(long minutes) {
        long hour = minutes / 60;
        long minute = minutes % 60;
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
    }

    /** Grade number "1".."12" as its name (一年级 … 高三年级); other text comes back unchanged. */
    public static String toClass(String grade) {
        if (grade == null) {
            return "";
        }
        try {
            int g = Integer.parseInt(grade.trim());
            if (g >= 1 && g <= GRADES.length) {
                return GRADES[g - 1];
            }
        } catch (NumberFormatException ignored) {
        }
        return grade;
    }

    /** Date as "yyyy-MM-dd". */
    public static String getStringDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Day key of a date text ("2019-03-05", optionally followed by a time) without leading zeros,
     * "2019-3-5", the form the month calendar's CalendarDate prints.
     */
    public static String simplify(String date) {
        if (date == null) {
            return "";
        }
        String day = date.trim().split("[T ]")[0];
        String[] parts = day.split("-");
        if (parts.length != 3) {
            return day;
        }
        try {
            return Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return day;
        }
    }
}
