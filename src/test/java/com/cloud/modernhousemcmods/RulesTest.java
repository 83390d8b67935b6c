/*
 * Checks the data and utility classes behind the screens, one area per test. These areas are
 * ContentRecord's typed reads, parcel round trip and clone, ItemListParser, DataApi and NetSupport
 * against answering and silent hosts, ModInstaller's download path, PrefsHelper's stored types,
 * AppPrefs' time windows and ItemAdapter's filter. Each test calls these classes directly with the
 * application context from app(), and tests that need network answers start from begin.
 */
package com.cloud.modernhousemcmods;

import static com.cloud.modernhousemcmods.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Parcel;

import app.model.ContentRecord;
import app.util.ItemListParser;
import app.util.PrefsHelper;

import com.cloud.modernhousemcmods.adapter.ItemAdapter;
import com.cloud.modernhousemcmods.config.KeyConstants;
import com.cloud.modernhousemcmods.installer.ModInstaller;
import com.cloud.modernhousemcmods.net.ApiResult;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.net.DataApi;
import com.cloud.modernhousemcmods.net.NetSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.HostRunner;

@RunWith(HostRunner.class)
public class RulesTest {

    @After
    public void tearDown() {
        endTest();
    }

    @Test
    public void contentRecordReadsItsStringValues() {
        ContentRecord record = new ContentRecord();
        // A missing key returns the given default.
        assertEquals(Integer.valueOf(7), record.getInteger("n", 7));
        record.putString("n", "12");
        record.putString("f", "1.5");
        record.putString("z", null);
        record.putString("b", "true");
        assertEquals(Integer.valueOf(12), record.getIntegerOrZero("n"));
        // '1.5' does not parse as an integer, so the default 7 comes back. The same happens for
        // the null value stored under z.
        assertEquals(Integer.valueOf(7), record.getInteger("f", 7));
        assertEquals(Integer.valueOf(7), record.getInteger("z", 7));
        assertNull(record.getString("z"));
        // getStringOrDefault replaces the null with the default.
        assertEquals("d", record.getStringOrDefault("z", "d"));
        assertTrue(record.getBoolean("b", false));
        assertTrue(record.getBoolean("absent", true));
        // Key n holds '12', which reads as false even though the default is true. Only an absent
        // key gets the default.
        assertFalse(record.getBoolean("n", true));

        // The parcel is written, then rewound to position 0 before createFromParcel reads it. All
        // four keys survive, including z with its null value.
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ContentRecord back = (ContentRecord) ContentRecord.CREATOR.createFromParcel(parcel);
        assertEquals("12", back.getString("n"));
        assertEquals(4, back.getKeys().size());

        // clone copies the values, so changing the copy leaves the original at 12.
        ContentRecord copy = record.clone();
        copy.putString("n", "13");
        assertEquals("12", record.getString("n"));
    }

    @Test
    public void itemListParserKeepsNestedListsAsJsonText() throws Exception {
        // Numbers come back as strings ('101') and JSON null as Java null. The nested images array
        // is kept as JSON text that can be parsed again.
        ArrayList<ContentRecord> records = ItemListParser.parse("[{\"id\":101,\"images\":[{\"file_name\":\"1.png\"}],\"x\":null}]");
        assertEquals("101", records.get(0).getString("id"));
        assertNull(records.get(0).getString("x"));
        assertEquals("1.png", ItemListParser.parse(records.get(0).getString("images")).get(0).getString("file_name"));
        assertEquals("b", ItemListParser.parseRecord("{\"a\":\"b\"}").getString("a"));
        try {
            // The fallback text for a missing preference is not JSON, so parsing it must throw
            // JSONException.
            ItemListParser.parse(PrefsHelper.getStringWithFallback("missing", app()));
            fail("the preferences' fallback text is no JSON");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void dataApiReadsTheAnswerRefusalsAndSilence() {
        begin();
        ContentRecord token = new ContentRecord();
        token.putString("device_id", "d1");
        token.putString("app_id", "com.cloud.modernhousemcmods");
        // Without a token field the answer has code 0 and the error text missing token. Adding the
        // token gives code 1, with the raw body kept.
        ApiResult refused = DataApi.getInstance().postJson("https://backend.example/api/update_token", token);
        assertEquals(0, refused.getCode());
        assertEquals("missing token", refused.getErrorMessage());
        token.putString("token", "t1");
        ApiResult accepted = DataApi.getInstance().postJson("https://backend.example/api/update_token", token);
        assertEquals(1, accepted.getCode());
        assertTrue(accepted.getBody().contains("\"code\":1"));
        // Nothing answers on port 1 here, so the call reports code -1 and No response.
        ApiResult silent = DataApi.getInstance().postJson("http://127.0.0.1:1/api/update_token", token);
        assertEquals(-1, silent.getCode());
        assertEquals("No response", silent.getErrorMessage());
    }

    @Test
    public void fetchAndStoreChoosesThePreferenceByKeyAndSurvivesAFailure() {
        begin();
        // FIRST_KEY stores into the maps preference and SECOND_KEY into the mods one. The returned
        // data is the parsed list, here three records.
        ApiResult maps = NetSupport.fetchAndStore(app(), "http://config-host.example/modern/maps.json", KeyConstants.FIRST_KEY);
        assertEquals(3, ((ArrayList<?>) maps.getData()).size());
        assertTrue(AppPrefs.getDataMaps(app()).contains("Lake Villa"));
        NetSupport.fetchAndStore(app(), "http://config-host.example/modern/mods.json", KeyConstants.SECOND_KEY);
        assertTrue(AppPrefs.getDataMods(app()).contains("Garden Decor"));
        assertFalse(AppPrefs.getDataMaps(app()).contains("Garden Decor"));
        // A failed fetch returns code -1 and leaves the previously stored mods list in place.
        ApiResult failed = NetSupport.fetchAndStore(app(), "http://127.0.0.1:1/mods.json", KeyConstants.SECOND_KEY);
        assertEquals(-1, failed.getCode());
        assertTrue(AppPrefs.getDataMods(app()).contains("Garden Decor"));
    }

    @Test
    public void downloadPathTakesTheExtensionFromTheFileName() {
        // The path is the MC Addons folder of the external cache, then fileName, then the
        // extension taken from file_name. The four game extensions are kept, but a.zip yields just
        // .../house.
        ModInstaller.fileName = "house";
        String folder = new File(app().getExternalCacheDir(), "MC Addons").getPath() + "/house";
        String[][] cases = {{"a.mcworld", ".mcworld"}, {"a.mcpack", ".mcpack"}, {"a.mcaddon", ".mcaddon"},
                {"a.mctemplate", ".mctemplate"}, {"a.zip", ""}};
        for (String[] c : cases) {
            ModInstaller.fileRecord = new ContentRecord();
            ModInstaller.fileRecord.putString("file_name", c[0]);
            assertEquals(folder + c[1], ModInstaller.getDownloadPath());
        }
    }

    @Test
    public void prefsHelperStoresOnlyItsFiveTypes() {
        PrefsHelper.putValue("s", "x", app());
        PrefsHelper.putValue("l", 5L, app());
        PrefsHelper.putValue("i", 3, app());
        PrefsHelper.putValue("b", true, app());
        PrefsHelper.putValue("f", 1.5f, app());
        // A double is not one of the stored types, so key d is never written, while the int and
        // the float are.
        PrefsHelper.putValue("d", 2.0, app());
        assertEquals("x", PrefsHelper.getString("s", app(), ""));
        assertEquals(5L, PrefsHelper.getLong("l", app(), 0L));
        assertTrue(PrefsHelper.getBoolean("b", app()));
        assertTrue(PrefsHelper.contains("i", app()) && PrefsHelper.contains("f", app()));
        assertFalse(PrefsHelper.contains("d", app()));
        // For an absent key, getStringWithFallback returns this fixed text.
        assertEquals("get reference fall", PrefsHelper.getStringWithFallback("absent", app()));
    }

    @Test
    public void tokenGoesStaleAfterTenSecondsAndLinksWaitTheirTime() {
        // With no time stored the token counts as stale, and after setTimeUpdateToken it is fresh.
        // Backdating the stored time by 11000 ms, past ten seconds, makes it stale again.
        assertTrue(AppPrefs.isTokenStale(app()));
        AppPrefs.setTimeUpdateToken(app());
        assertFalse(AppPrefs.isTokenStale(app()));
        PrefsHelper.putValue("timeUpdateToken", Calendar.getInstance().getTimeInMillis() - 11000, app());
        assertTrue(AppPrefs.isTokenStale(app()));

        // canShowLink with 60 is true before any start time is set and false right after
        // setTimeStartLink. A wait of 0 passes at once.
        assertTrue(AppPrefs.canShowLink(app(), 60));
        AppPrefs.setTimeStartLink(app());
        assertFalse(AppPrefs.canShowLink(app(), 60));
        assertTrue(AppPrefs.canShowLink(app(), 0));
    }

    @Test
    public void searchFilterWithAnEmptyQueryKeepsEveryItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemAdapter adapter = new ItemAdapter(activity, true);
        adapter.setItems(ItemListParser.parse("[{\"name\":\"Lake Villa\"},{\"name\":\"Glass Tower\"}]"));
        // With true as the second constructor argument, the adapter shows nothing after setItems
        // until a filter runs.
        assertEquals(0, adapter.getItemCount());
        // An empty query keeps every item. The filter publishes its result asynchronously, hence
        // the waitFor.
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 2);
        // TOW matches Glass Tower regardless of case.
        adapter.getFilter().filter("TOW");
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Glass Tower", adapter.getItem(0).getString("name"));
    }
}
