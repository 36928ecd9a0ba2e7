/*
 * Drives MainActivity's FTP features end to end. Each test may start an embedded Apache FtpServer
 * over a temporary home folder and seeds files on either side. It then clicks the tab or button a
 * user would and waits for the toast the transfer posts before checking files and list adapters.
 * setUp clears the local data files and makes the voice folder under home. stopServer shuts the
 * server after each test so the next one can bind the same port again. Starting, clicking, reading
 * and writing come from MainActivityTest's static helpers. AudioProvider serves a picked document
 * whose name is only available by query.
 */
package id.drasatro.dataeditor;

import static id.drasatro.dataeditor.MainActivityTest.PIS_ROWS;
import static id.drasatro.dataeditor.MainActivityTest.ROUTE_ROWS;
import static id.drasatro.dataeditor.MainActivityTest.click;
import static id.drasatro.dataeditor.MainActivityTest.idle;
import static id.drasatro.dataeditor.MainActivityTest.localFile;
import static id.drasatro.dataeditor.MainActivityTest.read;
import static id.drasatro.dataeditor.MainActivityTest.rowText;
import static id.drasatro.dataeditor.MainActivityTest.start;
import static id.drasatro.dataeditor.MainActivityTest.tap;
import static id.drasatro.dataeditor.MainActivityTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Download, upload and the voice files, run from MainActivity against Apache FtpServer, the
 * stand-in for the PIS's FTP server, on 127.0.0.1 port 2121 with an anonymous, writable home that
 * holds VOC.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFtpTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private File home;
    private FtpServer server;

    @Before
    public void setUp() throws IOException {
        // MainActivityTest's @Before does not apply to this class, so its cleanup is called by
        // hand here: it makes the storage folder and deletes both local data files.
        new MainActivityTest().clearData();
        home = temporaryFolder.newFolder("home");
        // The later Files.write calls into VOC/... need this folder to exist already, because
        // Files.write does not create parent folders.
        new File(home, Global.MP3_DIR).mkdir();
    }

    @After
    public void stopServer() {
        // server stays null when a test never starts one, as in the download without a server.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(Global.FTP_PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName(Global.FTP_USERNAME);
        user.setHomeDirectory(home.getAbsolutePath());
        // Apache FtpServer refuses STOR and DELE without WritePermission, so the upload and delete
        // tests depend on it; listing and downloading do not.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // The user goes into the factory's user manager before the server is built from that
        // factory.
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    /** Waits for a background thread's toast, running what it posts to the main thread. */
    private static void waitForToast(String text) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; each idle runs what the background thread has
        // posted to the main looper, and the assert below then reports the last toast seen.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Reset so that a later wait for the same text, like the repeated list toasts in the voice
        // tests, cannot match this old toast at once.
        ShadowToast.reset();
    }

    private File remote(String name) {
        return new File(home, name);
    }

    @Test
    public void downloadFillsFilesAndLists() throws Exception {
        startServer();
        // The server holds the files under their plain names, while the download stores them
        // locally under the _TEMP names checked below.
        write(remote(Global.PIS_DATA), PIS_ROWS);
        write(remote(Global.ROUTE_LIST), ROUTE_ROWS);
        MainActivity activity = start();
        click(activity, "DOWNLOAD");
        waitForToast("Download sukses");
        assertEquals(PIS_ROWS, read(localFile(Global.PIS_DATA_TEMP)));
        assertEquals(ROUTE_ROWS, read(localFile(Global.ROUTE_LIST_TEMP)));
        // Both lists are rebuilt from the downloaded files: two PIS rows, and the first route's
        // text in row 0.
        assertEquals(2, activity.listViewPIS.getAdapter().getCount());
        assertEquals("Blok M - Kota", rowText(activity.listViewRute, 0, R.id.tvText));
    }

    @Test
    public void downloadWithoutServerFailsAndKeepsFiles() throws Exception {
        // No startServer here, so connecting fails; the file written before start must stay as it
        // was and still fill the list with its two rows.
        write(localFile(Global.PIS_DATA_TEMP), PIS_ROWS);
        MainActivity activity = start();
        click(activity, "DOWNLOAD");
        waitForToast("Download gagal");
        assertEquals(PIS_ROWS, read(localFile(Global.PIS_DATA_TEMP)));
        assertEquals(2, activity.listViewPIS.getAdapter().getCount());
    }

    @Test
    public void uploadSendsBothFiles() throws Exception {
        startServer();
        write(localFile(Global.PIS_DATA_TEMP), PIS_ROWS);
        write(localFile(Global.ROUTE_LIST_TEMP), ROUTE_ROWS);
        MainActivity activity = start();
        click(activity, "UPLOAD");
        waitForToast("Upload sukses");
        assertEquals(PIS_ROWS, read(remote(Global.PIS_DATA)));
        assertEquals(ROUTE_ROWS, read(remote(Global.ROUTE_LIST)));
    }

    @Test
    public void voiceTabListsVocWithSizes() throws Exception {
        startServer();
        // 3000 zero bytes: 3000 / 1024 is 2.93, and the row must show 2 KB, so the size is
        // expected in whole kilobytes rounded down.
        Files.write(remote("VOC/halte_a.mp3").toPath(), new byte[3000]);
        MainActivity activity = start();
        // Checking the voice tab starts the listing of VOC, which ends in the toast awaited next.
        activity.radioButtonMp3.performClick();
        waitForToast("Mengambil daftar suara sukses");
        assertEquals(1, activity.listViewMp3.getAdapter().getCount());
        assertEquals("halte_a.mp3", rowText(activity.listViewMp3, 0, R.id.textViewMp3));
        assertEquals("2 KB", rowText(activity.listViewMp3, 0, R.id.textViewMp3Size));
    }

    @Test
    public void pickedVoiceFilesArriveByteForByte() throws Exception {
        startServer();
        // Seeded random data repeats from run to run and, at 70000 bytes, holds CR and LF values
        // that an ASCII-mode transfer could change, so byte-for-byte equality at the end shows the
        // files went in binary.
        byte[][] contents = {new byte[70000], new byte[1234]};
        new Random(7).nextBytes(contents[0]);
        new Random(8).nextBytes(contents[1]);
        File one = temporaryFolder.newFile("satu.mp3");
        File two = temporaryFolder.newFile("dua.mp3");
        Files.write(one.toPath(), contents[0]);
        Files.write(two.toPath(), contents[1]);
        MainActivity activity = start();
        activity.radioButtonMp3.performClick();
        waitForToast("Mengambil daftar suara sukses");

        click(activity, "TAMBAH");
        // On the voice tab TAMBAH opens the document picker instead of a dialog, and the test
        // answers that request directly.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A document provider names the second file by an id; its name comes from the provider.
        AudioProvider.file = two;
        // Registers AudioProvider under the authority that the second URI uses; the static file
        // field is set first because Robolectric, not the test, makes the provider instance.
        Robolectric.setupContentProvider(AudioProvider.class, "id.drasatro.dataeditor.test");
        // The first pick is a file URI whose last path segment already is satu.mp3.
        ClipData clipData = ClipData.newRawUri("suara", Uri.fromFile(one));
        clipData.addItem(new ClipData.Item(Uri.parse("content://id.drasatro.dataeditor.test/document/audio%3A1234")));
        Intent result = new Intent();
        result.setClipData(clipData);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // The progress dialog is showing while the uploads run.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // After both uploads the voice list is fetched again, which gives this toast, and it must
        // then count both files.
        waitForToast("Mengambil daftar suara sukses");
        assertArrayEquals(contents[0], Files.readAllBytes(remote("VOC/satu.mp3").toPath()));
        assertArrayEquals(contents[1], Files.readAllBytes(remote("VOC/dua.mp3").toPath()));
        assertEquals(2, activity.listViewMp3.getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTappedVoiceFile() throws Exception {
        startServer();
        Files.write(remote("VOC/halte_a.mp3").toPath(), new byte[10]);
        MainActivity activity = start();
        activity.radioButtonMp3.performClick();
        waitForToast("Mengambil daftar suara sukses");
        // tap makes row 0 the selected row before HAPUS acts on it.
        tap(activity.listViewMp3, 0);
        click(activity, "HAPUS");
        // The success toast names the deleted file, and a fresh listing with its own toast
        // follows.
        waitForToast("Menghapus file halte_a.mp3 sukses");
        assertFalse(remote("VOC/halte_a.mp3").exists());
        waitForToast("Mengambil daftar suara sukses");
        assertEquals(0, activity.listViewMp3.getAdapter().getCount());

        // With the list emptied, a new file is the selected one without a tap.
        Files.write(remote("VOC/halte_b.mp3").toPath(), new byte[10]);
        // Checking the tab again reloads the listing, so halte_b.mp3 becomes the only row.
        activity.radioButtonMp3.performClick();
        waitForToast("Mengambil daftar suara sukses");
        click(activity, "HAPUS");
        waitForToast("Menghapus file halte_b.mp3 sukses");
        waitForToast("Mengambil daftar suara sukses");
    }

    /** A picker's document provider: its URIs end in an id, and the file's name is a column. */
    public static class AudioProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider; the test sets it before
         * setupContentProvider.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI and projection and answers every query with one row whose
            // DISPLAY_NAME is the file's name, dua.mp3 in the test.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens that same file read-only for any URI and mode, so reading the picked document
            // yields its bytes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
