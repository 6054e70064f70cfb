/*
 * Runs the ringing-alarm screen. onCreate loads the alarm's time, tip, vibration flag and ring
 * tone from the app settings preferences, starts vibration and shake detection, then starts the
 * ring tone; onCreateView shows the alarm time and tip in the main color. On the third shake the
 * vibration and tone stop, the detector stops, WakeUpInfoActivity opens and this activity
 * finishes. onDestroy stops whatever is still running.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.WakeUpInfoActivity;
import com.bravatix.weatheralarm.utils.AlarmVibrator;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.RingToneMediaPlayer;
import com.bravatix.weatheralarm.utils.ShakeDetector;

public class WakeUpFragment extends BaseFragment {

    private static final String TAG = "WakeUpFragment";

    private int alarmHour, alarmMin, alarmVibrateInt;
    private String alarmTip, alarmRingStr;
    /**
     * Static, so every instance shares it. It is reset to 3 each time shake detection starts and
     * counts down once per shake, and onDestroy reads it to tell whether the shake path has
     * already stopped the tone.
     */
    private static int shakeTimes = 3;
    private SharedPreferences appInfoSp;

    /**
     * Passed unchanged to AlarmVibrator.playVibrate, together with repeat.
     */
    private long[] pattern = {1000, 500, 1000, 500};
    private int repeat = 0;
    private RingToneMediaPlayer player;
    private AlarmVibrator vibrator;
    private ShakeDetector shakeDetector;
    /**
     * Cleared when no tone is started, so the later stop calls skip the player, which stays null.
     */
    private boolean ringTonePlayOrNot = true;

    public WakeUpFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wake_up, container, false);
        setToolBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR, rootView);
        //Hide HOME_AS_UP button.
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        int mainColor = getActivity().getResources().getColor(colorId);
        TextView shakeTv = (TextView) rootView.findViewById(R.id.shake_tv);
        shakeTv.setTextColor(mainColor);

        // The fields read here were filled in onCreate, which runs before onCreateView.
        setAlarmInfoView(rootView, alarmHour, alarmMin, alarmTip, mainColor);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        // initData must run first, because both of these calls read the fields it fills.
        vibrationAndShakeDetection();
        startRingTone();
    }

    private void startRingTone() {
        // Ring strings of five characters or fewer mean no ring tone.
        if(alarmRingStr != null && alarmRingStr.length() > 5) {
            player = new RingToneMediaPlayer(getActivity(), alarmRingStr);
            player.startPlay();
        } else {
            ringTonePlayOrNot = false;
        }
    }

    private void vibrationAndShakeDetection() {

        vibrator = new AlarmVibrator(getActivity());
        // Only the stored value 1 turns vibration on; the default 0, or any other value, leaves it
        // off.
        if (alarmVibrateInt == 1) {
            vibrator.playVibrate(pattern, repeat);
        }


        shakeTimes = 3;
        shakeDetector = new ShakeDetector(getActivity());
        shakeDetector.start();
        shakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                shakeTimes--;
                // Acts only when the count reaches exactly 0, on the third shake after start;
                // later shakes drive it negative and do nothing more.
                if (shakeTimes == 0) {
                    if (alarmVibrateInt == 1) {
                        vibrator.cancelVibrate();
                    }
                    if(ringTonePlayOrNot) {
                        player.stopPlay();
                    }

                    shakeDetector.stop();
                    Intent intent =  new Intent(getActivity(), WakeUpInfoActivity.class);
                    getActivity().startActivity(intent);
                    // Finishing the activity destroys this fragment, and onDestroy then skips
                    // stopPlay because shakeTimes is no longer above 0.
                    getActivity().finish();
                }
            }
        });
    }

    private void initData() {
        appInfoSp = getActivity().getSharedPreferences(
                ConstValue.APP_SETTINGS_PREFERENCE, getActivity().MODE_MULTI_PROCESS);
        alarmTip = appInfoSp.getString(ConstValue.DEFAULT_ALARM_TIP, null);
        alarmHour = appInfoSp.getInt(ConstValue.DEFAULT_ALARM_HOUR, 0);
        alarmMin = appInfoSp.getInt(ConstValue.DEFAULT_ALARM_MIN, 0);
        alarmVibrateInt = appInfoSp.getInt(ConstValue.DEFAULT_ALARM_VIBRATION, 0);
        alarmRingStr = appInfoSp.getString(ConstValue.DEFAULT_ALARM_RING, null);

    }

    /**
     * Formats the time as two zero-padded fields; hour 7 and mins 5 give "07 : 05". A null tip
     * leaves the tip view empty.
     */
    void setAlarmInfoView(View rootView, int hour, int mins, String tip, int mainColor) {

        TextView alarmTimeTv = (TextView) rootView.findViewById(R.id.alarm_time_tv);
        alarmTimeTv.setText(String.format ("%02d : %02d", hour, mins));
        alarmTimeTv.setTextColor(mainColor);

        TextView alarmTipTv = (TextView) rootView.findViewById(R.id.alarm_tip_tv);
        alarmTipTv.setText(tip);
        alarmTipTv.setTextColor(mainColor);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the start condition, so the cancel call runs only when vibration was started.
        if(alarmVibrateInt == 1) {
            vibrator.cancelVibrate();
        }
        // Closed before the third shake: the ring and the shake detection end with the screen.
        shakeDetector.stop();
        if(ringTonePlayOrNot && shakeTimes > 0) {
            player.stopPlay();
        }
    }
}
