/*
 * Drives WebViewActivity's WebView clients directly through Robolectric shadows: the start page
 * and outside links, the SSL error dialog, page alerts, and the file chooser with its gallery,
 * camera, permission and cancel paths. open() must run first in each test because it sets screen
 * and web. chosen collects, in order, every value the activity hands to the chooser callback, so a
 * test indexes it by how many chooser rounds it has run, and a null entry means the page got
 * nothing.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cccloudphone.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Uri[]> chosen = new ArrayList<>();
    private WebViewActivity screen;
    private WebView web;

    private void open() {
        // setup() takes the activity to resumed, so the WebView and its clients exist before
        // shadowOf(web) is asked for them.
        screen = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        web = screen.findViewById(R.id.web_view);
    }

    /** The page's file input asks for a file; the chooser's first (or second) item is tapped. */
    private ShadowActivity.IntentForResult choose(int item) {
        showChooser();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The two labels must come in this order: item 0 picks from the gallery and item 1 takes a
        // photo, as the tests below assert.
        assertEquals("[相簿, 拍照]", Arrays.toString(dialog.getItems()));
        dialog.clickOnItem(item);
        // With a permission missing this is the permission request rather than a pick, as the last
        // test shows.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private void showChooser() {
        // A minimal image-only, single-file params object; assertTrue requires the chrome client
        // to take the request by returning true.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
    }

    @Test
    public void loadsItsPageAndOpensFacebookLinksOutsideOnce() {
        open();
        assertEquals("https://www.facebook.com/profile.php?id=000000000000000", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load an ordinary link itself; true means the activity handled it
        // with one ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/help"));
        String link = "https://m.facebook.com/groups/1";
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
        // No second started activity proves the outside link was opened exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sslErrorAsksThenContinueProceedsAndCancelCancels() {
        open();
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null SslError is passed; each error shows its own dialog, and the answer order proves
        // the first got proceed and the second cancel.
        client.onReceivedSslError(web, handler, null);
        tap(dialog(), "Continue");
        client.onReceivedSslError(web, handler, null);
        tap(dialog(), "Cancel");
        assertEquals(Arrays.asList("proceed", "cancel"), answers);
    }

    @Test
    public void fileChooserHandsThePickedImageOrPhotoToThePage() {
        // Both permissions are granted up front, so tapping an item goes straight to the picker or
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        open();
        ShadowActivity.IntentForResult pick = choose(0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/5");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen.get(0));

        ShadowActivity.IntentForResult photo = choose(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The camera writes into a file-provider URI the activity supplies; a RESULT_OK with null
        // data hands that same URI to the page.
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.chuanchuanyun.android.fileprovider", output.getAuthority());
        shadowOf(screen).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen.get(1));
    }

    @Test
    public void pageAlertShowsAsToast() {
        open();
        boolean[] confirmed = {false};
        // The receiver flips the flag when the activity confirms the result, so the page is not
        // left waiting on the alert.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "https://example.com/", "Saved", result));
        assertEquals("Saved", toast());
        assertTrue(confirmed[0]);
    }

    @Test
    public void declinedPermissionCancelledPickOrDialogGiveThePageNothing() {
        open();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, choose(0).intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Denying shows the settings hint toast and answers the page with null as the first entry.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("請去\"設定\"開啟本應用程式的媒體檔案讀取權限", toast());
        assertNull(chosen.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A cancelled pick answers null as the second entry.
        shadowOf(screen).receiveResult(choose(0).intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        showChooser();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // idle() runs the dialog's cancel handling; size 3 proves each path answered the page
        // exactly once.
        idle();
        assertEquals(3, chosen.size());
        assertNull(chosen.get(2));
    }
}
