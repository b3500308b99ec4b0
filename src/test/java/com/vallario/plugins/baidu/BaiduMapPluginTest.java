/*
 * Tests BaiduMapPlugin through TestUtil.Bridge, with the device location driven by Robolectric and
 * address lookups answered by FakeGeocoder. A fix comes from a last known location or from
 * simulateLocation, and it starts geocoder lookups on background threads. Their results are posted
 * to the main thread and then returned by getLocation, getLocationDistrict and getNearList as
 * encoded callback strings. getLocationShare opens BaiduMapActivity for a result, and the tests
 * hand that result back to the host activity to check the reply: S01 with a PNG path under
 * external storage, or F09 otherwise.
 */
package com.vallario.plugins.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.vallario.framework.R;
import com.vallario.framework.TestUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaiduMapPluginTest.FakeGeocoder.class)
public class BaiduMapPluginTest {
    /**
     * The service name that bridge.exec routes each call to.
     */
    private static final String PLUGIN = "BaiduMapPlugin";

    /** The device's address lookup: answers with next, or fails; records each lookup's thread. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Static so that the shadow and the test share them; setUp resets them, since otherwise
         * they carry over between tests.
         */
        static List<Address> next;
        static boolean fail;
        /**
         * Lookups add from background threads while lookups() iterates, so a copy-on-write list
         * avoids concurrent modification.
         */
        static final List<Thread> threads = new CopyOnWriteArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            threads.add(Thread.currentThread());
            if (fail) {
                throw new IOException("no service");
            }
            // Returns at most max entries, as a view of next; with max 1 and two places only the
            // first comes back.
            return next.subList(0, Math.min(max, next.size()));
        }
    }

    private LocationManager lm;

    @Before
    public void setUp() {
        FakeGeocoder.next = new ArrayList<>();
        FakeGeocoder.fail = false;
        FakeGeocoder.threads.clear();
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Sets every address field the plugin's JSON is checked against, all on one Shanghai street,
     * with only the name, line, phone and coordinates varying.
     */
    private static Address place(String name, String line, String tel, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setPhone(tel);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setCountryName("中国");
        a.setCountryCode("CN");
        a.setAdminArea("上海市");
        a.setLocality("上海市");
        a.setSubLocality("黄浦区");
        a.setThoroughfare("南京东路");
        a.setSubThoroughfare("100号");
        return a;
    }

    /** Waits for n address lookups, the end of their threads and what they posted to the main thread. */
    private static void lookups(int n) throws InterruptedException {
        // Waits for the count, joins every lookup thread so whatever it posted is queued, and only
        // then idles the main looper; idling earlier would miss posts from threads still running.
        TestUtil.waitFor(() -> FakeGeocoder.threads.size() >= n);
        for (Thread t : FakeGeocoder.threads) {
            t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payload of an encoded result for callback "cb". */
    private static String body(String encoded) {
        // Takes everything after " cb ", four characters long; "... cb {}" gives "{}".
        return encoded.substring(encoded.indexOf(" cb ") + 4);
    }

    @Test
    public void locationAndNearbyPlacesComeFromTheFix() throws Exception {
        FakeGeocoder.next.add(place("南京东路100号", "上海市黄浦区南京东路100号", "021-63211", 31.2351, 121.4846));
        FakeGeocoder.next.add(place("外滩", "上海市黄浦区中山东一路", "021-63212", 31.2400, 121.4900));
        shadowOf(lm).setLastKnownLocation("gps", fix(31.2304, 121.4737));
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        // This first call only starts the service, so its result is not checked.
        bridge.exec(PLUGIN, "getLocation", "[]"); // starts the plugin's location service
        lookups(2); // the fix's address, then the places near it
        JSONObject loc = new JSONObject(body(bridge.exec(PLUGIN, "getLocation", "[]")));
        assertEquals("上海市黄浦区南京东路100号", loc.getString("formatted_address"));
        // The location is the fix's coordinates, not those of the matched address.
        assertEquals("{\"lat\":31.2304,\"lng\":121.4737}", loc.getJSONObject("location").toString());
        JSONObject parts = loc.getJSONObject("addressComponent");
        assertEquals("中国|CN|上海市|黄浦区|南京东路|100号", parts.getString("country") + "|" + parts.getString("country_code")
                + "|" + parts.getString("province") + "|" + parts.getString("district")
                + "|" + parts.getString("street") + "|" + parts.getString("street_number"));
        // getLocationDistrict answers with the same JSON as getLocation.
        assertEquals(loc.toString(), body(bridge.exec(PLUGIN, "getLocationDistrict", "[]")));
        JSONArray near = new JSONArray(body(bridge.exec(PLUGIN, "getNearList", "[]")));
        assertEquals(2, near.length());
        JSONObject p = near.getJSONObject(1);
        // The uid is built from the address coordinates as "lat,lng", so 31.2400 and 121.4900 give
        // "31.24,121.49".
        assertEquals("外滩|上海市黄浦区中山东一路|021-63212|31.24,121.49", p.getString("name") + "|" + p.getString("addr")
                + "|" + p.getString("tel") + "|" + p.getString("uid"));
        assertEquals("{\"lat\":31.24,\"lng\":121.49}", p.getJSONObject("location").toString());
    }

    @Test
    public void noFixOrServerErrorFixGivesEmptyResults() throws Exception {
        // Makes every lookup throw, as if the address service were down.
        FakeGeocoder.fail = true;
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        // With no fix yet, the location is an empty object and the nearby list an empty array.
        assertTrue(bridge.exec(PLUGIN, "getLocation", "[]").endsWith(" cb {}"));
        assertTrue(bridge.exec(PLUGIN, "getNearList", "[]").endsWith(" cb []"));
        shadowOf(lm).simulateLocation(fix(31.2304, 121.4737));
        lookups(4); // heard from gps and passive: two address lookups, then two place lookups, all failing
        // Lookups that all failed leave the district result empty too.
        assertTrue(bridge.exec(PLUGIN, "getLocationDistrict", "[]").endsWith(" cb {}"));
    }

    @Test
    public void locationShareReturnsSnapshotOfTheFirstFix() throws Exception {
        shadowOf(lm).setLastKnownLocation("gps", fix(31.2304, 121.4737));
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        // The call gives no immediate reply; the answer comes later through the activity result.
        assertNull(bridge.exec(PLUGIN, "getLocationShare", "[]"));
        Intent started = shadowOf(bridge.main).getNextStartedActivityForResult().intent;
        assertEquals(BaiduMapActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BaiduMapActivity> opened = Robolectric.buildActivity(BaiduMapActivity.class, started);
        BaiduMapActivity map = opened.create().start().resume().get();
        // Sending before the map has loaded is refused with the loading toast.
        map.findViewById(R.id.btnSend).performClick(); // not laid out yet: the map has not loaded
        assertEquals("正在加载地图,请稍后...", ShadowToast.getTextOfLatestToast());
        // Making the activity visible lays it out, so the map loads.
        opened.visible();
        lookups(3); // the plugin's fix (address, places) and the map's; the map has loaded
        shadowOf(lm).simulateLocation(fix(39.9042, 116.4074));
        // Nine in all: the three earlier ones plus six for the later fix, heard from two
        // providers, with two lookups each by the plugin and one each by the map.
        lookups(9); // the later fix, heard from gps and passive by the plugin and the map
        MapView mapView = map.findViewById(R.id.baiduMap);
        // The map still centres on the first fix's latitude, 31.2304, although a later fix
        // arrived.
        assertEquals(31.2304, mapView.getMap().getMapStatus().target.latitude, 0);
        map.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra 500 ms lets the delayed finish after sending run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(map.isFinishing());
        // Hands the map's result to the host activity by hand, so the plugin's result handler
        // runs.
        shadowOf(bridge.main).receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String got = bridge.retrieve();
        // S01 marks success, with a string payload.
        assertTrue(got.contains(" S01 cb s"));
        File png = new File(body(got).substring(1)); // after the string marker s
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Vallario/map"), png.getParentFile());
        // A PNG starts with an 8-byte signature and then the IHDR chunk's 4-byte length and 4-byte
        // type; the next two big-endian ints are the width and height, here 200 by 200.
        try (DataInputStream in = new DataInputStream(new FileInputStream(png))) {
            byte[] head = new byte[16];
            in.readFully(head);
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
            assertEquals(200, in.readInt());
            assertEquals(200, in.readInt());
        }
    }

    @Test
    public void mapAndPluginStopLocationUpdatesWhenDestroyed() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        bridge.exec(PLUGIN, "getLocation", "[]");
        // Counts the plugin's own listeners, so that creating and destroying the map activity must
        // leave the count unchanged.
        int plugin = shadowOf(lm).getLocationUpdateListeners().size();
        Robolectric.buildActivity(BaiduMapActivity.class).setup().destroy();
        assertEquals(plugin, shadowOf(lm).getLocationUpdateListeners().size());
        // Destroying the host's Cordova view must remove the plugin's listeners as well.
        TestUtil.appView(bridge.main).handleDestroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shareResultsBackEmptyPathAndOtherRequests() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        bridge.exec(PLUGIN, "getLocationShare", "[]");
        Intent started = shadowOf(bridge.main).getNextStartedActivityForResult().intent;
        // a result for another request code is left alone
        Intent other = new Intent(Intent.ACTION_PICK);
        bridge.main.startActivityForResult(other, 1);
        shadowOf(bridge.main).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("filePath", "/x.png"));
        assertNull(bridge.retrieve());
        // Back on the map
        bridge.exec(PLUGIN, "getLocationShare", "[]");
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, started).setup().get();
        // Leaving the map with Back gives a result the plugin reports as the F09 failure.
        map.onBackPressed();
        assertTrue(map.isFinishing());
        shadowOf(bridge.main).receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(bridge.retrieve().endsWith(" F09 cb s定位截图失败"));
        // an empty path
        bridge.exec(PLUGIN, "getLocationShare", "[]");
        // Even RESULT_OK is reported as a failure when filePath is empty.
        shadowOf(bridge.main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("filePath", ""));
        assertTrue(bridge.retrieve().endsWith(" F09 cb s定位截图失败"));
    }
}
