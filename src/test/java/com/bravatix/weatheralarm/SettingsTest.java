/*
 * Checks the settings list and the screens it opens under Robolectric. Results are read from the
 * app settings preferences and from the toolbar's background colour. open builds each activity
 * through setup and idles the main looper, while tapSettingsRow reaches a row the way a user does,
 * through the main screen's menu. Colour picks are checked both as the resource id stored in the
 * preferences and as the resolved colour on a toolbar opened afterwards.
 */
package com.bravatix.weatheralarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravatix.weatheralarm.utils.ConstValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the list and its rows, the three colours, the update settings, about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs every task queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds through setup and then idles, so work that the screen posts while starting has run
     * before it is returned.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Colour and update choices live in the app settings file, not in the weather one.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                ConstValue.APP_SETTINGS_PREFERENCE, Context.MODE_MULTI_PROCESS);
    }

    /**
     * The cast requires the toolbar background to be a ColorDrawable, whose colour can then be
     * compared as an int.
     */
    private static int toolbarColor(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    /**
     * Resolves a colour resource id to the ARGB int a ColorDrawable reports; the preferences hold
     * the resource id itself.
     */
    private static int color(int colorRes) {
        return RuntimeEnvironment.getApplication().getResources().getColor(colorRes);
    }

    /** Opens the settings from the main screen's menu and taps row pos; returns the started intent. */
    private static Intent tapSettingsRow(int pos) {
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity settings = open(SettingsActivity.class, settingsIntent);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.settings_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so pos
        // must be a laid-out row.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The tap only records the intent; the caller builds the next screen from it.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsListInMainColourEachRowOpensItsScreen() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertEquals(color(ConstValue.APP_MAIN_DEFAULT_COLOR), toolbarColor(settings));
        ActionBar bar = settings.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The three arrays run in parallel: row i must show titles[i], start screens[i] and carry
        // colourParts[i]. A -1 entry equals getIntExtra's default, so those rows must carry no
        // colour part or -1.
        int[] titles = {R.string.title_activity_main_color_setting, R.string.title_activity_alarm_color_setting,
                R.string.title_activity_weather_color_setting, R.string.title_activity_weather_cities_setting,
                R.string.title_activity_weather_update_setting, R.string.title_activity_about};
        Class<?>[] screens = {ColorSettingsActivity.class, ColorSettingsActivity.class, ColorSettingsActivity.class,
                ChangeCityActivity.class, UpdateSettingActivity.class, AboutActivity.class};
        int[] colourParts = {ConstValue.MAIN_COLOR_SETTINGS, ConstValue.ALARM_COLOR_SETTINGS,
                ConstValue.WEATHER_COLOR_SETTINGS, -1, -1, -1};
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.settings_list);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = (TextView) row.itemView.findViewById(R.id.setting_title_tv);
            assertEquals(settings.getString(titles[i]), title.getText().toString());
            row.itemView.performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(colourParts[i], started.getIntExtra(ConstValue.APP_COLOR_SETTING, -1));
        }
        // The back arrow closes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pickedMainColourIsStoredAndMainToolbarTakesIt() {
        Intent intent = tapSettingsRow(0);
        ColorSettingsActivity colours = open(ColorSettingsActivity.class, intent);
        RecyclerView list = (RecyclerView) colours.findViewById(R.id.color_list);
        // Twenty colours. Position 4 must be named 琉璃 and store R.color.ruri_blue.
        assertEquals(20, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder ruri = list.findViewHolderForAdapterPosition(4);
        assertEquals("琉璃", ((TextView) ruri.itemView.findViewById(R.id.color_name_tv)).getText().toString());
        ruri.itemView.performClick();

        // The stored value is the colour resource id, not the resolved colour, so it is compared
        // with R.color.ruri_blue directly.
        assertEquals(R.color.ruri_blue, prefs().getInt(ConstValue.APP_MAIN_COLOR, 0));
        // Picking a colour also closes the picker.
        assertTrue(colours.isFinishing());
        // A main screen opened afterwards must paint its toolbar in the stored colour.
        MainActivity main = open(MainActivity.class, null);
        assertEquals(color(R.color.ruri_blue), toolbarColor(main));
    }

    @Test
    public void alarmAndWeatherPicksGoToTheirOwnKeysAndTheirScreenShowsThem() {
        String[] keys = {ConstValue.APP_ALARM_COLOR, ConstValue.APP_WEATHER_COLOR};
        int[] titles = {R.string.title_activity_alarm_color_setting, R.string.title_activity_weather_color_setting};
        for (int part = 0; part < 2; part++) {
            // The part extra is the loop index: part 0 must store under the alarm key and part 1
            // under the weather key, with titles at the same index.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSettingsActivity.class)
                    .putExtra(ConstValue.APP_COLOR_SETTING, part);
            ColorSettingsActivity colours = open(ColorSettingsActivity.class, intent);
            RecyclerView list = (RecyclerView) colours.findViewById(R.id.color_list);
            // Position 2 must store R.color.moegi_green for whichever part the screen edits.
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertEquals(R.color.moegi_green, prefs().getInt(keys[part], 0));

            // The part's screen shown again takes the stored colour, under the part's title.
            AppCompatActivity again = open(ColorSettingsActivity.class, intent);
            assertEquals(color(R.color.moegi_green), toolbarColor(again));
            assertEquals(again.getString(titles[part]), again.getSupportActionBar().getTitle().toString());
        }
        // Neither pick may have written the main colour key.
        assertFalse(prefs().contains(ConstValue.APP_MAIN_COLOR));

        // Opened with no extras after the weather part: the main colour's screen.
        ColorSettingsActivity main = open(ColorSettingsActivity.class, null);
        assertEquals(main.getString(R.string.title_activity_main_color_setting),
                main.getSupportActionBar().getTitle().toString());
        ((RecyclerView) main.findViewById(R.id.color_list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.color.moegi_green, prefs().getInt(ConstValue.APP_MAIN_COLOR, 0));
    }

    @Test
    public void updateSettingsStoreCycleAndAutoUpdate() {
        Intent intent = tapSettingsRow(4);
        UpdateSettingActivity update = open(UpdateSettingActivity.class, intent);
        CheckBox autoUpdate = (CheckBox) update.findViewById(R.id.auto_update_cb);
        // Nothing stored: auto update on and a 120 minute cycle, as WeatherService assumes.
        assertTrue(autoUpdate.isChecked());
        assertTrue(((RadioButton) update.findViewById(R.id.cycle_rb_1)).isChecked());
        // The cycle key is absent, not stored as a default, so getAll().get returns null.
        assertNull(prefs().getAll().get(ConstValue.UPDATE_CYCLE_SETTING));

        update.findViewById(R.id.cycle_rb_2).performClick();
        // Each radio button writes its cycle in minutes at once: cycle_rb_2 stores 60 and
        // cycle_rb_3 stores 30.
        assertEquals(60, prefs().getInt(ConstValue.UPDATE_CYCLE_SETTING, 0));
        update.findViewById(R.id.cycle_rb_3).performClick();
        assertEquals(30, prefs().getInt(ConstValue.UPDATE_CYCLE_SETTING, 0));
        autoUpdate.performClick();
        // Unchecking stores false. The default read here is true, so an absent key would fail the
        // assertion.
        assertFalse(prefs().getBoolean(ConstValue.AUTO_UPDATE_SETTING, true));

        // Shown again, the screen restores the stored choices.
        UpdateSettingActivity again = open(UpdateSettingActivity.class, intent);
        assertFalse(((CheckBox) again.findViewById(R.id.auto_update_cb)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.cycle_rb_3)).isChecked());
    }

    @Test
    public void aboutOpensUnderItsBarWhoseUpClosesIt() {
        AboutActivity about = open(AboutActivity.class, tapSettingsRow(5));
        // Opening from the settings row must not finish the screen at once.
        assertFalse(about.isFinishing());
        ActionBar bar = about.getSupportActionBar();
        assertEquals(about.getString(R.string.title_activity_about), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The screen's content starts below the bar.
        ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's top plus its top padding must be at least the bar's height, so no
        // content sits under the bar.
        assertTrue(root.getTop() + root.getPaddingTop() >= bar.getHeight());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
