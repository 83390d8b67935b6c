/*
 * Drives the addon detail screen under Robolectric. Each test opens it the way a grid tap would,
 * then clicks its buttons and list rows and checks views, stored favorites, toasts, dialogs,
 * started intents and log lines. Time moves only when a test idles the main looper or polls
 * through waitFor, so the pager slides, downloads and dialogs happen at those points. The main
 * screen comes from the AppRun helpers and is shared through AppRun.main, and endTest runs after
 * each test.
 */
package com.cloud.modernhousemcmods;

import static com.cloud.modernhousemcmods.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.DataParser;
import app.model.ContentRecord;

import com.cloud.modernhousemcmods.ads.NetworkStatus;
import com.cloud.modernhousemcmods.config.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.HostRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(HostRunner.class)
public class DetailScreenTest {

    /**
     * JUnit runs this after every test in the class, whether it passes or fails.
     */
    @After
    public void tearDown() {
        endTest();
    }

    /** Opens the detail screen of the first Maps addon the way a tap on the grid does. */
    private static DetailItemActivity openFirstMap() {
        MainActivity main = startMain();
        shownGrid(main, 0).getChildAt(0).performClick();
        // The grid tap only records the launch intent in the shadow. The detail activity is then
        // built from that same intent, so it gets the record the grid put into it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume, so the views exist and are bound when the
        // activity is returned.
        return Robolectric.buildActivity(DetailItemActivity.class, intent).setup().get();
    }

    /**
     * Checks the title view and then the message view. A view counts only if it exists, is shown
     * and holds exactly the text, so a partial match or a hidden title does not count.
     */
    private static boolean shows(Dialog dialog, String text) {
        for (int id : new int[]{androidx.appcompat.R.id.alertTitle, android.R.id.message}) {
            TextView view = dialog.findViewById(id);
            if (view != null && view.isShown() && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the latest dialog is showing with this title or message. */
    private static AlertDialog waitForDialog(String text) {
        // The latest dialog is read again on each poll because a newer dialog can replace it while
        // waiting. The cast below relies on this condition having just held.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog(), text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of each message logged under the tag, so a short text such as
        // Download also matches longer lines.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void detailShowsTheAddonAndTogglesItsParts() {
        DetailItemActivity detail = openFirstMap();
        assertEquals("Modern Roof House", detail.nameText.getText().toString());
        assertTrue(detail.descriptionText.getText().length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // There are two images and the pager starts on page 0.
        assertEquals(2, detail.imagePager.getAdapter().getItemCount());
        assertEquals(0, detail.imagePager.getCurrentItem());
        // Each three-second idle moves the pager one page: from 0 to 1, then back to 0, because
        // there are only two images.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, detail.imagePager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, detail.imagePager.getCurrentItem());

        // The tap stores this addon, id 101, as the first favorites row.
        detail.favoriteButton.performClick();
        assertEquals("101", DataParser.loadTable("favorites").get(0).getString("id"));
        // A second activity built from the same intent must read the stored favorite and show the
        // filled heart. Tapping it there empties the table again.
        ActivityController<DetailItemActivity> reopened = Robolectric.buildActivity(DetailItemActivity.class, detail.getIntent()).setup();
        DetailItemActivity again = reopened.get();
        assertEquals(R.drawable.ic_heart_choose, shadowOf(again.favoriteButton.getDrawable()).getCreatedFromResId());
        again.favoriteButton.performClick();
        assertTrue(DataParser.loadTable("favorites").isEmpty());

        // The download button toggles the panel: the first tap shows the panel, its decoration and
        // both file rows, and the second tap hides the panel.
        detail.downloadButton.performClick();
        assertEquals(View.VISIBLE, detail.downloadView.getVisibility());
        assertEquals(View.VISIBLE, detail.decorImage.getVisibility());
        assertEquals(2, detail.recycDownload.getAdapter().getItemCount());
        detail.downloadButton.performClick();
        assertEquals(View.GONE, detail.downloadView.getVisibility());

        // The guide overlay closes through its close button and also through a tap on the overlay
        // itself.
        detail.instructionButton.performClick();
        assertEquals(View.VISIBLE, detail.guideOverlay.getVisibility());
        detail.closeButton.performClick();
        assertEquals(View.GONE, detail.guideOverlay.getVisibility());
        detail.instructionButton.performClick();
        detail.guideOverlay.performClick();
        assertEquals(View.GONE, detail.guideOverlay.getVisibility());

        // A left screen's pager slides no more.
        reopened.pause().stop().destroy();
        // After destroy, another three seconds must leave the page where it was, so the slide
        // timer stops along with the screen.
        int shown = again.imagePager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, again.imagePager.getCurrentItem());

        // An addon with no images opens too.
        ContentRecord bare = detail.detailItem.clone();
        // clone copies the values, so emptying the copy's image list leaves detail's record
        // unchanged.
        bare.putString(Constants.KEY_IMAGES, "[]");
        DetailItemActivity noImages = Robolectric.buildActivity(DetailItemActivity.class,
                new Intent(app(), DetailItemActivity.class).putExtra("data", bare)).setup().get();
        assertEquals(0, noImages.imagePager.getAdapter().getItemCount());
        // Favoriting from this screen reaches the Favorite grid, at index 2, of the shared main
        // screen. That grid now lists only this addon because the earlier favorite was removed.
        noImages.favoriteButton.performClick();
        assertEquals(Arrays.asList("Modern Roof House"), names(shownGrid(AppRun.main.get(), 2)));
    }

    @Test
    public void fileTapDownloadsItAndOpenHandsItToMinecraft() throws Exception {
        DetailItemActivity detail = openFirstMap();
        detail.downloadButton.performClick();
        // A short idle lets the download list lay out its rows before the first row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        detail.recycDownload.getChildAt(0).performClick();
        // The toast appears at once on click. The success dialog arrives only when the download
        // ends, so the test waits for it.
        assertEquals("Start download!", ShadowToast.getTextOfLatestToast());
        AlertDialog done = waitForDialog("Download success!");
        // The saved file goes under the MC Addons folder of the external cache. It must match,
        // byte for byte, the file at stubs/data/addons/101.
        File file = new File(detail.getExternalCacheDir(), "MC Addons/modern_roof_house.mcworld");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/addons/101/modern_roof_house.mcworld").toPath()), Files.readAllBytes(file.toPath()));
        // A log line under tag FA must contain exactly this text.
        assertTrue(logged("FA", "DownloadMC Addons105"));

        // With no game package installed, the success dialog's positive button leads to a second
        // dialog. That dialog's positive button opens the help document by ACTION_VIEW.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("Minecraft not install").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the posted start, so the intent is recorded before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent manual = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("http://docs.example/policy/hdsd-app.pdf", manual.getDataString());

        // Registering a launcher activity for the game's package makes the package manager report
        // that package as installed.
        ResolveInfo minecraft = new ResolveInfo();
        minecraft.activityInfo = new ActivityInfo();
        minecraft.activityInfo.packageName = "com.mojang.minecraftpe";
        minecraft.activityInfo.name = "com.mojang.minecraftpe.MainActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mojang.minecraftpe"), minecraft);
        // The same row downloads again. This time the positive button hands the file to that
        // package as a content URI under the app's own authority, with the space in the folder
        // name encoded as %20.
        detail.recycDownload.getChildAt(0).performClick();
        waitForDialog("Download success!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals("com.mojang.minecraftpe", open.getPackage());
        assertEquals("content://com.cloud.modernhousemcmods/cache/MC%20Addons/modern_roof_house.mcworld", open.getDataString());

        // A file that the host lacks is no success.
        ContentRecord gone = detail.detailItem.clone();
        // Only the download list is replaced, with a single file name that has no file behind it.
        gone.putString(Constants.KEY_DOWNLOADS, "[{\"file_name\":\"gone.mcworld\"}]");
        DetailItemActivity other = Robolectric.buildActivity(DetailItemActivity.class,
                new Intent(app(), DetailItemActivity.class).putExtra("data", gone)).setup().get();
        other.downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        other.recycDownload.getChildAt(0).performClick();
        // The failure shows a toast, and the check below expects no dialog to be showing.
        waitFor(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guideModeBlocksAFileTap() {
        DetailItemActivity detail = openFirstMap();
        // In guide mode the rows belong to recycDownloadGuide rather than recycDownload.
        detail.instructionButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        detail.recycDownloadGuide.getChildAt(1).performClick();
        // A null latest toast means this tap raised no toast at all. No FA line mentioning
        // Download may appear either.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(logged("FA", "Download"));
    }

    @Test
    public void storedIapModeAsksFirstAndTheFreeChoiceDownloads() throws Exception {
        DetailItemActivity detail = openFirstMap();
        // The config with is_iap true is stored after the screen is already open. The premium
        // dialog still appears, so the mode is read at tap time.
        NetworkStatus.storeInfo(new JSONObject("{\"is_iap\":true}"), app());
        detail.downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        detail.recycDownload.getChildAt(1).performClick();
        // The second file row first asks through a Premium download dialog. Its negative button,
        // Free with ad, leads on to the download and the success dialog.
        AlertDialog iap = waitForDialog("Premium download");
        assertEquals("Free with ad", iap.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        iap.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForDialog("Download success!");
        assertTrue(new File(detail.getExternalCacheDir(), "MC Addons/roof_house_textures.mcpack").isFile());
    }
}
