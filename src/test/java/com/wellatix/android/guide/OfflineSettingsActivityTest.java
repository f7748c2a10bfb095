/*
 * Robolectric tests of the offline map settings screen, which each test reaches by opening the
 * offline map and tapping its map button. A package is put in a temporary folder, and the JVM's
 * HTTP proxy is pointed at a local server for it. The tests then press the download, toggle or
 * delete buttons and check the dialogs, toasts, files under the osmdroid folder on external
 * storage, the stored "isOffmap" and "offlinemap" content, and the activity started next. download
 * waits for the progress dialog to give way to the result dialog, and click idles the main looper
 * so that a button's listener has run before the assertions.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineSettingsActivityTest {

    /**
     * A fresh folder for each test; after() stops its server and clears both proxy properties, so
     * a package served here never answers a later test's requests.
     */
    @Rule
    public ServedFolder mFolder = new ServedFolder();

    /** Serves pBytes as the package of offlinemap's first entry (cat city.db). */
    private void serveCityMap(byte[] pBytes) throws Exception {
        // The path under the served root that the first package's download is expected to request;
        // the parent folders are created because the root starts empty.
        File aPackage = new File(mFolder.getRoot(), "ks/android_city.zip");
        aPackage.getParentFile().mkdirs();
        // serve() is called only once the file exists: it starts the file server on the root at a
        // free port and points the proxy at that port.
        Files.write(aPackage.toPath(), pBytes);
        mFolder.serve();
    }

    /** A map package: one osmdroid tile with its directory entries. */
    private static byte[] tilePackage() throws Exception {
        // 4096 random pixels from the fixed seed 7 make the PNG large and the same on every run;
        // the test needs the unpacked tile to be over 1000 bytes, which a uniform bitmap would not
        // give.
        Bitmap aTile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Random aRandom = new Random(7);
        for (int i = 0; i < 256 * 16; i++) {
            aTile.setPixel(aRandom.nextInt(256), aRandom.nextInt(256), aRandom.nextInt());
        }
        ByteArrayOutputStream aZip = new ByteArrayOutputStream();
        ZipOutputStream aOut = new ZipOutputStream(aZip);
        // Directory entries come before the file, in the osmdroid layout source/zoom/x/y, so the
        // unpacked tile is expected at tiles/Mapnik/12/3229/2034.png.tile.
        for (String aFolder : new String[] {"Mapnik/", "Mapnik/12/", "Mapnik/12/3229/"}) {
            aOut.putNextEntry(new ZipEntry(aFolder));
        }
        aOut.putNextEntry(new ZipEntry("Mapnik/12/3229/2034.png"));
        // The PNG is written into the open zip entry; close() finishes the archive so that
        // toByteArray returns a complete zip.
        aTile.compress(Bitmap.CompressFormat.PNG, 100, aOut);
        aOut.close();
        return aZip.toByteArray();
    }

    /**
     * The map shows only one of its two map buttons, depending on whether offline maps are on, so
     * the visible one is clicked; App.next then returns the settings activity that the click
     * started.
     */
    static OfflineSettingsActivity openSettings() throws Exception {
        NearMeMapActivityOffline aMap = NearMeMapActivityOfflineTest.openMap();
        View aButton = aMap.findViewById(R.id.btn_online_map);
        if (aButton.getVisibility() != View.VISIBLE) {
            aButton = aMap.findViewById(R.id.btn_offline_map);
        }
        aButton.performClick();
        return App.next(aMap, OfflineSettingsActivity.class);
    }

    private static File osmdroid() {
        return new File(Environment.getExternalStorageDirectory(), "osmdroid");
    }

    /** Clicks the first package's button and waits for the dialog after the download. */
    private static AlertDialog download(OfflineSettingsActivity pSettings) throws Exception {
        // The click first shows a ProgressDialog; waiting until the latest dialog is something
        // else yields the success or error dialog shown after the download.
        pSettings.findViewById(R.id.offlinemap_download_1).performClick();
        App.waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps a dialog button; its listener runs from the main looper. */
    private static void click(AlertDialog pDialog, int pButton) {
        // The listener is posted rather than run at once, so idling the main looper lets it finish
        // before the caller asserts.
        pDialog.getButton(pButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadUnpacksMarksAndSwitchesOfflineMapsOn() throws Exception {
        serveCityMap(tilePackage());
        OfflineSettingsActivity aSettings = openSettings();
        assertEquals("City map", ((Button) aSettings.findViewById(R.id.offlinemap_download_1)).getText().toString());
        assertEquals("Region map", ((Button) aSettings.findViewById(R.id.offlinemap_download_2)).getText().toString());
        // Only two packages are offered, so the third button stays hidden, and the maps-present
        // notice is hidden before any download.
        assertEquals(View.GONE, aSettings.findViewById(R.id.offlinemap_download_3).getVisibility());
        assertEquals(View.GONE, aSettings.findViewById(R.id.maps_exists).getVisibility());

        AlertDialog aLoaded = download(aSettings);
        assertEquals("The offline map has been loaded.", shadowOf(aLoaded).getMessage().toString());
        // Unpacking adds ".tile" to each tile name, and the downloaded zip is gone once it has
        // been unpacked.
        assertTrue(new File(osmdroid(), "tiles/Mapnik/12/3229/2034.png.tile").length() > 1000);
        assertFalse(new File(osmdroid(), "android_offmaps_ks.zip").exists());

        // Only confirming the result dialog switches offline maps on: the toggle is checked, the
        // notice is shown, the download button is disabled and the start screen is launched.
        click(aLoaded, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((ToggleButton) aSettings.findViewById(R.id.offline_togglebutton)).isChecked());
        assertEquals(View.VISIBLE, aSettings.findViewById(R.id.maps_exists).getVisibility());
        assertFalse(aSettings.findViewById(R.id.offlinemap_download_1).isEnabled());
        assertEquals(com.wellatix.android.guide.ks.StartActivity.class.getName(),
                shadowOf(aSettings).getNextStartedActivity().getComponent().getClassName());

        // A freshly opened map now uses the offline tile source, limited to zoom levels 10 to 16,
        // and shows the offline button instead of the online one.
        NearMeMapActivityOffline aMap = NearMeMapActivityOfflineTest.openMap();
        ITileSource aTiles = NearMeMapActivityOfflineTest.mapView(aMap).getTileProvider().getTileSource();
        assertTrue(aTiles instanceof TileSourceOff);
        assertEquals(10, aTiles.getMinimumZoomLevel());
        assertEquals(16, aTiles.getMaximumZoomLevel());
        assertEquals(View.GONE, aMap.findViewById(R.id.btn_online_map).getVisibility());
        assertEquals(View.VISIBLE, aMap.findViewById(R.id.btn_offline_map).getVisibility());
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() throws Exception {
        OfflineSettingsActivity aSettings = openSettings();
        ConnectivityManager aManager = (ConnectivityManager) aSettings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click ends in an "Internet Problem" toast and no progress
        // dialog is ever shown.
        shadowOf(aManager).setActiveNetworkInfo(null);
        aSettings.findViewById(R.id.offlinemap_download_1).performClick();
        assertEquals("Internet Problem", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void aTooSmallFileIsATechnicalErrorAndMarksNothing() throws Exception {
        // A 100-byte package of zeros must give the technical error dialog, with nothing marked in
        // "isOffmap", the button still enabled and no activity started.
        serveCityMap(new byte[100]);
        OfflineSettingsActivity aSettings = openSettings();
        AlertDialog aError = download(aSettings);
        assertEquals("Technischer Fehler F0Z", shadowOf(aError).getMessage().toString());
        click(aError, DialogInterface.BUTTON_POSITIVE);
        assertTrue(TravelContentRepository.readContent(aSettings, "isOffmap").getTravelItems().isEmpty());
        assertTrue(aSettings.findViewById(R.id.offlinemap_download_1).isEnabled());
        assertNull(shadowOf(aSettings).getNextStartedActivity());
    }

    @Test
    public void cancelDuringTheDownloadDeletesThePartialFile() throws Exception {
        // a server that sends the first part of the package and the rest only once released
        byte[] aPackage = new byte[2000000];
        // The header announces all 2,000,000 bytes, but only the first 100,000 are sent before the
        // handler blocks on the latch, so the download is still running when cancel is pressed.
        CountDownLatch aRelease = new CountDownLatch(1);
        HttpServer aSlowServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        aSlowServer.createContext("/", aExchange -> {
            aExchange.sendResponseHeaders(200, aPackage.length);
            try (OutputStream aBody = aExchange.getResponseBody()) {
                aBody.write(aPackage, 0, 100000);
                aBody.flush();
                aRelease.await();
                aBody.write(aPackage, 100000, aPackage.length - 100000);
            } catch (Exception e) {
                // the app closed the connection
            }
        });
        aSlowServer.start();
        // Points the proxy straight at the slow server; the rule's after() still clears the
        // properties at the end.
        ServedFolder.proxyTo(aSlowServer.getAddress().getPort());
        try {
            OfflineSettingsActivity aSettings = openSettings();
            aSettings.findViewById(R.id.offlinemap_download_1).performClick();
            ProgressDialog aProgress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
            File aPartial = new File(osmdroid(), "android_offmaps_ks.tmp");
            // Waiting for the .tmp file ensures that cancel comes in the middle of the transfer,
            // not before it starts.
            App.waitFor(aPartial::exists);
            click(aProgress, DialogInterface.BUTTON_POSITIVE);
            // The handler is released only after cancel, so writing the rest either completes or
            // fails into its catch once the app has closed the connection.
            aRelease.countDown();
            // After the cancel, the partial file is deleted, no zip is left, the progress dialog
            // is dismissed and no new dialog follows it.
            App.waitFor(() -> !aPartial.exists());
            assertFalse(new File(osmdroid(), "android_offmaps_ks.zip").exists());
            assertFalse(aProgress.isShowing());
            assertEquals(aProgress, ShadowAlertDialog.getLatestDialog());
        } finally {
            // Stopping in finally frees the port and the handler thread even when an assertion
            // fails.
            aSlowServer.stop(0);
        }
    }

    /** Downloads the first package and confirms it, as downloadUnpacksMarksAndSwitchesOfflineMapsOn does. */
    private void downloadCityMap() throws Exception {
        // finish() ends this settings screen, so the caller's openSettings starts a new one that
        // reads the stored state.
        serveCityMap(tilePackage());
        OfflineSettingsActivity aSettings = openSettings();
        click(download(aSettings), DialogInterface.BUTTON_POSITIVE);
        aSettings.finish();
    }

    @Test
    public void toggleSwitchesOfflineMapsOffAndOn() throws Exception {
        downloadCityMap();
        OfflineSettingsActivity aSettings = openSettings();
        ToggleButton aToggle = (ToggleButton) aSettings.findViewById(R.id.offline_togglebutton);
        assertTrue(aToggle.isChecked());
        // Toggling off shows a toast, closes the screen and empties "isOffmap"; toggling on again
        // restarts the start screen and stores two items under that key.
        aToggle.performClick();
        assertEquals("Offline maps are off", ShadowToast.getTextOfLatestToast());
        assertTrue(aSettings.isFinishing());
        assertTrue(TravelContentRepository.readContent(aSettings, "isOffmap").getTravelItems().isEmpty());

        aSettings = openSettings();
        aToggle = (ToggleButton) aSettings.findViewById(R.id.offline_togglebutton);
        assertFalse(aToggle.isChecked());
        aToggle.performClick();
        assertEquals("Offline maps are on", ShadowToast.getTextOfLatestToast());
        assertEquals(com.wellatix.android.guide.ks.StartActivity.class.getName(),
                shadowOf(aSettings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, TravelContentRepository.readContent(aSettings, "isOffmap").getTravelItems().size());
    }

    @Test
    public void confirmedDeleteAfterADownloadRemovesTheMapDataAndCloses() throws Exception {
        downloadCityMap();
        OfflineSettingsActivity aSettings = openSettings();
        // The delete button asks first: the negative button keeps the screen open, and the
        // positive one clears both keys, unchecks the toggle and finishes.
        aSettings.findViewById(R.id.offlinemap_delete).performClick();
        AlertDialog aConfirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete the offline map data?", shadowOf(aConfirm).getMessage().toString());
        click(aConfirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(aSettings.isFinishing());

        aSettings.findViewById(R.id.offlinemap_delete).performClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(aSettings.isFinishing());
        assertTrue(TravelContentRepository.readContent(aSettings, "isOffmap").getTravelItems().isEmpty());
        assertTrue(TravelContentRepository.readContent(aSettings, "offlinemap").getTravelItems().isEmpty());
        assertFalse(((ToggleButton) aSettings.findViewById(R.id.offline_togglebutton)).isChecked());
    }

    @Test
    public void splashShowsTheMessageAndRestartsAtTheStartScreen() {
        Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The "Internet" extra carries the text that the splash screen shows as a toast before it
        // starts the start screen and finishes.
        aIntent.putExtra("Internet", "Internet Problem");
        SplashActivity aSplash = Robolectric.buildActivity(SplashActivity.class, aIntent).setup().get();
        assertEquals("Internet Problem", ShadowToast.getTextOfLatestToast());
        assertEquals(com.wellatix.android.guide.ks.StartActivity.class.getName(),
                shadowOf(aSplash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(aSplash.isFinishing());
    }
}
