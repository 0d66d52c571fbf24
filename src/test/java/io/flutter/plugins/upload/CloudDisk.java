/*
 * Shared helpers for the cloud-disk screen tests, built on AppTest's server and view helpers.
 * Every activity a test opens goes through open, which keeps its controller in screens so
 * closeScreens can tear it down afterwards. record posts file records to the server as the screens
 * would. The view helpers lay a page out, find a row by its text and fetch a tab's fragment, and
 * pick answers the system picker through the Picked provider, whose content URIs map straight back
 * to a file path.
 */
package io.flutter.plugins.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cccloudphone.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugins.AppTest;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** What the cloud-disk tests share: the screens they open, file records on the server, taps and picks. */
abstract class CloudDisk extends AppTest {
    /**
     * Controllers of every screen this test opened, in order; tests take the first or last to
     * recreate a screen.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // EventBus is static: screens left alive would receive the next test's events.
        for (ActivityController<?> screen : screens) {
            // Each screen is walked through pause, stop and destroy, the order Android uses, so
            // its teardown runs.
            screen.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.get();
    }

    /** Waits for the screen the app starts (from a worker thread, some do) and launches it as Android would. */
    <T extends Activity> T opened(Class<T> type) {
        waitFor(() -> starts(type));
        return open(launched(type));
    }

    /** Whether the screen is the last one the app asked to start; a permission request may be there before it. */
    static boolean starts(Class<? extends Activity> type) {
        // peekNextStartedActivity leaves the Intent queued, so a later peek or
        // getNextStartedActivity still sees it; an Intent without a component never matches.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** Records a file on the server as the upload screens do. */
    void record(String token, String name, int type, long kb, String md5) throws Exception {
        // The record carries a name, type, size in KB and MD5, plus fixed store and version
        // fields; fileName is the MD5 with .bin, and all three URLs point at files/<name> on the
        // test server.
        String json = new JSONObject().put("appName", name).put("fileType", type).put("storage", kb).put("fileMd5", md5)
                .put("appStore", "com.example").put("versionName", "1.0").put("fileName", md5 + ".bin")
                .put("fileUrl", server.url() + "files/" + name).put("imgUrl", server.url() + "files/" + name)
                .put("hwFileUrl", server.url() + "files/" + name).toString();
        // The Authorization header picks the account, so recording under token-2 lets a screen
        // opened with TOKEN find a held MD5 without that file being in its own list; the response
        // is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "cloudDisk/userFile").header("Authorization", token)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build()).execute().close();
    }

    /** The page of a tab, as FragmentPagerAdapter tags it. */
    static View page(AppCompatActivity a, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page is
        // found only after the pager has created its fragment.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and only while it is still showing.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    static void tapInDialog(String text) {
        tap(dialog(), text);
    }

    /** The list row that shows the text. */
    static View row(View page, String text) {
        // The page is laid out first so the list binds its rows before the text is searched.
        shown(page);
        View v = find(page, text);
        // Climbs from the matched text view to the ancestor that sits directly in a RecyclerView,
        // which is the row that takes clicks.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lays the page out as a frame would (lists bind their rows then) and returns its texts. */
    static List<String> shown(View page) {
        // Exact 1080 by 1920 pixels give every list room for the rows the tests look for.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        return texts(page);
    }

    /** Answers the picker the screen launched with a document, as the system picker would. */
    static void pick(Activity screen, File file) {
        // getNextStartedActivity removes the picker Intent from the queue, so a later starts check
        // sees the screen started after it.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result carries only the content URI; the screen learns name and size from
        // Picked.query and the bytes from the stream supplier.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Picked.uri(file)));
        // Idling lets the screen handle the result before the test reads its rows.
        idle();
    }

    static File write(File file, String content) throws IOException {
        // Parent folders are created and an existing file is overwritten, so tests can write under
        // Download or DCIM on fresh storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A document provider as the system picker hands out: a file's name and size, and its content. */
    public static class Picked extends ContentProvider {
        static Uri uri(File file) {
            // Registers the provider under the authority picked on each call; the URI's path is
            // the file's absolute path, which query turns back into a File.
            Robolectric.setupContentProvider(Picked.class, "picked");
            Uri uri = Uri.parse("content://picked" + file.getAbsolutePath());
            // Opening the URI streams the file's current bytes; a missing file fails the test with
            // an AssertionError.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // One row with display name and byte length, the two columns a picker result is read
            // for, e.g. game.apk with 9.
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
