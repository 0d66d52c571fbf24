/*
 * Checks how IntlUtil.getLanguageCode picks a language code from the languageCd value stored
 * through SPUtils and the default Locale, using a helper that sets both before each lookup.
 */
package io.flutter.plugins.util;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import java.util.Locale;

import io.flutter.plugins.AppTest;

/** The rules of IntlUtil that the screens' requests rest on. */
public class UtilRulesTest extends AppTest {

    private static String language(String stored, String locale) {
        // Both inputs are set before each call, so every case stands alone.
        SPUtils.getInstance().put("languageCd", stored);
        Locale.setDefault(Locale.forLanguageTag(locale));
        return IntlUtil.getLanguageCode();
    }

    @Test
    public void languageCodeFromTheStoredChoiceThenTheDeviceLocale() {
        try {
            // A stored choice wins over the device locale; one not listed gives English.
            assertEquals("language_zh", language("zh", "id"));
            assertEquals("language_complex", language("zh_Hant", "en"));
            assertEquals("language_bahasa", language("id", "zh-CN"));
            assertEquals("language_en", language("vi", "zh-CN"));
            // Nothing stored: the device locale decides.
            assertEquals("language_zh", language("", "zh-CN"));
            assertEquals("language_complex", language("", "zh-Hant-TW"));
            assertEquals("language_bahasa", language("", "id-ID"));
            assertEquals("language_vietnamese", language("", "vi-VN"));
            assertEquals("language_filipino", language("", "fil-PH"));
            assertEquals("language_en", language("", "en-US"));
            // A device locale that is not listed gives the bare code en, not language_en as an
            // unlisted stored choice does.
            assertEquals("en", language("", "de-DE"));
        } finally {
            // The stored choice is removed even on failure, so later tests start with nothing
            // stored.
            SPUtils.getInstance().remove("languageCd");
        }
    }
}
