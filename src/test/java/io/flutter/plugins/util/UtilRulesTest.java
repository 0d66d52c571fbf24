package io.flutter.plugins.util;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;

import org.junit.Test;

import java.util.Locale;

import io.flutter.plugins.AppTest;

/** The rules of IntlUtil, FileUtil and UnitFormatUtils that the screens' requests and lists rest on. */
public class UtilRulesTest extends AppTest {

    private static String language(String stored, String locale) {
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
            assertEquals("en", language("", "de-DE"));
        } finally {
            SPUtils.getInstance().remove("languageCd");
        }
    }

    @Test
    public void formatSizeStepsBy1024() {
        assertEquals("1023.0B", FileUtil.getFormatSize(1023));
        assertEquals("1.00K", FileUtil.getFormatSize(1024));
        assertEquals("1.50K", FileUtil.getFormatSize(1536));
        assertEquals("1.13M", FileUtil.getFormatSize(1024 * 1024 * 1.125));
        assertEquals("2.00G", FileUtil.getFormatSize(2.0 * (1 << 30)));
        assertEquals("1.50T", FileUtil.getFormatSize(1.5 * (1L << 40)));
    }

    @Test
    public void fileIconByExtension() {
        assertEquals(R.mipmap.type_txt, FileUtil.getFileIconByPath("a/Notes.TXT"));
        assertEquals(R.mipmap.type_doc, FileUtil.getFileIconByPath("a.docx"));
        assertEquals(R.mipmap.type_xls, FileUtil.getFileIconByPath("a.xls"));
        assertEquals(R.mipmap.type_ppt, FileUtil.getFileIconByPath("a.pptx"));
        assertEquals(R.mipmap.type_pdf, FileUtil.getFileIconByPath("a.pdf"));
        assertEquals(R.mipmap.compressed, FileUtil.getFileIconByPath("a.zip"));
        assertEquals(R.mipmap.type_voice, FileUtil.getFileIconByPath("a.mp3"));
        assertEquals(R.mipmap.type_video, FileUtil.getFileIconByPath("a.MOV"));
        assertEquals(R.mipmap.fileunknown, FileUtil.getFileIconByPath("a.apk"));
    }

    @Test
    public void unitFormats() {
        assertEquals("9999", UnitFormatUtils.formatPerson(main, 9999));
        assertEquals("120K", UnitFormatUtils.formatPerson(main, 123456));
        assertEquals("100M+", UnitFormatUtils.formatPerson(main, 100000000));

        assertEquals("59 s", UnitFormatUtils.formatDate(main, 59));
        assertEquals("59 min", UnitFormatUtils.formatDate(main, 3599));
        assertEquals("1 h 30 min", UnitFormatUtils.formatDate(main, 5400));
        assertEquals("2 h", UnitFormatUtils.formatDate(main, 7200));
        assertEquals("1 d 1 h", UnitFormatUtils.formatDate(main, 90000));
        assertEquals("1 d", UnitFormatUtils.formatDate(main, 86400));

        assertEquals("999B", UnitFormatUtils.formatBytes(999, true));
        assertEquals("1.0K", UnitFormatUtils.formatBytes(1000, false));
        assertEquals("150KB", UnitFormatUtils.formatBytes(150 * 1024, true));
        // Half a unit under 1000 of the smaller one moves up a unit instead of printing "1000".
        assertEquals("1.0M", UnitFormatUtils.formatBytes((1 << 10) * 999 + 512, false));
        assertEquals("12.5M", UnitFormatUtils.formatBytes(12800 * 1024, false));
        assertEquals("1.0GB", UnitFormatUtils.formatBytes((1 << 20) * 999 + (1 << 19), true));
    }
}
