/*
 * Picks a language key string for the app. A value saved under "languageCd" in the SPUtils default
 * preferences takes priority, and the device locale is used otherwise. The chosen key is returned
 * as a string.
 */
package io.flutter.plugins.util;

import android.util.Log;

import com.blankj.utilcode.util.SPUtils;

import java.util.Locale;

public class IntlUtil {
    public static String getLanguageCode() {
        String languageCode = "language_en";
        String storedLanguageCd =
                SPUtils.getInstance().getString("languageCd", null);
        Log.d("storedLanguageCd====>", String.valueOf(storedLanguageCd));
        // With nothing stored, the device language decides. zh maps to language_complex when the
        // full locale string contains "Hant" (such as zh_TW_#Hant) and to language_zh otherwise.
        // Listed languages map to their keys, and any unlisted language gets "en" rather than
        // "language_en".
        if (storedLanguageCd == null || storedLanguageCd.isEmpty()) {
            String defaultLocale = Locale.getDefault().toString();
            String language = Locale.getDefault().getLanguage();
            if (language.equals("zh")) {
                if (defaultLocale.contains("Hant")) {
                    languageCode = "language_complex";
                } else {
                    languageCode = "language_zh";
                }
            } else if (language.equals("id")) {
                languageCode = "language_bahasa";
            } else if (language.equals("vi")) {
                languageCode = "language_vietnamese";
            } else if (language.equals("ms")) {
                languageCode = "language_malay";
            } else if (language.equals("th")) {
                languageCode = "language_thai";
            } else if (language.equals("my")) {
                languageCode = "language_burmese";
            } else if (language.equals("lo")) {
                languageCode = "language_lao";
            } else if (language.equals("km")) {
                languageCode = "language_khmer";
            } else if (language.equals("fil")) {
                languageCode = "language_filipino";
            } else if (language.equals("pt")) {
                languageCode = "language_portuguese";
            } else if (language.equals("en")) {
                languageCode = "language_en";
            } else {
                languageCode = "en";
            }
        } else {
            // A stored value is only matched against zh, zh_Hant and id; any other stored value,
            // such as "vi", keeps the initial "language_en".
            if (storedLanguageCd.equals("zh") || storedLanguageCd.equals("zh_Hant")) {
                if (storedLanguageCd.contains("Hant")) {
                    languageCode = "language_complex";
                } else {
                    languageCode = "language_zh";
                }
            } else if (storedLanguageCd.equals("id")) {
                languageCode = "language_bahasa";
            }
        }
        return languageCode;
    }

}
