/*
 * The tests drive WeatherService, MainActivity, WeatherMainActivity, WeatherPageAdapter and
 * BootBroadcastReceiver under Robolectric. A loopback HTTP weather server from WeatherApiStub is
 * shared by every test. Weather reaches the screens only through the WEATHER_DEFAULT_CITIES_JSON
 * entry of the weather preferences, which stored() reads. Tests either let the service fill that
 * entry from the server or write JSON built by city() there before building a screen. Because the
 * answer comes back through the main looper, await() alternates looper runs with short sleeps
 * until a condition holds. Pages are located by their on-screen position through page().
 */
package com.bravatix.weatheralarm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bravatix.weatheralarm.adapter.WeatherPageAdapter;
import com.bravatix.weatheralarm.receiver.BootBroadcastReceiver;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.WeatherApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather update (WeatherService / WeatherUpdateClient) against the weather API stand-in, the
 * screens that show the stored weather, the boot receiver, and the parsing rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /** name, now, weather, pm25, uv, first day's max and min, as in stubs/weather.json */
    private static final String[][] CITIES = {
            {"北京", "3℃", "晴", "144", "弱", "8℃", " -2℃"},
            {"上海", "11℃", "小雨", "67", "中等", "13℃", " 8℃"}};
    private static HttpServer stub;
    private Application app;

    @BeforeClass
    public static void startStub() throws Exception {
        // Integer.getInteger reads the port from the system property weather.stub.port. The server
        // is started once per class, so all tests see the same city data.
        stub = WeatherApiStub.start(Integer.getInteger("weather.stub.port"));
    }

    @AfterClass
    public static void stopStub() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        stub.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // WeatherService keeps its loop flag statically: a destroyed service clears it.
        Robolectric.buildService(WeatherService.class).create().destroy();
    }

    @Test
    public void serviceStartStoresResultsOfDefaultCities() throws Exception {
        // The default cities come back in the order 北京, 上海, which is the order of the rows in
        // CITIES.
        startWeatherService();
        JSONArray results = new JSONArray(stored());
        assertEquals(2, results.length());
        assertEquals("北京", results.getJSONObject(0).getString("currentCity"));
        assertEquals("上海", results.getJSONObject(1).getString("currentCity"));
        assertEquals(4, results.getJSONObject(1).getJSONArray("weather_data").length());
    }

    @Test
    public void errorAnswerKeepsStoredWeather() throws Exception {
        // The server answers with an error for the whole request as soon as one city is unknown,
        // and 火星 is such a city. The stored list is preset to "[]" so that any overwrite would be
        // visible.
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES, "北京|火星")
                .putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "[]").commit();
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        // This wait is expected to run its full 3 s without a change, so the assertion shows that
        // the error answer stored nothing.
        await(() -> !"[]".equals(stored()), 3000);
        assertEquals("[]", stored());
    }

    @Test
    public void mainScreenAndWeatherScreenShowEachStoredCity() throws Exception {
        startWeatherService();
        // setup() creates, starts and resumes the activity. idle() then runs the work it posted to
        // the main looper, so the city pager has its pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager cityPager = (ViewPager) main.findViewById(R.id.cities_weather_viewpager);
        // The click queues an activity start, and openWeatherScreen picks up the intent of that
        // start.
        main.findViewById(R.id.weather_action_button).performClick();
        WeatherMainActivity screen = openWeatherScreen();
        GridView tabs = (GridView) screen.findViewById(R.id.tab_gv);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(2, cityPager.getAdapter().getCount());
        assertEquals(2, pager.getAdapter().getCount());
        // When opened from the action button rather than from a tapped city, the weather screen
        // starts on the first city.
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 2; i++) {
            String[] c = CITIES[i];
            View card = page(cityPager, i);
            assertEquals(c[0], text(card, R.id.city_name_tv));
            assertEquals(c[1], text(card, R.id.main_weather_temp));
            assertEquals(c[2], text(card, R.id.main_weather_like));
            assertEquals("PM2.5指数 " + c[3], text(card, R.id.main_weather_pm_25));
            assertEquals("紫外线强度 " + c[4], text(card, R.id.main_weather_uv));
            // The tab grid's children follow the city order, so tab i names city i.
            assertEquals(c[0], ((TextView) tabs.getChildAt(i)).getText().toString());
            View weather = page(pager, i);
            assertEquals(c[1], text(weather, R.id.weather_temp));
            assertEquals(c[2], text(weather, R.id.weather_like));
            assertEquals("PM2.5指数 " + c[3], text(weather, R.id.weather_pm_25));
            assertEquals("紫外线强度 " + c[4], text(weather, R.id.weather_uv));
            GridView days = weather.findViewById(R.id.four_days_weather_layout);
            assertEquals(4, days.getAdapter().getCount());
            View today = days.getAdapter().getView(0, null, days);
            assertEquals(c[2], text(today, R.id.weather_like_tv));
            // The first day's temperature is split at "~" and its left part becomes the maximum,
            // for example "8℃" for 北京.
            assertEquals(c[5], text(today, R.id.temp_max));
        }
        // The weather screen's menu opens the city search.
        shadowOf(screen).clickMenuItem(R.id.action_search);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        assertEquals(SearchCityActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherScreenOpensAtTappedCityAndMarksItsTab() throws Exception {
        startWeatherService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Tapping the second card of the main pager makes the weather screen open at position 1
        // with that city's tab marked.
        page((ViewPager) main.findViewById(R.id.cities_weather_viewpager), 1).performClick();
        WeatherMainActivity screen = openWeatherScreen();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        GridView tabs = (GridView) screen.findViewById(R.id.tab_gv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("11℃", text(page(pager, 1), R.id.weather_temp));
        // The current city's tab takes the app's default weather color, and every other tab stays
        // gray.
        assertEquals(app.getResources().getColor(ConstValue.APP_WEATHER_DEFAULT_COLOR),
                ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.tab_text_gray),
                ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void updateLoopFetchesOnlyWithAutoUpdateOn() throws Exception {
        SharedPreferences settings = app.getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        // Auto-update is switched off before the service starts, so only the fetch done by the
        // start itself runs.
        settings.edit().putBoolean(ConstValue.AUTO_UPDATE_SETTING, false).commit();
        startWeatherService(); // every start fetches once
        // Clearing the list to "[]" makes any later fetch show up as a change.
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "[]").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120)); // the loop's next run
        // With auto-update off, the loop's run must not fetch, so the list stays "[]" after the 3
        // s wait.
        await(() -> !"[]".equals(stored()), 3000);
        assertEquals("[]", stored());

        // Once the flag is on, the next run of the same loop fetches again. The wait is longer
        // because a real HTTP round trip is involved.
        settings.edit().putBoolean(ConstValue.AUTO_UPDATE_SETTING, true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120));
        await(() -> !"[]".equals(stored()), 10000);
        assertEquals(2, new JSONArray(stored()).length());
    }

    @Test
    public void bootReceiverStartsBothServicesOnlyOnBootCompleted() {
        BootBroadcastReceiver receiver = new BootBroadcastReceiver();
        // BOOT_COMPLETED starts AlarmService first and WeatherService second, and the two
        // assertions pop them from the queue in that order.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(WeatherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Any other action starts no service and shows the failure toast instead.
        receiver.onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("知否开启失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todayTemperatureFromDateElseTemperatureFieldAndShortIndexCityLeftOut() {
        // 甲 has a "(实时：5℃)" part in its date, so that value becomes today's temperature. 乙 has no
        // such part, so the whole temperature field "10 ~ 2℃" is shown. 丙 has 5 index entries
        // instead of 6, and the main pager leaves it out, which leaves 2 pages.
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "["
                + city("甲", "周一 3月2日 (实时：5℃)", 6, "8 ~ 1℃") + ","
                + city("乙", "周一", 6, "10 ~ 2℃") + ","
                + city("丙", "周一 (实时：7℃)", 5, "9 ~ 3℃") + "]").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager cityPager = (ViewPager) main.findViewById(R.id.cities_weather_viewpager);
        assertEquals(2, cityPager.getAdapter().getCount());
        assertEquals("5℃", text(page(cityPager, 0), R.id.main_weather_temp));
        assertEquals("10 ~ 2℃", text(page(cityPager, 1), R.id.main_weather_temp));
    }

    @Test
    public void fourDaysSplitAtTildeElseRawAndDateCutAtSpace() {
        // city() repeats its last temperature for the later days, so day one gets "28 ~ 20℃" and
        // days two to four get "25℃".
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON,
                "[" + city("甲", "周一 3月2日", 6, "28 ~ 20℃", "25℃") + "]").commit();
        WeatherMainActivity screen = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        idle();
        GridView days = page((ViewPager) screen.findViewById(R.id.viewpager), 0)
                .findViewById(R.id.four_days_weather_layout);
        View first = days.getAdapter().getView(0, null, days);
        View second = days.getAdapter().getView(1, null, days);
        // The date "周一 3月2日" is cut at its first space, which leaves "周一".
        assertEquals("周一", text(first, R.id.date_tv));
        assertEquals("28℃", text(first, R.id.temp_max));
        assertEquals(" 20℃", text(first, R.id.temp_min));
        assertEquals("周二", text(second, R.id.date_tv));
        // A temperature without "~" is shown unchanged as both the maximum and the minimum.
        assertEquals("25℃", text(second, R.id.temp_max));
        assertEquals("25℃", text(second, R.id.temp_min));
    }

    @Test
    public void everyCityGetsItsOwnTabAndPageWhateverItsDataLacks() throws Exception {
        JSONObject threeDays = new JSONObject(city("丙", "周一 (实时：7℃)", 6, "9 ~ 3℃"));
        // Removing the fourth day leaves 丙 with three days of data.
        threeDays.getJSONArray(ConstValue.JSON_FOUR_DAYS_WEATHER).remove(3);
        JSONObject nameless = new JSONObject(city("丁", "周一 (实时：1℃)", 6, "2 ~ 0℃"));
        nameless.remove(ConstValue.JSON_WEATHER_CITY);
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "["
                + city("甲", "周一 (实时：5℃)", 6, "8 ~ 1℃") + ","
                + city("乙", "周一 (实时：6℃)", 5, "10 ~ 2℃") + "," + threeDays + "," + nameless + "]").commit();
        WeatherMainActivity screen = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        GridView tabs = (GridView) screen.findViewById(R.id.tab_gv);
        // Raising the offscreen limit to 3 makes the pager hold all four pages while the first is
        // current.
        pager.setOffscreenPageLimit(3);
        idle();
        // Unlike the main pager, the weather screen keeps every city, whether its index is short,
        // its days are fewer or its name is missing.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getAdapter().getCount());
        // 乙 (short index) keeps its four days; 丙 (three days) keeps its today.
        GridView days = page(pager, 1).findViewById(R.id.four_days_weather_layout);
        assertEquals("10℃", text(days.getAdapter().getView(0, null, days), R.id.temp_max));
        assertEquals("7℃", text(page(pager, 2), R.id.weather_temp));
        // With only three days, the city still shows today's temperature, but its four-day grid
        // gets no adapter.
        assertNull(((GridView) page(pager, 2).findViewById(R.id.four_days_weather_layout)).getAdapter());
        // The nameless city's page has its own, empty tab.
        pager.setCurrentItem(3, false);
        idle();
        assertEquals("1℃", text(page(pager, 3), R.id.weather_temp));
        // A city without a name gets a tab with empty text rather than no tab.
        assertEquals("", ((TextView) tabs.getChildAt(3)).getText().toString());
    }

    @Test
    public void replacedCityListsRebuildThePagesOrClearThem() {
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "["
                + city("甲", "周一 (实时：5℃)", 6, "8 ~ 1℃") + "," + city("乙", "周一 (实时：6℃)", 6, "9 ~ 2℃") + "]").commit();
        WeatherMainActivity screen = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        WeatherPageAdapter adapter = (WeatherPageAdapter) pager.getAdapter();
        // Each map holds only today's temperature and weather for one city, under the keys the
        // adapter reads.
        ArrayList<HashMap<String, String>> today = new ArrayList<>();
        for (String temp : new String[]{"21℃", "22℃"}) {
            HashMap<String, String> city = new HashMap<>();
            city.put(ConstValue.JSON_WEAHTER_TEMP, temp);
            city.put(ConstValue.JSON_WEATHER_LIKE, "晴");
            today.add(city);
        }
        // Two empty day lists and two today maps give two pages, and each page shows its own
        // city's temperature.
        adapter.setCitiesList(new ArrayList<ArrayList>(Arrays.asList(new ArrayList(), new ArrayList())), today);
        idle();
        assertEquals(2, pager.getChildCount());
        assertEquals("21℃", text(page(pager, 0), R.id.weather_temp));
        assertEquals("22℃", text(page(pager, 1), R.id.weather_temp));

        adapter.setCitiesList(new ArrayList<ArrayList>(), new ArrayList<HashMap<String, String>>());
        // No looper run happens here. measure() makes the pager re-populate from the adapter, and
        // it drops its pages before the child count is read.
        pager.measure(0, 0);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void aDestroyedServiceLeavesNoUpdateLoopBehind() throws Exception {
        SharedPreferences settings = app.getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        settings.edit().putBoolean(ConstValue.AUTO_UPDATE_SETTING, false).commit();
        // Auto-update is off at first, so only the start's own fetch runs. The test waits for that
        // fetch before destroying the service.
        ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class).create();
        service.startCommand(0, 1);
        await(() -> stored() != null, 10000);
        service.destroy();
        weatherSp().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "[]").commit();
        // The flag is turned on after destroy(), so a loop left running would fetch at its next
        // run and overwrite "[]".
        settings.edit().putBoolean(ConstValue.AUTO_UPDATE_SETTING, true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(120));
        await(() -> !"[]".equals(stored()), 1000);
        assertEquals("[]", stored());
    }

    /** One result of the API's shape; the later days are 周二..周四, each with the last temps given. */
    private static String city(String name, String date, int indexCount, String... temps) {
        // The number of index entries matters because the main pager leaves out cities whose index
        // is shorter. Titles are t0, t1 and so on.
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < indexCount; i++) {
            index.append(i == 0 ? "" : ",").append("{\"title\":\"t").append(i).append("\",\"zs\":\"z\"}");
        }
        StringBuilder days = new StringBuilder();
        // Only the first day takes the given date, so tests control the "实时" part and the cut at
        // the first space through it.
        String[] dates = {date, "周二", "周三", "周四"};
        for (int i = 0; i < 4; i++) {
            days.append(i == 0 ? "" : ",").append("{\"date\":\"").append(dates[i])
                    .append("\",\"weather\":\"晴\",\"wind\":\"微风\",\"temperature\":\"")
                    .append(temps[Math.min(i, temps.length - 1)]).append("\"}");
        }
        // The object matches a single entry of the answer's results array: currentCity, pm25,
        // index and weather_data.
        return "{\"currentCity\":\"" + name + "\",\"pm25\":\"50\",\"index\":[" + index
                + "],\"weather_data\":[" + days + "]}";
    }

    private void startWeatherService() throws Exception {
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        // The wait allows up to 10 s for the first answer. The assertTrue after it reports the
        // failure with a message instead of a later null-pointer failure in a test.
        await(() -> stored() != null, 10000);
        assertTrue("no weather answer", stored() != null);
    }

    private WeatherMainActivity openWeatherScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building with the intent that the click queued carries whatever the click put in it,
        // such as the tapped city, into the screen.
        WeatherMainActivity screen = Robolectric.buildActivity(WeatherMainActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private SharedPreferences weatherSp() {
        // The preferences name and mode are the ones the app's code reads and writes, so values
        // committed here are the ones the screens load.
        return app.getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_MULTI_PROCESS);
    }

    private String stored() {
        // The value is null until a result list is stored. Tests treat null as "no answer yet" and
        // "[]" as an emptied list.
        return weatherSp().getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
    }

    /** The pager's page at position i: its children ordered left to right. */
    private static View page(ViewPager pager, int i) {
        // The pager's child order is not its page order, so the children are sorted by left edge.
        // Index i counts only pages the pager currently holds, which is why tests raise the
        // offscreen limit or move the current item to reach later pages.
        List<View> pages = new ArrayList<>();
        for (int c = 0; c < pager.getChildCount(); c++) {
            pages.add(pager.getChildAt(c));
        }
        Collections.sort(pages, Comparator.comparingInt(View::getLeft));
        return pages.get(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idle() runs only the tasks due now and does not advance the virtual clock. Delayed loop
        // runs need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done (the HTTP answer is posted to it from a pool thread). */
    private static void await(Callable<Boolean> done, int millis) throws Exception {
        // The loop runs at most millis / 50 rounds, for example 60 rounds of 50 ms for 3000, and
        // stops as soon as done holds. A timeout does not fail the test, so callers assert
        // afterwards.
        for (int i = 0; i < millis / 50 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        // The final run handles anything posted after the last check, including an answer that
        // arrived during the last sleep.
        idle();
    }
}
