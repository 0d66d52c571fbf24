/*
 * Drives AddActivity, UploadActivity and UploadUCloudActivity through Robolectric against the test
 * server, checking that taps on tabs, rows and the upload button reach the server or the next
 * screen. Most tests write real files to shared storage and may record a file with the same MD5
 * under a second token, so the server already holds its content. They then open the add screen
 * with TOKEN, select rows and press rlUpload. A held file is recorded directly and named in a
 * success dialog, while the rest are queued in the Intent that starts TransferListActivity, whose
 * "apps" and "type" extras the tests read back.
 */
package io.flutter.plugins.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.cyjh.ddysdk.ddyobs.ObsFileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The upload screens nothing in the tree starts, opened by intent as Android would. */
public class AddScreensTest extends CloudDisk {

    private AddActivity openAdd() {
        // Shared storage is there on a phone; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the screen's requests at the test server; tests that want an unanswered check
        // overwrite HOST again after the screen is open, so the new host is the one the upload
        // meets.
        Config.HOST = server.url();
        return open(Robolectric.buildActivity(AddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddActivity.class).putExtra("token", TOKEN)).setup());
    }

    /** Names of the queued files a started transfer list got. */
    private static String queued(Intent transfer) {
        // Names are joined by single spaces and the trailing space is trimmed, so one queued file
        // gives just its name, e.g. "dog.jpg".
        StringBuilder names = new StringBuilder();
        // The "apps" extra is read back as a List of AppInfo, the form both the transfer list and
        // the progress screen receive.
        for (AppInfo app : (List<AppInfo>) transfer.getSerializableExtra("apps")) {
            names.append(app.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void theTabsSwitchPagesAndTheTransferButtonOpensTheTransferList() {
        AddActivity add = openAdd();
        ViewPager pager = add.findViewById(R.id.viewPager);
        // The tabs run App, 檔案, 圖片 as pages 0, 1 and 2; tapping by label checks both the label and
        // the page it selects.
        tap(add, "檔案");
        assertEquals(1, pager.getCurrentItem());
        // The file page opens at the root of shared storage, and the test waits until tvPath shows
        // that path.
        waitFor(() -> Environment.getExternalStorageDirectory().getPath().equals(((TextView) page(add, 1).findViewById(R.id.tvPath)).getText().toString()));
        tap(add, "圖片");
        assertEquals(2, pager.getCurrentItem());
        tap(add, "App");
        assertEquals(0, pager.getCurrentItem());

        // The transfer button starts TransferListActivity even with nothing selected; opened then
        // launches it from that Intent.
        add.findViewById(R.id.llTransfer).performClick();
        TransferListActivity transfer = opened(TransferListActivity.class);
        assertFalse(transfer.isFinishing());
    }

    @Test
    public void thePictureTabRecordsStoredPicturesAndUploadsTheOthers() throws Exception {
        // cat.png is recorded under token-2 with its real MD5, so the server holds its content
        // under another account; dog.jpg is known nowhere and must be sent as a file.
        File cat = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cat.png"), "cat");
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dog.jpg"), "dog");
        server.addToken("token-2");
        record("token-2", "cat.png", 3, 1, AddFileFragment.getFileMD5(cat));
        AddActivity add = openAdd();
        tap(add, "圖片");
        View pics = page(add, 2);
        RecyclerView grid = pics.findViewById(R.id.recyclerView);
        // The grid binds its cells only during layout, so shown lays it out on each poll until
        // both pictures have cells.
        waitFor(() -> {
            shown(pics);
            return grid.getChildCount() == 2;
        });
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Two selected pictures make the info text start with 上传(2项; the byte total that follows
        // is left unchecked.
        assertTrue(((TextView) pics.findViewById(R.id.tvInfo)).getText().toString().startsWith("上传(2项"));

        pics.findViewById(R.id.rlUpload).performClick();
        // On upload the cat is matched by MD5 and recorded for TOKEN straight away, which is why
        // it is TOKEN's first record and is named in the dialog before any transfer starts.
        waitFor(() -> dialogShows("cat.png\n上传成功！"));
        assertEquals("cat.png", server.files(TOKEN).get(0).get("appName").getAsString());
        tapInDialog("确认");
        // Confirming hands the remaining picture to the transfer list: the picture page sends type
        // 2, and only dog.jpg is queued because the cat is already recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(2, started.getIntExtra("type", -1));
        assertEquals("dog.jpg", queued(started));
        TransferListActivity transfer = opened(TransferListActivity.class);
        // The transfer list uploads the dog and finishes; its record follows the cat's with
        // fileType 3, and the add screen finishes as well.
        waitFor(transfer::isFinishing);
        assertEquals("dog.jpg", server.files(TOKEN).get(1).get("appName").getAsString());
        assertEquals(3, server.files(TOKEN).get(1).get("fileType").getAsInt());
        waitFor(add::isFinishing);
    }

    @Test
    public void theFileTabBrowsesAndRecordsAFileTheServerAlreadyHolds() throws Exception {
        // The note lies one folder below the storage root, and its MD5 is already held under
        // token-2.
        File notes = write(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt"), "some notes");
        server.addToken("token-2");
        record("token-2", "notes.txt", 2, 1, AddFileFragment.getFileMD5(notes));
        AddActivity add = openAdd();
        tap(add, "檔案");
        View files = page(add, 1);
        TextView path = files.findViewById(R.id.tvPath);
        // The file page lists the storage root, so the Download folder must appear before it can
        // be opened.
        waitFor(() -> shown(files).contains("Download"));
        // Tapping a folder row navigates into it, and tvPath follows to the note's parent folder.
        row(files, "Download").performClick();
        assertEquals(notes.getParent(), path.getText().toString());
        row(files, "notes.txt").performClick();
        // The ten bytes of "some notes" show as 10.000B, with 1项 for the single selection.
        assertEquals("上传(1项，共10.000B)", ((TextView) files.findViewById(R.id.tvInfo)).getText().toString());
        // llBackTop jumps back to the storage root, and the selection made in Download still
        // stands for the upload that follows.
        files.findViewById(R.id.llBackTop).performClick();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());

        files.findViewById(R.id.rlUpload).performClick();
        // The server holds the note's MD5, so it is recorded for TOKEN with fileType 2.
        waitFor(() -> server.files(TOKEN).size() == 1);
        assertEquals("notes.txt", server.files(TOKEN).get(0).get("appName").getAsString());
        assertEquals(2, server.files(TOKEN).get(0).get("fileType").getAsInt());
        waitFor(() -> dialogShows("notes.txt\n上传成功！"));
        tapInDialog("确认");
        assertTrue(add.isFinishing());
        // No request to aws/web/files was made, so no content upload started; confirming the
        // dialog finished the add screen because nothing was left to transfer.
        assertTrue(server.requests("aws/web/files").isEmpty());
    }

    @Test
    public void theAppTabListsThePickedApkAndSendsItToTheTransferList() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "apk bytes");
        AddActivity add = openAdd();
        // pick answers the picker the screen started on opening with the APK, served through
        // Picked, and the file lands on the App page, page 0.
        pick(add, apk);
        View apps = page(add, 0);
        row(apps, "game.apk").performClick();
        // The nine bytes of "apk bytes" make 9.000B.
        assertEquals("上传(1项，共9.000B)", ((TextView) apps.findViewById(R.id.tvInfo)).getText().toString());
        apps.findViewById(R.id.rlUpload).performClick();
        // No record matches this APK, so it goes to the transfer list as type 0.
        waitFor(() -> starts(TransferListActivity.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(0, started.getIntExtra("type", -1));
        assertEquals("game.apk", queued(started));
        // The check that decided this sent the file's MD5 as the first query parameter of
        // cloudDisk/getCloudDiskFile.
        assertEquals("fileMd5=" + AddFileFragment.getFileMD5(apk), server.requests("cloudDisk/getCloudDiskFile").get(0).query.split("&")[0]);
    }

    @Test
    public void theAppTabNamesAnApkTheServerHoldsAndTurnsTheButtonBackOn() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "apk bytes");
        server.addToken("token-2");
        // Recording the same MD5 under token-2 makes the server answer the check with a match.
        record("token-2", "game.apk", 1, 1, AddFileFragment.getFileMD5(apk));
        AddActivity add = openAdd();
        pick(add, apk);
        View apps = page(add, 0);
        row(apps, "game.apk").performClick();
        apps.findViewById(R.id.rlUpload).performClick();
        waitFor(() -> dialogShows("game.apk\n上传成功！"));
        // After the success dialog the upload button is enabled again, so another selection can be
        // sent without reopening the screen.
        assertTrue(apps.findViewById(R.id.rlUpload).isEnabled());
    }

    @Test
    public void anApkWhoseCheckGetsNoAnswerGoesToTheTransferList() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "apk bytes");
        AddActivity add = openAdd();
        pick(add, apk);
        View apps = page(add, 0);
        row(apps, "game.apk").performClick();
        Config.HOST = "http://127.0.0.1:1/"; // nothing listens there
        apps.findViewById(R.id.rlUpload).performClick();
        // An unanswered check is treated like an unknown file: the APK still reaches the transfer
        // list, to be sent whole.
        waitFor(() -> starts(TransferListActivity.class));
        assertEquals("game.apk", queued(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
    }

    @Test
    public void aFileWhoseCheckGetsNoAnswerGoesToTheTransferList() throws Exception {
        // The note lies at the storage root, so it is listed without opening a folder.
        write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "some notes");
        AddActivity add = openAdd();
        tap(add, "檔案");
        View files = page(add, 1);
        waitFor(() -> shown(files).contains("notes.txt"));
        row(files, "notes.txt").performClick();
        Config.HOST = "http://127.0.0.1:1/"; // nothing listens there
        files.findViewById(R.id.rlUpload).performClick();
        // The same fallback holds on the file page.
        waitFor(() -> starts(TransferListActivity.class));
        assertEquals("notes.txt", queued(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
    }

    @Test
    public void selectingAnApkWithASuffixLeavesTheFileOfItsShortNameAlone() throws Exception {
        File game = write(new File(Environment.getExternalStorageDirectory(), "Download/Game.apk"), "old");
        // Game.apk.1 shortens to Game.apk under the APK naming rule, the same name as the file
        // beside it.
        write(new File(game.getParent(), "Game.apk.1"), "new");
        AddActivity add = openAdd();
        tap(add, "檔案");
        View files = page(add, 1);
        waitFor(() -> shown(files).contains("Download"));
        row(files, "Download").performClick();
        row(files, "Game.apk.1").performClick();
        // Selecting the suffixed file must leave the bytes of Game.apk as "old".
        assertEquals("old", new String(Files.readAllBytes(game.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theTabsComeBackWithTheTokenWhenTheScreenIsRecreated() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "some notes");
        openAdd();
        ActivityController<?> screen = screens.get(screens.size() - 1);
        // recreate destroys and rebuilds the activity, so the new instance is taken from the
        // controller, and its pages must get the token back from the Intent or saved state.
        screen.recreate();
        AddActivity add = (AddActivity) screen.get();
        tap(add, "檔案");
        View files = page(add, 1);
        waitFor(() -> shown(files).contains("notes.txt"));
        row(files, "notes.txt").performClick();
        files.findViewById(R.id.rlUpload).performClick();
        waitFor(() -> starts(TransferListActivity.class));
        // The transfer list gets the same token the screen was opened with.
        assertEquals(TOKEN, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("token"));
    }

    /** An installed app whose package file is the given file. */
    private static void install(String packageName, String label, File file) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir points at the written file, so the app list shows its size and the upload
        // reads that path.
        info.applicationInfo.sourceDir = file.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void uploadActivitySendsTheSelectedAppsToThePhoneStorage() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "game.apk"), "apk bytes");
        install("com.example.game", "Game", apk);
        // The uploads list lives on the instance getInstance returns, which outlives the test, so
        // it is cleared before and after to hold only this test's path.
        ObsFileHelper.getInstance().uploads.clear();
        UploadActivity upload = open(Robolectric.buildActivity(UploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("userId", 5)).setup());
        View root = upload.getWindow().getDecorView();
        waitFor(() -> shown(root).contains("Game"));
        row(root, "Game").performClick();
        // One app of 9 bytes gives 上传应用(1)(9.000B).
        assertEquals("上传应用(1)(9.000B)", ((TextView) upload.findViewById(R.id.tvInfo)).getText().toString());
        upload.findViewById(R.id.rlUpload).performClick();
        waitFor(() -> upload.findViewById(R.id.llUploadingSuccess).isShown());
        // The upload sends the app's sourceDir, the written file, and the screen shows
        // llUploadingSuccess once done.
        assertEquals(List.of(apk.getPath()), ObsFileHelper.getInstance().uploads);
        ObsFileHelper.getInstance().uploads.clear();
    }

    @Test
    public void uploadActivityTellsOfAFailedUploadAndUnlocksTheScreen() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "game.apk"), "apk bytes");
        install("com.example.game", "Game", apk);
        UploadActivity upload = open(Robolectric.buildActivity(UploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("userId", 5)).setup());
        View root = upload.getWindow().getDecorView();
        waitFor(() -> shown(root).contains("Game"));
        row(root, "Game").performClick();
        // Deleting the package file after it is selected makes the upload fail.
        apk.delete();
        upload.findViewById(R.id.rlUpload).performClick();
        idle();
        // The failure shows the Upload_failed text as a toast and makes rlUpload visible again, so
        // the user can retry.
        assertEquals(upload.getString(R.string.Upload_failed), toast());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.rlUpload).getVisibility());
    }

    @Test
    public void uploadUCloudActivityAsksForASelectionThenOpensTheProgressScreen() throws Exception {
        File apk = write(new File(Environment.getExternalStorageDirectory(), "game.apk"), "apk bytes");
        install("com.example.game", "Game", apk);
        // token, uphoneId, userId and cloudId are all passed; the progress screen is checked for
        // the token and uphoneId.
        UploadUCloudActivity upload = open(Robolectric.buildActivity(UploadUCloudActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadUCloudActivity.class)
                        .putExtra("token", TOKEN).putExtra("uphoneId", 7).putExtra("userId", 5).putExtra("cloudId", 9)).setup());
        View root = upload.getWindow().getDecorView();
        waitFor(() -> shown(root).contains("Game"));
        upload.findViewById(R.id.rlUpload).performClick();
        // Pressing upload with no app selected shows a toast and starts nothing.
        assertEquals("请选择要上传的应用", toast());
        row(root, "Game").performClick();
        upload.findViewById(R.id.rlUpload).performClick();
        // getNextStartedActivity consumes the Intent, so the progress screen is never launched
        // here; the selected app travels in the same "apps" extra the transfer list uses.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UploadProgressActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Game", queued(started));
        assertEquals(TOKEN, started.getStringExtra("token"));
        assertEquals(7, started.getIntExtra("uphoneId", 0));
    }
}
