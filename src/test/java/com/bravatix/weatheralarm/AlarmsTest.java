/*
 * Robolectric tests that drive the alarm screens and AlarmDBAdapter: the main screen, list, editor
 * and the queries behind them. Each test seeds rows through its own open adapter, opens activities
 * with Robolectric and acts on views or menu items. It then checks rows read back, the texts
 * shown, and the next activity or AlarmService intent popped from the application's shadow.
 * Helpers wrap activity start-up with looper idling, row lookup and touches on the ClockView dial.
 * MusicStore answers MediaStore's authority with a song list the tests fill.
 */
package com.bravatix.weatheralarm;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.utils.InfoFormat;
import com.bravatix.weatheralarm.view.ClockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm part: list, add, edit, on/off and delete, ring, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlarmsTest {

    private Application app;
    /**
     * Opened in setUp per test; it seeds rows before screens open and reads back what the screens
     * saved.
     */
    private AlarmDBAdapter db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new AlarmDBAdapter(app).open();
        // SONGS is static, so it is emptied here to keep songs added by one test out of the next.
        MusicStore.SONGS.clear();
    }

    @Test
    public void mainAlarmButtonOpensEmptyListWhoseHintOpensEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no rows the list's adapter is empty and the hint is visible; tapping the hint opens
        // the editor with no extras, the form for a new alarm.
        main.findViewById(R.id.alarm_action_button).performClick();
        AlarmsListActivity list = openList(nextActivity(AlarmsListActivity.class));

        assertEquals(0, rows(list).getAdapter().getItemCount());
        View hint = list.findViewById(R.id.no_alarm_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertNull(nextActivity(AddAlarmActivity.class).getExtras());
    }

    @Test
    public void alarmListShowsEveryAlarmInTimeOrderAs12HourTimeWithTipAndDays() {
        // Inserted out of order; the list sorts by hour and minute and shows 18:05 as 06 : 05 PM.
        // Repeat 7600000 reads 周末, 7000020 reads 周二 and 日, and 54321 reads 工作日.
        insert(18, 5, 54321, "上班");
        insert(7, 30, 7600000, "跑步");
        insert(9, 0, 7000020, "午饭");
        AlarmsListActivity list = openList(null);

        assertNull(list.findViewById(R.id.no_alarm_view));
        RecyclerView rows = rows(list);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertRow(rows.getChildAt(0), "07 : 30  AM", "跑步", "周末");
        assertRow(rows.getChildAt(1), "09 : 00  AM", "午饭", "周二  日  ");
        assertRow(rows.getChildAt(2), "06 : 05  PM", "上班", "工作日");
        TextView time = (TextView) rows.getChildAt(0).findViewById(R.id.alarm_time_tv);
        assertEquals(app.getResources().getColor(R.color.nakabeni_red), time.getCurrentTextColor());
    }

    @Test
    public void addMenuOpensEditorWhoseSaveStoresPmTimeAs24HourAndStartsAlarmService() {
        insert(7, 0, 54321, "早");
        AlarmsListActivity list = openList(null);
        assertNull("one alarm hides the empty view", list.findViewById(R.id.no_alarm_view));
        Toolbar bar = (Toolbar) list.findViewById(R.id.toolbar);
        assertNotNull(bar.getMenu().findItem(R.id.action_add_alarm));
        // The toolbar's add item opens the editor for a new alarm.
        shadowOf(list).clickMenuItem(R.id.action_add_alarm);
        AddAlarmActivity editor = openEditor(nextActivity(AddAlarmActivity.class));

        ClockView clock = (ClockView) editor.findViewById(R.id.clock_view);
        touchClock(clock, 0, 1);  // six o'clock; lifting the finger turns the dial to minutes
        touchClock(clock, 1, 0);  // a quarter past
        // Hour text set from the dial is zero-padded, unlike the 6 shown when a stored row is
        // opened.
        assertEquals("06", text(editor, R.id.hour_tv));
        assertEquals("15", text(editor, R.id.min_tv));
        // Switching to pm makes the saved hour 6 + 12 = 18.
        editor.findViewById(R.id.am_or_pm).performClick();
        assertEquals("pm", text(editor, R.id.am_or_pm));
        // The third card opens a dialog whose EditText sets the tip once its positive button is
        // pressed.
        editor.findViewById(R.id.card_view3).performClick();
        AlertDialog tipDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(tipDialog).getView()).setText("开会");
        tipDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("开会", text(editor, R.id.tip_et));
        // This click clears the vibrate box, so the row is stored with vibrate 0.
        editor.findViewById(R.id.vibrate_checkbox).performClick();
        // The ring box ticked, its song list closed with Back: saved without a ring.
        editor.findViewById(R.id.ring_checkbox).performClick();
        idle();
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("show")).getDialog().onBackPressed();
        idle();
        save(editor);

        // The 7:00 row sorts first, so the new 18:15 row is last. Repeat 54321 is stored though no
        // day was touched, and the ring is empty since the song list was closed without a pick.
        Cursor c = db.getSortedAlarmRows();
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(18, col(c, "hour"));
        assertEquals(15, col(c, "mins"));
        assertEquals(54321, col(c, "repeat"));
        assertEquals(1, col(c, "active"));
        assertEquals(0, col(c, "vibrate"));
        assertEquals("开会", c.getString(c.getColumnIndex("tip")));
        assertEquals("", c.getString(c.getColumnIndex("ring")));
        assertAlarmServiceStarted();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tapOnListRowOpensEditorIn12HourFormAndSaveUpdatesThatRow() {
        // A stored 18:15 opens as an unpadded 6 with pm; switching to am and saving rewrites the
        // same _id to 6:15 rather than adding a row.
        long id = insert(18, 15, 54321, "上班");
        AlarmsListActivity list = openList(null);
        rows(list).getChildAt(0).performClick();
        Intent edit = nextActivity(AddAlarmActivity.class);
        assertEquals(id, edit.getLongExtra("_id", -1));
        AddAlarmActivity editor = openEditor(edit);

        assertEquals("6", text(editor, R.id.hour_tv));
        assertEquals("15", text(editor, R.id.min_tv));
        assertEquals("pm", text(editor, R.id.am_or_pm));
        assertEquals("上班", text(editor, R.id.tip_et));
        editor.findViewById(R.id.am_or_pm).performClick();
        save(editor);

        Cursor c = db.getSortedAlarmRows();
        assertEquals(1, c.getCount());
        assertEquals(id, c.getLong(c.getColumnIndex("_id")));
        assertEquals(6, col(c, "hour"));
        assertEquals(15, col(c, "mins"));
        assertAlarmServiceStarted();
    }

    @Test
    public void rowSwitchTurnsAlarmOffAndOnAndLongPressDeletesAfterAsking() {
        long first = insert(7, 0, 7654321, "一");
        long second = insert(8, 0, 7654321, "二");
        AlarmsListActivity list = openList(null);
        RecyclerView rows = rows(list);
        CompoundButton toggle = (CompoundButton) rows.getChildAt(0).findViewById(R.id.alarm_active_switch);
        assertTrue(toggle.isChecked());

        // Switching the first row off stores active 0 and starts AlarmService; for day 3 at 6:00
        // only the second row then counts as recent.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(0, activeOf(first));
        assertAlarmServiceStarted();
        Cursor recent = db.getRecentAlarmRows(3, 6, 0);
        assertEquals(1, recent.getCount());
        assertEquals(second, recent.getLong(recent.getColumnIndex("_id")));

        toggle.performClick();
        assertEquals(1, activeOf(first));
        assertAlarmServiceStarted();

        // A long press only asks: both rows stay until the positive button, after which the row,
        // its list item and the AlarmService start follow together.
        rows.getChildAt(1).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, db.getSortedAlarmRows().getCount());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Cursor left = db.getSortedAlarmRows();
        assertEquals(1, left.getCount());
        assertEquals(first, left.getLong(left.getColumnIndex("_id")));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertAlarmServiceStarted();
    }

    @Test
    public void twelveIsMidnightWithAmAndNoonWithPm() {
        // Hour 0 is listed as 12 AM and hour 12 as 12 PM, and 0:05 sorts before noon.
        insert(0, 5, 54321, "夜");
        insert(12, 0, 54321, "午");
        AlarmsListActivity list = openList(null);
        assertRow(rows(list).getChildAt(0), "12 : 05  AM", "夜", "工作日");
        assertRow(rows(list).getChildAt(1), "12 : 00  PM", "午", "工作日");
        rows(list).getChildAt(1).performClick();
        AddAlarmActivity editor = openEditor(nextActivity(AddAlarmActivity.class));
        assertEquals("12", text(editor, R.id.hour_tv));
        assertEquals("pm", text(editor, R.id.am_or_pm));

        // 12 on the dial, saved once with am and once with pm.
        for (int pm = 0; pm < 2; pm++) {
            editor = openEditor(new Intent(app, AddAlarmActivity.class));
            ClockView clock = (ClockView) editor.findViewById(R.id.clock_view);
            // The first touch at the top of the dial picks hour 12 and turns the dial to minutes;
            // the second picks minute 0.
            touchClock(clock, 0, -1);
            touchClock(clock, 0, -1);
            if (pm == 1) {
                editor.findViewById(R.id.am_or_pm).performClick();
            }
            save(editor);
        }
        List<Integer> hours = new ArrayList<>();
        for (Cursor c = db.getSortedAlarmRows(); !c.isAfterLast(); c.moveToNext()) {
            hours.add(col(c, "hour"));
        }
        // Each save adds a row, the editor having no _id: 12 with am is stored as 0 and with pm as
        // 12, and with the two listed rows they sort to 0, 0, 12, 12.
        assertEquals(Arrays.asList(0, 0, 12, 12), hours);
    }

    @Test
    public void mainAlarmPagerRefreshedShowsTheAlarmsAddedSince() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Local hour 11, by the same offset trick with 11, so alarms at 12, 13 and 14 are all
        // later today.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 11 - utcHour)));  // 11:xx
        try {
            insert(12, 0, 7654321, "午饭");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            ViewPager pager = (ViewPager) main.findViewById(R.id.alarms_viewpager);
            assertEquals("12 : 00  PM", text(pager.getChildAt(0), R.id.alarm_time_tv));
            insert(13, 0, 7654321, "开会");
            insert(14, 0, 7654321, "喝茶");
            // Rows added after the main screen opened appear only once the pager adapter is told
            // its data changed.
            pager.getAdapter().notifyDataSetChanged();
            idle();
            pager.setCurrentItem(2, false);
            idle();
            List<String> tips = new ArrayList<>();
            // Children are whichever pages the pager keeps laid out around page 2, in no checked
            // order, so only membership of both new tips is asserted.
            for (int i = 0; i < pager.getChildCount(); i++) {
                tips.add(text(pager.getChildAt(i), R.id.alarm_tip_tv));
            }
            assertEquals(3, pager.getAdapter().getCount());
            assertTrue(tips.toString(), tips.containsAll(Arrays.asList("开会", "喝茶")));
        } finally {
            // No @After here, so the zone is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmDayIsNamedByItsDistanceFromToday() {
        // Takes today's day number and a string of day digits and names the nearest: from day 6,
        // day 1 is 后天 and day 2 is 3 天后; from day 1, day 7 is 6 天后; \"0\" gives null.
        InfoFormat format = new InfoFormat();
        assertEquals("今天", format.getAlarmDayStr(3, "345"));
        assertEquals("明天", format.getAlarmDayStr(3, "4"));
        assertEquals("后天", format.getAlarmDayStr(6, "1"));
        assertEquals("3 天后", format.getAlarmDayStr(6, "2"));
        assertEquals("6 天后", format.getAlarmDayStr(1, "7"));
        assertNull(format.getAlarmDayStr(1, "0"));
    }

    @Test
    public void ringBoxListsDeviceSongsAndThePickedSongIsNamedOnTheBoxAndSaved() {
        // Registers MusicStore under MediaStore's authority, so queries the editor sends there
        // read SONGS.
        Robolectric.setupContentProvider(MusicStore.class, MediaStore.AUTHORITY);
        AddAlarmActivity editor = openEditor(new Intent(app, AddAlarmActivity.class));
        CheckBox ring = (CheckBox) editor.findViewById(R.id.ring_checkbox);

        ring.performClick();  // no music on the device: an empty list, nothing else
        assertEquals(0, songsList(editor).getCount());
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("show")).dismiss();
        // After the empty list is dismissed, a second click leaves the box unticked.
        ring.performClick();
        assertFalse(ring.isChecked());

        MusicStore.SONGS.add("/storage/emulated/0/Music/Birds.mp3");
        MusicStore.SONGS.add("/storage/emulated/0/Music/Ocean Waves.ogg");
        ring.performClick();
        ListView songs = songsList(editor);
        assertEquals(2, songs.getCount());
        assertEquals("Ocean Waves.ogg", songs.getAdapter().getItem(1).toString());
        // Items show the file name of the stored path; the picked one closes the dialog, labels
        // the box without its extension, and is saved as the full path.
        songs.performItemClick(null, 1, 1);
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("show"));
        assertEquals("Ocean Waves", ring.getText().toString());
        save(editor);

        Cursor c = db.getSortedAlarmRows();
        assertEquals("/storage/emulated/0/Music/Ocean Waves.ogg", c.getString(c.getColumnIndex("ring")));
    }

    @Test
    public void pickedDaysAreStoredOneDigitEachAndShownAgainWhenTheRowIsEdited() {
        AddAlarmActivity editor = openEditor(new Intent(app, AddAlarmActivity.class));
        GridView days = (GridView) editor.findViewById(R.id.pick_day_gv);
        for (int day : new int[]{0, 2, 3, 4, 6}) {  // Mon-Fri picked at first: leave Tue, add Sun
            // Each click toggles one grid position; a new alarm starts with positions 0 to 4
            // picked, so these clicks leave 1 and 6.
            days.performItemClick(days.getChildAt(day), day, day);
        }
        save(editor);
        Cursor c = db.getSortedAlarmRows();
        // Positions 1 and 6 are stored as 7000020, one digit per picked day.
        assertEquals(7000020, col(c, "repeat"));

        rows(openList(null)).getChildAt(0).performClick();
        GridView shown = (GridView) openEditor(nextActivity(AddAlarmActivity.class))
                .findViewById(R.id.pick_day_gv);
        int picked = app.getResources().getColor(R.color.nakabeni_red);
        int unpicked = app.getResources().getColor(R.color.gray_25);
        for (int day = 0; day < 7; day++) {
            // Reopened from the list, each day's tv background is a ColorDrawable: nakabeni_red
            // for the two stored days, gray_25 for the rest.
            ColorDrawable circle = (ColorDrawable) shown.getChildAt(day).findViewById(R.id.tv).getBackground();
            assertEquals("day " + day, day == 1 || day == 6 ? picked : unpicked, circle.getColor());
        }
    }

    @Test
    public void recentAlarmRowsKeepTodaysActiveAlarmsLaterThanNowInTimeOrder() {
        long later = insert(8, 0, 54321, "");
        insert(7, 30, 54321, "");          // the same minute as now
        insert(7, 0, 54321, "");           // earlier today
        insert(9, 0, 7600000, "");         // weekend only
        db.setAlarmRowInactive(insert(10, 0, 54321, ""));
        long monday = insert(7, 31, 1, "");

        // For day 1 at 7:30: the 7:30 row is not later than now, 7:00 is earlier, 9:00 is weekend
        // only and 10:00 is off, so only the day-1 7:31 and workday 8:00 remain, earliest first.
        Cursor c = db.getRecentAlarmRows(1, 7, 30);
        assertEquals(2, c.getCount());
        assertEquals(monday, c.getLong(c.getColumnIndex("_id")));
        c.moveToNext();
        assertEquals(later, c.getLong(c.getColumnIndex("_id")));

        // Saved by the user as off, it leaves them too.
        assertTrue(db.setAlarmRowByUser(later, 8, 0, 54321, 0, "", 1, ""));
        // Saving the 8:00 row with 0 in the place after repeat returns true and drops it from the
        // recent rows.
        assertEquals(1, db.getRecentAlarmRows(1, 7, 30).getCount());
    }

    // ---- helpers ----

    /** MediaStore's provider on a device holding the music files in SONGS. */
    public static class MusicStore extends ContentProvider {
        /**
         * Static, so the tests and whichever provider instance Robolectric builds share one list.
         */
        static final List<String> SONGS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query, whatever its URI, projection or selection, gets one row per song: _ID
            // counting from 1, the path as DATA, and IS_MUSIC 1; an empty SONGS gives an empty
            // cursor.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC});
            for (int i = 0; i < SONGS.size(); i++) c.addRow(new Object[]{i + 1, SONGS.get(i), 1});
            return c;
        }

        /**
         * The remaining operations do nothing and report no change.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private long insert(int hour, int mins, int repeat, String tip) {
        // Only time, repeat and tip vary; every row gets the same flags, vibrate 1 and an empty
        // ring.
        return db.insertRow(hour, mins, repeat, 1, tip, 0, 1, "");
    }

    private int activeOf(long id) {
        // Walks the sorted rows from the cursor's starting row, which tests read without moving
        // it, and returns the active column of the matching _id; an unknown id fails the test.
        Cursor c = db.getSortedAlarmRows();
        do {
            if (c.getLong(c.getColumnIndex("_id")) == id) return col(c, "active");
        } while (c.moveToNext());
        throw new AssertionError("no row " + id);
    }

    private static int col(Cursor c, String name) {
        return c.getInt(c.getColumnIndex(name));
    }

    private AlarmsListActivity openList(Intent intent) {
        // Idling after setup runs work the activity posted, so its views are filled before the
        // test reads them.
        AlarmsListActivity a = Robolectric.buildActivity(AlarmsListActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private AddAlarmActivity openEditor(Intent intent) {
        AddAlarmActivity a = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static RecyclerView rows(AlarmsListActivity list) {
        return (RecyclerView) list.findViewById(R.id.alarm_list);
    }

    private static void assertRow(View row, String time, String tip, String days) {
        assertEquals(time, ((TextView) row.findViewById(R.id.alarm_time_tv)).getText().toString());
        assertEquals(tip, ((TextView) row.findViewById(R.id.alarm_tip_tv)).getText().toString());
        assertEquals(days, ((TextView) row.findViewById(R.id.alarm_repeat_tv)).getText().toString());
    }

    private static String text(android.app.Activity a, int id) {
        // Searching from the decor view lets the same lookup serve activities and pager pages.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void save(AddAlarmActivity editor) {
        // Idling lets the save and any service start it causes finish before rows are read.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
    }

    private static ListView songsList(AddAlarmActivity editor) {
        // Idles first so the dialog fragment tagged show is attached and has a view.
        idle();
        DialogFragment f = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("show");
        return (ListView) f.getView().findViewById(R.id.songs_list);
    }

    /** Touches the dial's ring in the direction (dx, dy) from its centre, then lifts. */
    private static void touchClock(ClockView clock, float dx, float dy) {
        // Distance of the touch from the dial's centre: at width 300 it is 300 / 3 * 0.9 = 90, so
        // (0, 1) touches 90 px below the centre; down and up hit the same point 10 ms apart.
        float r = clock.getWidth() / 3f * 0.9f;
        float x = clock.getWidth() / 2f + dx * r, y = clock.getHeight() / 2f + dy * r;
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Intent nextActivity(Class<?> expected) {
        // Pops the next started activity, so each start is seen once; a different class fails the
        // test.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private void assertAlarmServiceStarted() {
        // Pops one started service intent, so each action that starts AlarmService needs its own
        // call.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), i.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
