/*
 * Exercises the city screens against a local weather HTTP server, which is started once before the
 * first test and stopped after the last. The tests cover editing the default city list on
 * ChangeCityActivity, looking up one city from the weather screen's search, a city the server has
 * no weather for, and the pinyin prefix search in the cities database. Each test drives views as a
 * user would, through suggestion rows, province groups and the set-default and delete labels. It
 * then checks both the rows shown and the pipe-separated list saved in the weather preferences.
 * The helpers idle the main looper after each tap so posted work runs before the assertions, and
 * await polls for results that are not ready at once.
 */
package com.bravatix.weatheralarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bravatix.weatheralarm.db.WeatherCitiesDBAdapter;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.WeatherApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSearchManager.class)
public class CitiesTest {

    /**
     * Shared by all tests in the class; set in startStub before any test runs and stopped in
     * stopStub after the last.
     */
    private static HttpServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Integer.getInteger returns null when weather.stub.port is not set as a system property.
        stub = WeatherApiStub.start(Integer.getInteger("weather.stub.port"));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop(0);
    }

    /** Add 广州 from the suggestions, make it the default, delete 上海; the service fetches 广州 first. */
    @Test
    public void defaultCitiesAreChangedSavedAndUpdated() throws Exception {
        ActivityController<ChangeCityActivity> controller = Robolectric.buildActivity(ChangeCityActivity.class).setup();
        ChangeCityActivity activity = controller.get();
        idle();
        // With nothing saved, the screen shows 北京 and 上海, and 北京 carries the default label.
        assertEquals(Arrays.asList("北京 默认", "上海"), rows(activity));

        // Tapping the 广州 suggestion for "guang" appends it to the end of the saved list.
        suggestion(activity, "guang", "广州").performClick();
        idle();
        assertEquals("北京|上海|广州", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // Set default moves row 2 (广州) to the front and shifts the others back: 北京|上海|广州 becomes
        // 广州|北京|上海.
        row(activity, 2).findViewById(R.id.set_default_tv).performClick();
        idle();
        assertEquals("广州|北京|上海", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // Row 2 is now 上海, so deleting it leaves 广州|北京.
        row(activity, 2).findViewById(R.id.delete_tv).performClick();
        idle();
        assertEquals("广州|北京", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        assertEquals(Arrays.asList("广州 默认", "北京"), rows(activity));

        // Leaving the screen and coming back shows the same rows.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("广州 默认", "北京"), rows(activity));

        // Every change started the weather service asking it to update the cities.
        Intent started = null;
        // One intent per change: the add, the set default and the delete. started keeps the last
        // of them, which is then delivered to the service.
        for (int i = 0; i < 3; i++) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
            // The update request is carried in the intent's flags field, so getFlags is compared
            // with the constant.
            assertEquals(ConstValue.SERVICE_WEATHER_CITIES_UPDATE, started.getFlags());
        }
        // The queue is empty after the three, so the restart started no further service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Robolectric does not run started services by itself, so the last intent is delivered by
        // hand with start id 1.
        Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1);
        await(() -> saved(ConstValue.WEATHER_DEFAULT_CITIES_JSON) != null);
        JSONArray weather = new JSONArray(saved(ConstValue.WEATHER_DEFAULT_CITIES_JSON));
        // The stored array follows the saved order, so the new default 广州 is at index 0 and 北京 at
        // index 1.
        assertEquals("广州", weather.getJSONObject(0).getString(ConstValue.JSON_WEATHER_CITY));
        assertEquals("北京", weather.getJSONObject(1).getString(ConstValue.JSON_WEATHER_CITY));
    }

    /** The weather screen's menu, then a city from the province list or the suggestions opens its weather, stored weather untouched. */
    @Test
    public void oneCityWeatherIsLookedUp() throws Exception {
        // Storing an empty JSON array first gives a known value that the end of the test checks is
        // untouched.
        prefs().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, "[]").commit();
        WeatherMainActivity weatherScreen = Robolectric.setupActivity(WeatherMainActivity.class);
        idle();
        // Clicking the search item only records an intent; that intent is then used to build
        // SearchCityActivity.
        shadowOf(weatherScreen).clickMenuItem(R.id.action_search);
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class,
                shadowOf(weatherScreen).getNextStartedActivity()).setup().get();
        idle();
        // Picking 北京 from the 北京 province group must start the weather screen for 北京. That intent
        // is taken off the queue so the next check sees only the one from the suggestion.
        pickFromList(search, "北京", "北京");
        Intent fromList = shadowOf(search).getNextStartedActivity();
        assertEquals("北京", fromList.getStringExtra(ConstValue.WEATHER_REPORT_CITY));
        suggestion(search, "chengdu", "成都").performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(OneCityWeatherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("成都", intent.getStringExtra(ConstValue.WEATHER_REPORT_CITY));

        final OneCityWeatherActivity one = Robolectric.buildActivity(OneCityWeatherActivity.class, intent).setup().get();
        // The lookup result is not ready when setup returns, so the test waits until the tab grid
        // exists and has children.
        await(() -> one.findViewById(R.id.tab_gv) != null && ((GridView) one.findViewById(R.id.tab_gv)).getChildCount() > 0);
        List<String> texts = texts(one.getWindow().getDecorView(), new ArrayList<String>());
        // Passing texts.toString() as the message shows every text found when an expected value is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("成都", "9℃", "PM2.5指数 98", "紫外线强度 最弱")));
        // The forecast grid's adapter must hold exactly four entries.
        assertEquals(4, ((GridView) one.findViewById(R.id.four_days_weather_layout)).getAdapter().getCount());
        // The stored cities and their weather stay as they were.
        assertEquals("[]", saved(ConstValue.WEATHER_DEFAULT_CITIES_JSON));
        // A one-off lookup neither saves a default city list nor starts the weather service.
        assertNull(saved(ConstValue.WEATHER_DEFAULT_CITIES));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aCityTheServiceDoesNotKnowShowsAMessage() throws Exception {
        // The server has no weather for 火星, so the screen must show its not-found hint with that
        // name in it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneCityWeatherActivity.class)
                .putExtra(ConstValue.WEATHER_REPORT_CITY, "火星");
        final OneCityWeatherActivity one = Robolectric.buildActivity(OneCityWeatherActivity.class, intent).setup().get();
        final TextView hint = (TextView) one.findViewById(R.id.one_city_hint_tv);
        await(() -> hint.getText().toString().equals("没有找到火星的天气"));
        // No fragment is placed in the container when the lookup finds nothing.
        assertNull(one.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void pinyinSearchMatchesFromTheStartInEitherCase() {
        // open() returns the adapter, so it is chained onto the constructor; the adapter is closed
        // at the end.
        WeatherCitiesDBAdapter db = new WeatherCitiesDBAdapter(RuntimeEnvironment.getApplication()).open();
        List<String> shang = cities(db, "shang");
        // containsAll rather than equals, since other cities whose pinyin starts with shang may
        // also be returned.
        assertTrue(shang.containsAll(Arrays.asList("上海", "商丘", "上饶", "商洛")));
        // Upper and mixed case must return the same list in the same order.
        assertEquals(shang, cities(db, "SHANG"));
        assertEquals(shang, cities(db, "ShAng"));
        List<String> hai = cities(db, "hai");
        // Matching is anchored at the start of the pinyin: 海口 matches hai, while 上海, whose pinyin
        // has hai only after shang, does not.
        assertTrue(hai.contains("海口") && !hai.contains("上海"));
        assertTrue(cities(db, "xyz").isEmpty());
        // A quote in the input must yield an empty result rather than an error.
        assertTrue(cities(db, "sh'").isEmpty());
        // Every prefecture-level city and the four municipalities are there, e.g. 重庆 and 儋州.
        assertEquals(Arrays.asList("重庆"), cities(db, "chongq"));
        assertEquals(Arrays.asList("儋州"), cities(db, "danz"));
        db.close();
    }

    @Test
    public void addingRefusesADuplicateAndSendsTheFifthCityToTheOtherCities() {
        ActivityController<ChangeCityActivity> controller = Robolectric.buildActivity(ChangeCityActivity.class).setup();
        ChangeCityActivity activity = controller.get();
        idle();
        pickFromList(activity, "安徽", "马鞍山");
        // 马鞍山 from the 安徽 group is appended after the two cities shown by default.
        assertEquals("北京|上海|马鞍山", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        pickFromList(activity, "安徽", "马鞍山");
        // Picking the same city a second time is refused with a toast and leaves the saved list as
        // it was.
        assertEquals("马鞍山已经添加", ShadowToast.getTextOfLatestToast());
        assertEquals("北京|上海|马鞍山", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // A city whose name is part of a listed one is no duplicate.
        pickFromList(activity, "辽宁", "鞍山");
        // With four default cities saved, 杭州 is saved under the other-cities key instead of being
        // appended.
        pickFromList(activity, "浙江", "杭州");
        assertEquals("北京|上海|马鞍山|鞍山", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        assertEquals("杭州", saved(ConstValue.WEATHER_OTHER_CITIES));
        controller.pause().stop().restart().start().resume();
        idle();
        // After a restart the rows still show only the four defaults, without 杭州.
        assertEquals(Arrays.asList("北京 默认", "上海", "马鞍山", "鞍山"), rows(activity));
    }

    @Test
    public void aChangeMadeWhileTheListIsScrolledLeavesTheRowsEqualToTheSavedList() {
        // Four cities are saved so that the list has rows to scroll by one.
        prefs().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES, "北京|西安|上海|成都").commit();
        ChangeCityActivity activity = Robolectric.setupActivity(ChangeCityActivity.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.cities_list);
        // setSelection(1) makes flat position 1 the first one visible, so child 0 on screen is
        // then 西安 rather than 北京.
        list.setSelection(1);
        idle();
        assertEquals(1, list.getFirstVisiblePosition());
        // Tapping set default on the first visible child must act on 西安. This checks that the tap
        // is mapped to the row's list position and not to its child index.
        list.getChildAt(0).findViewById(R.id.set_default_tv).performClick();
        idle();
        assertEquals("西安|北京|上海|成都", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        assertEquals(Arrays.asList("西安 默认", "北京", "上海", "成都"), rows(activity));
    }

    @Test
    public void setDefaultAndDeleteNeverLeaveASeparatorAtTheEnd() {
        prefs().edit().putString(ConstValue.WEATHER_DEFAULT_CITIES, "北京|上海|广州").commit();
        ChangeCityActivity activity = Robolectric.setupActivity(ChangeCityActivity.class);
        idle();
        // Row 1 (上海) goes to the front: 北京|上海|广州 becomes 上海|北京|广州.
        row(activity, 1).findViewById(R.id.set_default_tv).performClick();
        idle();
        assertEquals("上海|北京|广州", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // Deleting the last row (广州) must give 上海|北京, with no trailing separator.
        row(activity, 2).findViewById(R.id.delete_tv).performClick();
        idle();
        assertEquals("上海|北京", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // Deleting the first row, the default, leaves 北京 as the whole list.
        row(activity, 0).findViewById(R.id.delete_tv).performClick();
        idle();
        assertEquals("北京", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        row(activity, 0).findViewById(R.id.delete_tv).performClick();
        idle();
        // Deleting the only city saves an empty string rather than removing the key.
        assertEquals("", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        // With none left, a city added is the only one.
        pickFromList(activity, "北京", "北京");
        assertEquals("北京", saved(ConstValue.WEATHER_DEFAULT_CITIES));
        assertEquals(Arrays.asList("北京 默认"), rows(activity));
    }

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done for up to 10 seconds, idling the main looper and sleeping 50 ms between checks.
     * The final assertTrue fails the test if the deadline passed first.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Robolectric gives each test a fresh application, so values written by earlier tests are not
     * seen here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Null means the key was never written, which differs from an empty saved list.
     */
    private static String saved(String key) {
        return prefs().getString(key, null);
    }

    /** The cities found for py, each checked to start with it. */
    private static List<String> cities(WeatherCitiesDBAdapter db, String py) {
        // Each row's city_py is asserted to start with the lower-cased input, so a match found
        // elsewhere in the pinyin fails the test. The cursor is closed before returning.
        Cursor c = db.getRowsByPinYin(py);
        List<String> list = new ArrayList<>();
        while (c.moveToNext()) {
            assertTrue(c.getString(c.getColumnIndex("city_py")).startsWith(py.toLowerCase()));
            list.add(c.getString(c.getColumnIndex("city")));
        }
        c.close();
        return list;
    }

    /** The default city rows: each city's name, the first followed by its 默认 label. */
    private static List<String> rows(Activity activity) {
        // The default-city rows are header views of the expandable list, so the header count gives
        // the number of rows.
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.cities_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View row = row(activity, i);
            // Only the row whose label equals the default_city string gets that label appended
            // after its name.
            String label = ((TextView) row.findViewById(R.id.set_default_tv)).getText().toString();
            rows.add(((TextView) row.findViewById(R.id.text_child)).getText()
                    + (label.equals(activity.getString(R.string.default_city)) ? " " + label : ""));
        }
        return rows;
    }

    private static View row(Activity activity, int i) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.cities_list);
        // For a list with headers, getAdapter returns the wrapping adapter, and its first
        // positions give the header views themselves.
        return list.getAdapter().getView(i, null, list);
    }

    /** Types the pinyin into the toolbar's search box and returns the suggestion row of city. */
    private static View suggestion(Activity activity, String pinyin, String city) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Setting the query without submitting fills the suggestions adapter, which is then
        // searched.
        searchView.setQuery(pinyin, false);
        CursorAdapter adapter = searchView.getSuggestionsAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, searchView);
            // Suggestion text starts with the city name followed by " (", so the city is matched
            // as a whole name and not as the prefix of a longer one.
            if (((TextView) view.findViewById(R.id.city_name)).getText().toString().startsWith(city + " (")) {
                return view;
            }
        }
        throw new AssertionError(city + " not suggested for " + pinyin);
    }

    /** Opens the province's group and taps the city. */
    private static void pickFromList(Activity activity, String province, String city) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.cities_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The province test sits in the inner loop's condition, so the children of other
            // provinces' groups are never compared.
            for (int c = 0; province.equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
                if (city.equals(adapter.getChild(g, c))) {
                    // The group is expanded first so the child has a flat position; the click then
                    // goes through the list's own item-click handling at that position.
                    list.expandGroup(g);
                    View view = adapter.getChildView(g, c, false, null, list);
                    list.performItemClick(view,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    // Work posted by the click runs before the helper returns.
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError(city + " not in " + province);
    }

    /**
     * Collects every TextView's text in depth-first order, hidden views included, into the list
     * passed in, and returns that same list.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
