/*
 * Drives MainActivity under Robolectric through start-up, the GPS labels and the add, edit and
 * delete dialogs for PIS points and routes. It checks both the list adapters and the exact text
 * written to the local data files. Static helpers start the activity with every permission
 * granted, click buttons by their text, tap rows, fill and save the latest dialog and read or
 * write files. MainActivityFtpTest reuses these helpers. Each click and save runs the main looper
 * until idle, so what the activity posted has happened before the next assertion. clearData runs
 * before every test so each one starts without local data files.
 */
package id.drasatro.dataeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Run from MainActivity as a user would: start, position, GPS points and routes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Eight permissions: start grants all of them, and the first test checks that a start without
     * them asks for exactly this many.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * A PIS row is route, longitude, latitude, course, text and voice file, with coordinates at
     * eight decimals and course at one, because the files the activity writes are compared
     * character for character.
     */
    static final String PIS_ROWS = "K1,106.80000000,-6.20000000,90.0,Halte A,a.mp3\n"
            + "K2,106.90000000,-6.30000000,180.0,Halte B,b.mp3\n";
    /**
     * A route row is route id and text; the text may hold spaces and dashes but no comma, which
     * separates the fields.
     */
    static final String ROUTE_ROWS = "K1,Blok M - Kota\nK2,Pulogadung - Harmoni\n";

    // Global.EX_STOR_PATH is fixed once per sandbox, so each test makes sure its folder is there.
    @Before
    public void clearData() {
        new File(Global.EX_STOR_PATH).mkdirs();
        // delete just returns false when the file is absent, which is the usual case and needs no
        // check.
        localFile(Global.PIS_DATA_TEMP).delete();
        localFile(Global.ROUTE_LIST_TEMP).delete();
    }

    static File localFile(String name) {
        return new File(Global.EX_STOR_PATH, name);
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static MainActivity start() {
        // Granting before the build means onCreate already sees the permissions; setup then takes
        // the activity through create, start and resume until it is visible.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button that shows this word, as a user would. */
    static void click(Activity activity, String word) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches views whose text contains the word, ignoring case; get(0)
        // throws if none matches, and assertTrue fails, naming the word, when the view has no
        // click listener.
        activity.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(word, views.get(0).performClick());
        // Runs what the click posted to the main looper, such as showing a dialog.
        idle();
    }

    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text comes from the
        // data, independent of which rows the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // Calls the list's OnItemClickListener, which in RouteListAdapter stores the position as
        // the selected row; that listener does not use the view, so null is enough there.
        list.performItemClick(null, position, position);
    }

    static AlertDialog dialog() {
        // The latest AlertDialog shown in this test, or null when none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String field(int id) {
        return ((EditText) dialog().findViewById(id)).getText().toString();
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static void save() {
        // The positive button saves the dialog; idle then runs its posted work so lists and files
        // are updated before the checks.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startAsksPermissionsThenMakesFolderAndShowsFiles() throws IOException {
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without granted permissions, the activity asks for all eight and leaves ftp unset.
        assertEquals(8, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
        assertNull(asking.ftp);

        // Removes the folder if it is empty, so the granted start below has to create it again.
        new File(Global.EX_STOR_PATH).delete();
        MainActivity granted = start();
        assertTrue(new File(Global.EX_STOR_PATH).isDirectory());
        assertNotNull(granted.ftp);
        assertNotNull(granted.location);
        assertTrue(granted.radioButtonPIS.isChecked());
        ViewGroup lists = (ViewGroup) granted.listViewPIS.getParent();
        // The PIS list is the last child of its parent, so it is drawn after its siblings and over
        // them where they overlap.
        assertEquals(granted.listViewPIS, lists.getChildAt(lists.getChildCount() - 1));

        // A blank last line, as a hand-edited file may have, ends the reading, not the app.
        write(localFile(Global.PIS_DATA_TEMP), PIS_ROWS + "\n");
        write(localFile(Global.ROUTE_LIST_TEMP), ROUTE_ROWS);
        MainActivity activity = start();
        assertEquals(2, activity.listViewPIS.getAdapter().getCount());
        // Row 1 shows the second line's route, its longitude as stored text and its stop text.
        assertEquals("K2", rowText(activity.listViewPIS, 1, R.id.tvRute));
        assertEquals("106.90000000", rowText(activity.listViewPIS, 1, R.id.tvLon));
        assertEquals("Halte B", rowText(activity.listViewPIS, 1, R.id.tvText));
        assertEquals(2, activity.listViewRute.getAdapter().getCount());
        assertEquals("Pulogadung - Harmoni", rowText(activity.listViewRute, 1, R.id.tvText));
    }

    @Test
    public void gpsFixIsShownAndPrefillsTheAddDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.827153);
        fix.setLatitude(-6.175392);
        fix.setBearing(45.25f);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        // The labels show the raw location values without padding.
        assertEquals("Lon: 106.827153", activity.textViewLon.getText().toString());
        assertEquals("Lat: -6.175392", activity.textViewLat.getText().toString());
        assertEquals("Cog: 45.25", activity.textViewCog.getText().toString());

        click(activity, "TAMBAH");
        assertEquals("106.82715300", field(R.id.editTextLon));
        assertEquals("-6.17539200", field(R.id.editTextLat));
        // Course 45.25 enters the dialog with one decimal, rounded up to 45.3, while longitude and
        // latitude get eight decimals.
        assertEquals("45.3", field(R.id.editTextCog));

        // The typed 0 shows that the button below overwrites the field with the newest location.
        type(R.id.editTextLon, "0");
        // Location asks for a fix at most every 2 s and after 10 m.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fix.setLongitude(107.5);
        // The current clock time marks this location as newer than the first, 3 s later, and 107.5
        // lies far more than 10 m from 106.827153.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        dialog().findViewById(R.id.buttonSetCurrLoc).performClick();
        assertEquals("107.50000000", field(R.id.editTextLon));

        controller.pause().stop().destroy();
        // Destroying the activity must remove its location listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsOffShowsThePrompt() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        // With the GPS provider off, start must show the Aktifkan Lokasi dialog.
        assertEquals("Aktifkan Lokasi", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void addGpsPointWritesLokasi() throws IOException {
        MainActivity activity = start();
        click(activity, "TAMBAH");
        type(R.id.editTextRute, "K3");
        type(R.id.editTextLon, "106.5");
        type(R.id.editTextLat, "-6.1");
        type(R.id.editTextCog, "270");
        // The comma in the text becomes a space, because a comma would split the row's fields;
        // 106.5 and 270 are written as 106.50000000 and 270.0.
        type(R.id.editTextTeks, "Halte C,Utara");
        type(R.id.editTextMp3, "c.mp3");
        save();
        assertEquals(1, activity.listViewPIS.getAdapter().getCount());
        assertEquals("Halte C Utara", rowText(activity.listViewPIS, 0, R.id.tvText));
        assertEquals("K3,106.50000000,-6.10000000,270.0,Halte C Utara,c.mp3\n",
                read(localFile(Global.PIS_DATA_TEMP)));
    }

    @Test
    public void editGpsPointReplacesTappedRow() throws IOException {
        write(localFile(Global.PIS_DATA_TEMP), PIS_ROWS);
        MainActivity activity = start();
        // tap selects row 1, so EDIT opens the second line, K2.
        tap(activity.listViewPIS, 1);
        click(activity, "EDIT");
        assertEquals("K2", field(R.id.editTextRute));
        type(R.id.editTextTeks, "Halte Baru");
        save();
        assertEquals(2, activity.listViewPIS.getAdapter().getCount());
        assertEquals("Halte Baru", rowText(activity.listViewPIS, 1, R.id.tvText));
        // Only the text field changes; the rest of the line is written back as it was.
        assertEquals(PIS_ROWS.replace("Halte B", "Halte Baru"), read(localFile(Global.PIS_DATA_TEMP)));
    }

    @Test
    public void deleteGpsPointRemovesTappedRow() throws IOException {
        // A row with empty text and voice fields must be read and written back unchanged, trailing
        // commas included.
        String noTextRow = "K3,106.10000000,-6.10000000,0.0,,\n";
        write(localFile(Global.PIS_DATA_TEMP), PIS_ROWS + noTextRow);
        MainActivity activity = start();
        tap(activity.listViewPIS, 0);
        click(activity, "HAPUS");
        assertEquals(2, activity.listViewPIS.getAdapter().getCount());
        assertEquals("K2", rowText(activity.listViewPIS, 0, R.id.tvRute));
        // Deleting row 0 leaves the second and third lines in their order.
        assertEquals(PIS_ROWS.substring(PIS_ROWS.indexOf('\n') + 1) + noTextRow, read(localFile(Global.PIS_DATA_TEMP)));

        // Once the list was emptied, a new row is the selected one without a tap.
        click(activity, "HAPUS");
        // Two deletes at the kept position 0 empty the list; the TAMBAH dialog is then saved as it
        // opens, and that single row goes with the last HAPUS, leaving an empty file.
        click(activity, "HAPUS");
        click(activity, "TAMBAH");
        save();
        click(activity, "HAPUS");
        assertEquals("", read(localFile(Global.PIS_DATA_TEMP)));
    }

    @Test
    public void editAndDeleteOnEmptyListsDoNothing() {
        MainActivity activity = start();
        for (View tab : new View[]{activity.radioButtonPIS, activity.radioButtonRute}) {
            tab.performClick();
            // On an empty list, EDIT and HAPUS must neither open a dialog nor write a file, on
            // both tabs.
            click(activity, "EDIT");
            click(activity, "HAPUS");
        }
        assertNull(dialog());
        assertFalse(localFile(Global.PIS_DATA_TEMP).exists());
        assertFalse(localFile(Global.ROUTE_LIST_TEMP).exists());
    }

    @Test
    public void addRouteWritesRute() throws IOException {
        write(localFile(Global.ROUTE_LIST_TEMP), ROUTE_ROWS);
        MainActivity activity = start();
        // The route tab switches TAMBAH, EDIT and HAPUS over to the route list.
        activity.radioButtonRute.performClick();
        click(activity, "TAMBAH");
        type(R.id.editTextRoute_rute, "K3");
        // As with points, the comma becomes a space, and the new route is appended as line three.
        type(R.id.editTextRoute_text, "Kalideres,Pasar Baru");
        save();
        assertEquals(3, activity.listViewRute.getAdapter().getCount());
        assertEquals("K3", rowText(activity.listViewRute, 2, R.id.tvRute));
        assertEquals(ROUTE_ROWS + "K3,Kalideres Pasar Baru\n", read(localFile(Global.ROUTE_LIST_TEMP)));
    }

    @Test
    public void editRouteReplacesTappedRow() throws IOException {
        write(localFile(Global.ROUTE_LIST_TEMP), ROUTE_ROWS);
        MainActivity activity = start();
        activity.radioButtonRute.performClick();
        tap(activity.listViewRute, 1);
        click(activity, "EDIT");
        // The dialog opens filled with the tapped row's text.
        assertEquals("Pulogadung - Harmoni", field(R.id.editTextRoute_text));
        type(R.id.editTextRoute_text, "Pulogadung - Dukuh Atas");
        save();
        assertEquals("Pulogadung - Dukuh Atas", rowText(activity.listViewRute, 1, R.id.tvText));
        assertEquals("K1,Blok M - Kota\nK2,Pulogadung - Dukuh Atas\n", read(localFile(Global.ROUTE_LIST_TEMP)));
    }

    @Test
    public void deleteRouteRemovesTappedRow() throws IOException {
        // K3 with empty text checks that an empty trailing field survives the rewrite.
        write(localFile(Global.ROUTE_LIST_TEMP), ROUTE_ROWS + "K3,\n");
        MainActivity activity = start();
        activity.radioButtonRute.performClick();
        tap(activity.listViewRute, 1);
        click(activity, "HAPUS");
        assertEquals(2, activity.listViewRute.getAdapter().getCount());
        assertEquals("K1,Blok M - Kota\nK3,\n", read(localFile(Global.ROUTE_LIST_TEMP)));

        // The same emptying and refill sequence as for points, ending with an empty route file.
        click(activity, "HAPUS");
        click(activity, "HAPUS");
        click(activity, "TAMBAH");
        save();
        click(activity, "HAPUS");
        assertEquals("", read(localFile(Global.ROUTE_LIST_TEMP)));
    }
}
