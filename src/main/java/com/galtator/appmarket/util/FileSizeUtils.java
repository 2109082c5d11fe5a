/*
 * Turns a byte count into a short readable string by dividing by 1024 up to five times and taking
 * the unit suffix from string resources.
 */
package com.galtator.appmarket.util;

import android.content.res.Resources;

import com.galtator.appmarket.R;

/**
 * 文件大小转换帮助类
 */
public class FileSizeUtils {
    /**
     * byte转换为可读取的字符串
     */
    public static String format(Resources res, long size) {
        boolean isNegative = (size < 0);
        float result = isNegative ? -size : size;
        int suffix = R.string.byteShort;
        long mult = 1;
        // Each step scales only while the value is above 900, so 950 bytes becomes 0.927 with the
        // kilobyte suffix rather than 950 bytes.
        if (result > 900) {
            suffix = R.string.kilobyteShort;
            mult = 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.megabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.gigabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.terabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.petabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        String value;
        int roundFactor;
        String roundFormat;
        // Plain bytes, and scaled values of 100 or more, print with no decimals; smaller scaled
        // values keep two, so 1536 bytes prints 1.50 plus the kilobyte suffix.
        if (mult == 1 || result >= 100) {
            roundFactor = 1;
            roundFormat = "%.0f";
        } else {
            roundFactor = 100;
            roundFormat = "%.2f";
        }
        // The sign was dropped before scaling so the 900 checks compare magnitudes, and it is put
        // back only for formatting.
        if (isNegative) {
            result = -result;
        }
        value = String.format(roundFormat, result);
        long roundedSize = (Math.round(result * roundFactor) * mult) / roundFactor;
        return value + res.getString(suffix);
    }
}
