/*
 * Exercises CloudStorageActivity as the Flutter side opens it, through the uploadApp call of the
 * jump_plugin channel, against the test server. Records are placed on the server first; the tests
 * then read the storage text and tab pages, manage and delete records, and push and install to
 * device codes. Other tests add files through the add dialog, the picker and TransferListActivity,
 * checking which storage paths and request bodies reached the server. The last test pins the APK
 * naming rule that three classes share.
 */
package io.flutter.plugins.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cccloudphone.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The cloud disk as Dart opens it: jump_plugin uploadApp starts CloudStorageActivity. */
public class CloudStorageTest extends CloudDisk {

    private CloudStorageActivity open(String token, String codes) {
        // The call carries the token, a comma-separated list of device codes, English as the
        // language and the test server as base URL; launched then builds the screen the plugin
        // started.
        call("com.chuanchuanyun.android/jump_plugin", "uploadApp", args("token", token, "codes", codes, "languageCd", "en", "baseUrl", server.url()));
        return open(launched(CloudStorageActivity.class));
    }

    private void record(String name, int type, long kb) throws Exception {
        // The name doubles as the MD5, which keeps records distinct without writing any file.
        record(TOKEN, name, type, kb, name);
    }

    @Test
    public void listsTheFilesOfEachTypeAndTheStorageUsed() throws Exception {
        server.setQuota(10 * 1024 * 1024);
        record("game.apk", 1, 1024 * 1024);
        record("notes.txt", 2, 512 * 1024);
        record("cat.png", 3, 1024);
        CloudStorageActivity screen = open(TOKEN, "BD1");
        TextView space = screen.findViewById(R.id.tvSpace);
        waitFor(() -> space.getText().length() > 0);
        // Sizes are in KB: 1048576 + 524288 + 1024 KB is about 1.501 GB, shown to two places as
        // 1.50GB, against a quota of 10485760 KB shown as 10GB.
        assertEquals("1.50GB/10GB", space.getText().toString());
        // Page 0 lists every type together.
        waitFor(() -> shown(page(screen, 0)).contains("cat.png"));
        assertTrue(shown(page(screen, 0)).containsAll(List.of("game.apk", "notes.txt", "cat.png")));

        // With English labels, the File tab is page 2 and lists only type 2, so the type 3 picture
        // is absent.
        tap(screen, "File");
        waitFor(() -> shown(page(screen, 2)).contains("notes.txt"));
        assertFalse(shown(page(screen, 2)).contains("cat.png"));
    }

    @Test
    public void manageSelectsFilesAndDeleteRemovesThem() throws Exception {
        record("game.apk", 1, 1024);
        record("notes.txt", 2, 2048);
        CloudStorageActivity screen = open(TOKEN, "BD1");
        View all = page(screen, 0);
        waitFor(() -> shown(all).contains("notes.txt"));
        // The delete icon switches the list into manage mode, which shows the llDelete bar.
        screen.findViewById(R.id.ivDelete).performClick();
        assertTrue(all.findViewById(R.id.llDelete).isShown());
        row(all, "notes.txt").performClick();
        // One selected row shows as Select all（1）, with full-width brackets.
        assertEquals("Select all（1）", ((TextView) all.findViewById(R.id.tvSelectAll)).getText().toString());
        all.findViewById(R.id.rlDelete).performClick();
        // Deleting removes the record on the server, the list reloads without it, and manage mode
        // ends.
        waitFor(() -> !shown(all).contains("notes.txt"));
        assertEquals("game.apk", server.files(TOKEN).get(0).get("appName").getAsString());
        assertEquals(1, server.files(TOKEN).size());
        assertTrue(shown(all).contains("game.apk"));
        assertFalse(all.findViewById(R.id.llDelete).isShown());
    }

    @Test
    public void pushSendsTheFileToEachDeviceOfTheScreen() throws Exception {
        // Two device records let the push reach both codes the screen was opened with.
        server.addDevice("{\"code\":\"BD1\"}");
        server.addDevice("{\"code\":\"BD2\"}");
        record("game.apk", 1, 1024);
        record("cat.png", 3, 1024);
        CloudStorageActivity screen = open(TOKEN, "BD1,BD2");
        View all = page(screen, 0);
        waitFor(() -> shown(all).contains("cat.png"));
        // rlPush is the push button inside a row; a picture push goes once to each device code.
        row(all, "cat.png").findViewById(R.id.rlPush).performClick();
        // Each answer shows its toast; the answers may come in any order.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The second record is cat.png; its pushedTo is read as JSON text, so the order of the
        // codes does not matter.
        String pushedTo = server.files(TOKEN).get(1).get("pushedTo").toString();
        assertTrue(pushedTo.contains("\"BD1\"") && pushedTo.contains("\"BD2\""));
        // A picture push reports the DCIM folder.
        assertEquals("Done, sent to the DCIM folder", toast());

        row(all, "game.apk").findViewById(R.id.rlInstall).performClick();
        // Installing the APK also answers once per device, making four toasts in all, after which
        // the row reads Installed and its install button is disabled.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Installing", toast());
        assertTrue(shown(all).contains("Installed"));
        assertFalse(row(all, "game.apk").findViewById(R.id.rlInstall).isEnabled());
    }

    @Test
    public void aRefusedPushShowsWhyAndAnEmptyTabShowsTheEmptyView() throws Exception {
        record("game.apk", 1, 1024);
        record("notes.txt", 2, 1024);
        // NOSUCH names no device on the server; each refusal shows its message as a toast.
        CloudStorageActivity screen = open(TOKEN, "NOSUCH");
        View all = page(screen, 0);
        waitFor(() -> shown(all).contains("notes.txt"));
        row(all, "game.apk").findViewById(R.id.rlInstall).performClick();
        waitFor(() -> "no such device".equals(toast()));
        row(all, "notes.txt").findViewById(R.id.rlPush).performClick();
        waitFor(() -> "The file already exists".equals(toast()));

        tap(screen, "Image");
        View images = page(screen, 3);
        // The Image tab, page 3, has no records, so llNoFile replaces the list.
        waitFor(() -> images.findViewById(R.id.llNoFile).isShown());
        assertFalse(images.findViewById(R.id.recyclerView).isShown());
    }

    /** Adds the file through the add button and the transfer list; returns its record once the storage screen lists it. */
    private JsonObject addThroughTheTransferList(String kind, File file) {
        CloudStorageActivity screen = open(TOKEN, "BD1");
        screen.findViewById(R.id.llAdd).performClick();
        // The kind label chosen in the dialog decides how the picked file is sent; Confirm hands
        // it to the transfer list.
        tapInDialog(kind);
        pick(screen, file);
        tapInDialog("Confirm");
        TransferListActivity transfer = opened(TransferListActivity.class);
        waitFor(transfer::isFinishing);
        waitFor(() -> shown(page(screen, 0)).contains(file.getName()));
        // get(0) is the only record, since none existed before this upload.
        return server.files(TOKEN).get(0);
    }

    @Test
    public void anApkAddedThroughTheTransferListIsStoredAndRecordedUnderItsOwnName() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "apk bytes");
        JsonObject record = addThroughTheTransferList("App", apk);
        String md5 = TransferListActivity.getFileMD5(apk);
        // The content is stored under files/<md5>.apk, the path the second aws/web/files request
        // asks for, yet the record keeps the picked name game.apk, type 1 and the MD5.
        assertEquals("fileName=files/" + md5 + ".apk", server.requests("aws/web/files").get(1).query);
        assertEquals("apk bytes", server.requests("upload/files/" + md5 + ".apk").get(0).body);
        assertEquals("game.apk", record.get("appName").getAsString());
        assertEquals(1, record.get("fileType").getAsInt());
        assertEquals(md5, record.get("fileMd5").getAsString());
    }

    @Test
    public void aFileAddedThroughTheTransferListIsStoredAndRecorded() throws Exception {
        File notes = write(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt"), "some notes");
        JsonObject record = addThroughTheTransferList("File", notes);
        String md5 = TransferListActivity.getFileMD5(notes);
        // A file that is not an APK keeps its own extension in the storage path, here .txt, and is
        // recorded as type 2.
        assertEquals("some notes", server.requests("upload/files/" + md5 + ".txt").get(0).body);
        assertEquals("notes.txt", record.get("appName").getAsString());
        assertEquals(2, record.get("fileType").getAsInt());
    }

    @Test
    public void anApkAddedAsAFileIsRecordedWithTheIconItCarries() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/tool.apk"), "apk bytes");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tool";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tool.apk");
        // Archive info is registered for the APK's copy in the cache directory, the path the
        // package is read from, so the record gets its package name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(copy.getAbsolutePath(), info);
        JsonObject record = addThroughTheTransferList("File", apk);
        assertEquals("com.example.tool", record.get("appStore").getAsString());
        String icon = record.get("imgUrl").getAsString();
        // The icon goes to the server as a PNG under files/ and is uploaded exactly once.
        assertTrue(icon, icon.startsWith(server.url() + "files/") && icon.endsWith(".png"));
        assertEquals(1, server.requests("upload/" + icon.substring(server.url().length())).size());
    }

    @Test
    public void aFileWhoseCheckFailsGoesToTheTransferListWhichSaysTheUploadFailed() throws Exception {
        File notes = write(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt"), "some notes");
        CloudStorageActivity screen = open(TOKEN, "BD1");
        TextView space = screen.findViewById(R.id.tvSpace);
        // The wait lets the storage text and the empty first page load while the server is up, so
        // stopping it afterwards fails only the upload path.
        waitFor(() -> space.getText().length() > 0 && page(screen, 0).findViewById(R.id.llNoFile).isShown());
        server.stop();
        screen.findViewById(R.id.llAdd).performClick();
        tapInDialog("File");
        pick(screen, notes);
        tapInDialog("Confirm");
        TransferListActivity transfer = opened(TransferListActivity.class);
        // The transfer list still opens after the failed check, then finishes with one toast
        // saying the upload failed.
        waitFor(() -> transfer.isFinishing() && ShadowToast.shownToastCount() == 1);
        assertEquals("Upload failed, please try again later", toast());
    }

    @Test
    public void theTabsStillListAfterTheScreenIsRecreated() throws Exception {
        record("notes.txt", 2, 1024);
        open(TOKEN, "BD1");
        ActivityController<?> controller = screens.get(0);
        // recreate rebuilds the screen from its saved state; the File tab must still list from the
        // server with the token it came with.
        controller.recreate();
        CloudStorageActivity screen = (CloudStorageActivity) controller.get();
        tap(screen, "File");
        waitFor(() -> shown(page(screen, 2)).contains("notes.txt"));
    }

    @Test
    public void normalizeToApkKeepsASingleApkSuffix() {
        // Each case is an input then its expected output: a doubled .apk is cut to one, an
        // upper-case APK with a numeric suffix becomes Game.apk, and other names, empty and null
        // pass through unchanged.
        String[][] cases = {{"kkk.apk.apk", "kkk.apk"}, {"Game.APK.1", "Game.apk"}, {"notes.txt", "notes.txt"}, {"", ""}, {null, null}};
        // The three copies of the rule must agree on every case.
        for (String[] c : cases) {
            assertEquals(c[1], TransferListActivity.normalizeToApk(c[0]));
            assertEquals(c[1], AddFileFragment.normalizeToApk(c[0]));
            assertEquals(c[1], CloudStorageActivity.normalizeToApk(c[0]));
        }
    }
}
