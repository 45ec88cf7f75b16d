package com.sy.sdk.utls;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small static helpers: permissions, empty checks, phone/ID checks, clipboard, dates.
 */
public class BeanUtl {

    /** Mainland mobile number: 11 digits starting 13..19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** Asks (Android 6+) for those of the permissions that are not yet granted. */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * True (and a toast naming the field) when obj is null or one of its String fields is null or
     * empty.
     */
    public static boolean checkObjIsEmpty(Context context, Object obj) {
        if (obj == null) {
            ToastUtls.getInstance().showToast(context, "参数不能为空");
            return true;
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            field.setAccessible(true);
            try {
                if (TextUtils.isEmpty((String) field.get(obj))) {
                    ToastUtls.getInstance().showToast(context, field.getName() + "不能为空");
                    return true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String formatDateMin(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** 15-digit (old) or 18-digit ID card number; for 18 digits the last one must be the check digit. */
    public static boolean checkIsIDcard(String id) {
        if (id == null) {
            return false;
        }
        if (ID15.matcher(id).matches()) {
            return true;
        }
        if (!ID18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
    }

    public static boolean checkIsMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
