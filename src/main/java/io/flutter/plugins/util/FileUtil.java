/*
 * Builds cache directory paths under the app's external cache when external storage is mounted, or
 * its internal cache otherwise. It also turns a byte count into a short size string with a B, K,
 * M, G or T suffix, and maps a file path's extension to a mipmap resource id. The file and image
 * paths both go through getCachePath and then add the fixed segment "53H5" and a type folder, so
 * the two share one parent directory. The methods keep no state and only build strings; nothing
 * here creates the directories.
 */
package io.flutter.plugins.util;

import android.content.Context;
import android.os.Environment;

import com.cccloudphone.android.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileUtil {



    /**
     * The result ends in 53H5/files under whichever cache root getCachePath chose; the same device
     * state always gives the same path.
     */
    public static String getFileCachePath(Context context) {
        return getCachePath(context) + File.separator + "53H5" + File.separator + "files";
    }

    public static String getImageCachePath(Context context) {
        return getCachePath(context) + File.separator + "53H5" + File.separator + "images";
    }

    /**
     * External storage is used only when its state is MEDIA_MOUNTED and getExternalCacheDir
     * returns a directory. getExternalCacheDir can return null even when storage is mounted, so
     * both that case and an unmounted state fall back to the internal cache dir.
     */
    public static String getCachePath(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * Divides by 1024 at each step. Under 1024 the raw double is returned, e.g. 512.0 gives
     * "512.0B". Otherwise the value is rounded half up to 2 places, e.g. 1536
     * gives 1.5 and then "1.50K". Double.toString makes BigDecimal start from the short decimal
     * form of the value.
     */
    public static String getFormatSize(double size) {
        double kiloBytes = size / 1024.0;
        if (kiloBytes < 1.0) {
            return size + "B";
        } else {
            double megaBytes = kiloBytes / 1024.0;
            if (megaBytes < 1.0) {
                BigDecimal kiloResult = new BigDecimal(Double.toString(kiloBytes));
                return kiloResult.setScale(2, RoundingMode.HALF_UP).toPlainString() + "K";
            } else {
                double gigaBytes = megaBytes / 1024.0;
                if (gigaBytes < 1.0) {
                    BigDecimal megaResult = new BigDecimal(Double.toString(megaBytes));
                    return megaResult.setScale(2, RoundingMode.HALF_UP).toPlainString() + "M";
                } else {
                    double teraBytes = gigaBytes / 1024.0;
                    if (teraBytes < 1.0) {
                        BigDecimal gigaResult = new BigDecimal(Double.toString(gigaBytes));
                        return gigaResult.setScale(2, RoundingMode.HALF_UP).toPlainString() + "G";
                    } else {
                        // There is no unit beyond T, so larger values keep growing in T: 2048 tera
                        // gives "2048.00T".
                        BigDecimal teraResult = new BigDecimal(Double.toString(teraBytes));
                        return teraResult.setScale(2, RoundingMode.HALF_UP).toPlainString() + "T";
                    }
                }
            }
        }
    }

    /**
     * Matching uses the lowercased path suffix, so "Report.DOCX" gives type_doc. Groups are tested
     * in the order txt, doc, xls, ppt, pdf, zip, audio, then video, and anything else gets
     * fileunknown. A null path throws NullPointerException at toLowerCase.
     */
    public static int getFileIconByPath(String path) {
        String lowerPath = path.toLowerCase();
        int iconRes;
        if (lowerPath.endsWith(".txt")) {
            iconRes = R.mipmap.type_txt;
        } else if (!lowerPath.endsWith(".doc") && !lowerPath.endsWith(".docx")) {
            if (!lowerPath.endsWith(".xls") && !lowerPath.endsWith(".xlsx")) {
                if (!lowerPath.endsWith(".ppt") && !lowerPath.endsWith(".pptx")) {
                    if (!lowerPath.endsWith(".pdf") && !lowerPath.endsWith(".pdfx")) {
                        if (!lowerPath.endsWith(".zip") && !lowerPath.endsWith(".zipx")) {
                            // Audio returns straight away; the video test below only runs for
                            // names that matched no earlier group.
                            if (lowerPath.endsWith(".amr") || lowerPath.endsWith(".mp3") || lowerPath.endsWith(".wav")) {
                                iconRes = R.mipmap.type_voice;
                                return iconRes;
                            }

                            if (!lowerPath.endsWith(".mp4") && !lowerPath.endsWith(".avi") && !lowerPath.endsWith(".rmvb") && !lowerPath.endsWith(".asf") && !lowerPath.endsWith(".wmv") && !lowerPath.endsWith(".flv") && !lowerPath.endsWith(".mov")) {
                                iconRes = R.mipmap.fileunknown;
                            } else {
                                iconRes = R.mipmap.type_video;
                            }
                        } else {
                            iconRes = R.mipmap.compressed;
                        }
                    } else {
                        iconRes = R.mipmap.type_pdf;
                    }
                } else {
                    iconRes = R.mipmap.type_ppt;
                }
            } else {
                iconRes = R.mipmap.type_xls;
            }
        } else {
            iconRes = R.mipmap.type_doc;
        }

        return iconRes;
    }
}
