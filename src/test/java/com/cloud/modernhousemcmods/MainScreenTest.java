/*
 * Covers the splash start-up, the main screen's tabs, grids, search, hearts and drawer, the
 * settings screen, and how task results reach the fragments, all under Robolectric. Each test
 * starts either from begin with a hand-built activity, or from startMain, which gives the loaded
 * main screen that the helpers share as AppRun.main. Network loss is simulated by clearing the
 * active network in the shadow ConnectivityManager. Background work runs through drainTasks,
 * waitFor or main-looper idling before the checks read any results.
 */
package com.cloud.modernhousemcmods;

import static com.cloud.modernhousemcmods.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DataParser;
import app.model.ContentRecord;
import app.util.ItemListParser;

import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.net.RequestTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.HostRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        endTest();
    }

    @Test
    public void splashStoresBothListsThenOpensMain() throws Exception {
        begin();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Each preference holds the raw JSON list. Parsing it and reading the first name shows
        // that the maps list went to the maps key and the mods list to the mods key.
        assertEquals("Modern Roof House", ItemListParser.parse(AppPrefs.getDataMaps(app())).get(0).getString(Constants.KEY_NAME));
        assertEquals("Furniture Pack", ItemListParser.parse(AppPrefs.getDataMods(app())).get(0).getString(Constants.KEY_NAME));
        assertTrue(DataParser.loadTable("favorites").isEmpty());
        // The splash finishes itself once it has started main.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainTwoSecondsAfterAFailure() {
        begin();
        // With no active network the load fails. drainTasks runs the background work, yet main is
        // not started until two seconds of main-looper time have passed.
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        drainTasks();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no category list stored, the main screen opens with no tabs.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(0, main.get().tabLayout.getTabCount());
    }

    @Test
    public void splashOpensMainOnceAfterEveryLinkItGot() throws Exception {
        begin();
        // The splash first fails while offline, which schedules its delayed start. The network
        // then comes back, and the success callback is called by hand with a one-entry link list.
        android.net.ConnectivityManager network = app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        drainTasks();
        shadowOf(network).setActiveNetworkInfo(online);
        Object oneLink = ItemListParser.parse("[{\"name\":\"Maps\",\"link\":\"http://config-host.example/modern/maps.json\"}]");
        splash.requestCallback.onSuccess(0, oneLink, null);
        drainTasks();
        // That success starts main as soon as its tasks drain.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The failed first request opens no second main screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainShowsThreeTabsWithTheirGridsAndThumbnails() {
        MainActivity main = startMain();
        assertEquals(3, main.tabLayout.getTabCount());
        String[] titles = {"Maps", "Mods", "Favorite"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], main.tabLayout.getTabAt(i).getText());
            assertNotNull(main.tabLayout.getTabAt(i).getIcon());
        }
        assertEquals(Arrays.asList("Modern Roof House", "Lake Villa", "Glass Tower"), names(shownGrid(main, 0)));
        assertEquals(Arrays.asList("Furniture Pack", "Roof Tiles Addon", "Garden Decor"), names(shownGrid(main, 1)));
        // Favorite starts empty because no heart has been tapped in this test.
        assertEquals(Arrays.asList(), names(shownGrid(main, 2)));
        RecyclerView grid = shownGrid(main, 0);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imgThumb);
        // Thumbnails load asynchronously, so the test polls until the first row's image has a
        // drawable.
        waitFor(() -> thumb.getDrawable() != null);
        // A rotation rebuilds each page from its saved state.
        MainActivity rotated = AppRun.main.recreate().get();
        assertEquals(Arrays.asList("Furniture Pack", "Roof Tiles Addon", "Garden Decor"), names(shownGrid(rotated, 1)));
    }

    @Test
    public void searchFiltersTheCurrentTabAndBackCollapsesItFirst() {
        MainActivity main = startMain();
        // The search view is the action view of the toolbar's action_search item. Setting
        // iconified to false opens it the way a tap would.
        SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // The uppercase query ROOF still matches, so the filter ignores case. Only the current
        // tab, Maps, is searched, which gives one hit.
        search.setQuery("ROOF", false);
        waitFor(() -> main.searchRecycler.getVisibility() == View.VISIBLE && names(main.searchRecycler).size() == 1);
        assertEquals(Arrays.asList("Modern Roof House"), names(main.searchRecycler));
        // Switching to Mods while search is open filters that tab instead: tiles matches only Roof
        // Tiles Addon.
        main.viewPager.setCurrentItem(1, false);
        search.setQuery("tiles", false);
        waitFor(() -> names(main.searchRecycler).equals(Arrays.asList("Roof Tiles Addon")));
        // An empty query hides the results list at once, with no wait.
        search.setQuery("", false);
        assertEquals(View.GONE, main.searchRecycler.getVisibility());
        // The first back press only collapses the open search. The second press, with nothing
        // open, finishes the activity.
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void heartPutsTheAddonIntoFavoriteAndTakesItOut() {
        MainActivity main = startMain();
        ImageView heart = shownGrid(main, 0).getChildAt(0).findViewById(R.id.imgFavorite);
        heart.performClick();
        // The heart switches to the filled drawable at once.
        assertEquals(R.drawable.ic_heart_choose, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Each row keeps its own heart: the next row's tap still inserts.
        shownGrid(main, 0).getChildAt(1).findViewById(R.id.imgFavorite).performClick();
        assertEquals(Arrays.asList("Modern Roof House", "Lake Villa"), names(shownGrid(main, 2)));
        heart = shownGrid(main, 0).getChildAt(0).findViewById(R.id.imgFavorite);
        // Tapping the first heart again restores the outline drawable and removes only that addon,
        // which leaves Lake Villa in Favorite.
        heart.performClick();
        assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("Lake Villa"), names(shownGrid(main, 2)));
    }

    @Test
    public void tapOpensTheDetailScreenWithTheRecordWhenOnline() {
        MainActivity main = startMain();
        // This is the third row of the Mods grid.
        View item = shownGrid(main, 1).getChildAt(2);
        item.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailItemActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the whole record as the data parcelable, with id 203 and its name.
        ContentRecord record = intent.getParcelableExtra("data");
        assertEquals("203", record.getString(Constants.KEY_ID));
        assertEquals("Garden Decor", record.getString(Constants.KEY_NAME));
        // Offline, the same tap starts nothing.
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        item.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerItemsSendTheirIntentsAndCloseTheDrawer() {
        MainActivity main = startMain();
        // Opening without animation makes isDrawerOpen true at once.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Rate us opens the app's own store page through ACTION_VIEW.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cloud.modernhousemcmods", rate.getDataString());
        // Twenty steps of 100 ms give the close two seconds of simulated time.
        for (int i = 0; i < 20; i++) {
            // Robolectric plays no animation: the drawer's closing slide is stepped by hand.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            main.drawerLayout.computeScroll();
        }
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share and contact each start a chooser, so the intent to check is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cloud.modernhousemcmods"));

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // checkActivities(true) makes the shadow refuse intents that no activity resolves. The
        // second contact tap then finds no mail app and shows the toast instead.
        shadowOf(main.getApplication()).checkActivities(true);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // Settings are started for a result, so the intent is read through
        // getNextStartedActivityForResult.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void settingsKeepTheClearModeAndOpenTheFolder() {
        begin();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The clear switch starts off. A click saves clear mode in preferences, and a fresh
        // settings screen reads it back as checked.
        assertFalse(settings.clearSwitch.isChecked());
        settings.clearSwitch.performClick();
        assertTrue(AppPrefs.isClearMode(app()));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(again.clearSwitch.isChecked());
        again.openFolderButton.performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The folder is shared as a content URI under the app's authority. It is the same MC
        // Addons folder that downloads use.
        assertEquals("content://com.cloud.modernhousemcmods/cache/MC%20Addons", open.getDataString());
    }

    @Test
    public void taskResultsReachTheVisibleFragments() {
        MainActivity main = startMain();
        // A task with api number 7, run against main's presenter, ends in the category fragment's
        // success log line.
        new RequestTask(main.presenter, 7, main).execute();
        waitFor(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.equals("CategoryFragment-onApiSuccess- apiNo=7")));
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Run offline with api number 0, the task ends in the fragment's error log line carrying
        // the no-connection message.
        new RequestTask(main.presenter, 0, main).execute();
        waitFor(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.equals("CategoryFragment-onApiError- apiNo=0 -message=Không có kết nối internet")));
    }
}
