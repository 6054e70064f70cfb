/*
 * Screen for creating a new alarm or editing an existing one, chosen by whether the hosting
 * activity's intent carries extras. onCreate loads the stored values from those extras and opens
 * the database. onCreateView turns the hour into a 12-hour value and wires the time labels, the
 * checkboxes, the tip card, the day grid, and a dial that switches between a 12-item hour face and
 * a 60-item minute face. The listeners share editing state through fields such as hourNum, minNum,
 * amOrPm, weekDaysPickArr and ringUrl. Saving reads that state back, inserts or updates the row,
 * starts AlarmService and finishes the activity.
 */
package com.bravatix.weatheralarm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.adapter.PickAlarmDaysAdapter;
import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.view.ClockView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddAlarmFragment extends BaseFragment {

    static final String TAG = "AddAlarmFragment";

    private TextView hourTv;
    private TextView minTv;
    private TextView tipEditTv;
    CheckBox vibrateCheckBox;

    private int hourNum = 0;
    private int minNum = 0;
    private String tipStr;
    /**
     * A negative value means a new alarm: save inserts when rowId is below zero and otherwise
     * updates this row.
     */
    private long rowId = -1;
    private int amOrPm = 0; //0: am; 1: pm;
    /**
     * True while the dial edits hours. setSelectView uses it to pick which number gets the main
     * colour.
     */
    private boolean hourSelectedOrNot;
    private String weekDaysStr;
    /**
     * An empty string means no ringtone. initRingUrlAndName resets it to empty for missing or
     * short paths.
     */
    private String ringUrl = "";
    private String ringName;
    private int vibrateInt;
    CheckBox ringCheckBox;

    private String[] weekDaysArr;
    private int[] weekDaysPickArr; //0-6 select; -1 no select

    /**
     * True for a new alarm. onCreate sets it to false when extras are present, and setCheckBoxs
     * uses it to check vibrate by default.
     */
    private boolean createOrNot;
    ClockView clockView;

    RotateAnimation clockRotateAnimation;

    private AlarmDBAdapter db;

    public AddAlarmFragment() {
        hourNum = 0;
        minNum = 0;
        rowId = -1;
        amOrPm = 0;
        tipStr = null;
        createOrNot = true;
        weekDaysArr = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        // Joins the same seven labels in the same order, so indexOf on a single label gives its
        // index in weekDaysArr.
        weekDaysStr = "一二三四五六日";
        // The default picks the first five labels and leaves the last two unpicked.
        // getAlarmRepeatFromArr encodes this array as 54321.
        weekDaysPickArr = new int[]{0, 1, 2, 3, 4, -1, -1};
        hourSelectedOrNot = true;

        // Spins the dial once about its centre. A repeat count of 1 plays the spin twice, 150 ms
        // each.
        clockRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        clockRotateAnimation.setRepeatCount(1);
        clockRotateAnimation.setDuration(150);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        //解析是新建页面还是修改页面
        Bundle extras = getActivity().getIntent().getExtras();
        // Any extras at all put the screen in edit mode. Each value is read using the database
        // column names as keys.
        if (extras != null) {
            getActivity().setTitle(R.string.title_activity_change_alarm);
            rowId = extras.getLong(AlarmDBAdapter.KEY_ROWID);
            hourNum = extras.getInt(AlarmDBAdapter.KEY_ALARM_HOUR);
            minNum = extras.getInt(AlarmDBAdapter.KEY_ALARM_MINS);
            tipStr = extras.getString(AlarmDBAdapter.KEY_ALARM_TIP);
            vibrateInt = extras.getInt(AlarmDBAdapter.KEY_ALARM_VIBRATE);
            initRingUrlAndName(extras.getString(AlarmDBAdapter.KEY_ALARM_RING));
            createOrNot = false;

            // Hours 12 to 23 count as pm; 12 stays 12 on the dial and is saved back as 12.
            if (hourNum >= 12) {
                amOrPm = 1;
            }
            int dayRepeat = extras.getInt(AlarmDBAdapter.KEY_ALARM_REPEAT);
            // Decodes the stored day digits into weekDaysPickArr before onCreateView draws the day
            // grid.
            setRepeatToArr(dayRepeat);
        }

        if (db == null) {
            db = new AlarmDBAdapter(getActivity());
        }
        // onDestroy closes what is opened here, so the database stays open for the fragment's
        // whole life.
        try {
            db.open();
        }  catch (SQLException e) {
            Log.e(TAG, "AlarmDB open exception : " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_alarm, container, false);

        //设置Toolbar颜色
        setToolBar(ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR, rootView);

        int mainColor = getResources().getColor(colorId);

        //设置完整的小时数量
        if (amOrPm == 1 && hourNum > 12) {
            // Stored hours above 12 are shown as 1 to 11 with pm. 12 stays 12 and 0 stays 0 with
            // am; for example, 18 becomes 6 pm.
            hourNum = hourNum - 12;
        }

        setAlarmTimeView(rootView, mainColor);
        setCheckBoxs(rootView, mainColor);
        setTipCard(rootView, mainColor);
        setPickDayCard(rootView);

        setClockView(rootView);

        return rootView;
    }

    private void setAlarmTimeView(View rootView, int mainColor) {
        hourTv  = (TextView) rootView.findViewById(R.id.hour_tv);
        minTv = (TextView) rootView.findViewById(R.id.min_tv);
        hourTv.setTextColor(mainColor);

        hourTv.setText("" + hourNum);
        minTv.setText("" + minNum);

        hourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the dial to the 12-item hour face only when it is not already showing
                // it, starting from the current hourNum.
                if (clockView.getItemsNum() != 12) {
                    clockView.startAnimation(clockRotateAnimation);
                    clockView.setItemsNum(12, hourNum);
                    hourSelectedOrNot = true;
                    setSelectView(hourSelectedOrNot);
                }
            }
        });

        minTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same for minutes with the 60-item face, starting from minNum.
                if (clockView.getItemsNum() != 60) {
                    clockView.startAnimation(clockRotateAnimation);
                    clockView.setItemsNum(60, minNum);
                    hourSelectedOrNot = false;
                    setSelectView(hourSelectedOrNot);
                }
            }
        });

        final TextView amOrPmTv = (TextView)rootView.findViewById(R.id.am_or_pm);
        if (amOrPm == 0) {
            amOrPmTv.setText("am");
        } else if (amOrPm == 1) {
            amOrPmTv.setText("pm");
        }

        amOrPmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text drives the toggle, and amOrPm follows it, so the save step adds
                // 12 only for pm.
                if (amOrPmTv.getText().toString().equals("am")) {
                    amOrPmTv.setText("pm");
                    amOrPm = 1;
                } else {
                    amOrPmTv.setText("am");
                    amOrPm = 0;
                }
            }
        });
    }

    private void setClockView(View rootView) {
        clockView = (ClockView)rootView.findViewById(R.id.clock_view);
        clockView.setMainColorId(colorId);
        // The dial starts on the hour value. getItemsNum later tells each touch which face, and so
        // which field, it is editing.
        clockView.setNowPosValue(hourNum);

        clockView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch (View v,MotionEvent event){
                // Every touch event, whether down, move or up, copies the dial position into the
                // field and label of the face currently shown.
                int itemsNum = clockView.getItemsNum();
                if (itemsNum == 60) {
                    minTv.setText(clockView.getNowPosStr());
                    minNum = clockView.getNowPos();
                } else if (itemsNum == 12){
                    hourTv.setText(clockView.getNowPosStr());
                    hourNum = clockView.getNowPos();
                }
                // Lifting the finger always moves the dial to the minute face, so choosing an hour
                // leads straight to choosing minutes. The spin plays only when the dial was on the
                // hour face.
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    clockView.setItemsNum(60, minNum);
                    if (itemsNum != 60)
                        clockView.startAnimation(clockRotateAnimation);
                    hourSelectedOrNot = false;
                    setSelectView(hourSelectedOrNot);
                }
                Log.d(TAG, "minNum : " + minNum + ", hourNum : " + hourNum);
                // Returning false leaves the event to the ClockView's own touch handling.
                return false;
            }
        });

    }

    private void setSelectView(boolean hourSelectedOrNot) {
        if (hourSelectedOrNot) {
            hourTv.setTextColor(getResources().getColor(colorId));
            minTv.setTextColor(getResources().getColor(R.color.gray_22));

        } else {
            minTv.setTextColor(getResources().getColor(colorId));
            hourTv.setTextColor(getResources().getColor(R.color.gray_22));
        }
    }

    private void setPickDayCard(View rootView) {

        GridView pickDayGridView = (GridView)rootView.findViewById(R.id.pick_day_gv);
        final ArrayList<HashMap<String,Object>> daysArr = new ArrayList<>();
        // One grid cell per label: picked days use colorId and unpicked days use gray_25.
        for (int i=0; i<7; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("dayNum", weekDaysArr[i]);
            if (weekDaysPickArr[i]==-1) {
                map.put("color", getResources().getColor(R.color.gray_25));
            } else {
                map.put("color", getResources().getColor(colorId));
            }
            daysArr.add(map);
        }

        final PickAlarmDaysAdapter adapter = new PickAlarmDaysAdapter(getActivity(), daysArr, R.layout.pick_day_layout,
                new String[]{"dayNum"}, new int[]{R.id.tv});

        pickDayGridView.setAdapter(adapter);

        pickDayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped cell's label back to its day index through weekDaysStr, not
                // through position.
                TextView tv = (TextView) parent.getChildAt(position).findViewById(R.id.tv);
                int pos = weekDaysStr.indexOf(tv.getText().toString());
                int valueInPick = weekDaysPickArr[pos];
                // Toggles the day: an unpicked day stores its own index, and a picked day goes
                // back to -1. The cell colour is updated to match before the adapter redraws.
                if (valueInPick == -1) {
                    weekDaysPickArr[pos] = pos;
                    daysArr.get(pos).put("color", getResources().getColor(colorId));
                } else {
                    weekDaysPickArr[pos] = -1;
                    daysArr.get(pos).put("color", getResources().getColor(R.color.gray_25));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setTipCard(View rootView, int mainColor) {
        tipEditTv = (TextView) rootView.findViewById(R.id.tip_et);
        if (tipStr != null) {
            tipEditTv.setText(tipStr);
        }

        CardView tipCardView = (CardView) rootView.findViewById(R.id.card_view3);
        tipCardView.setOnClickListener(new TipCardViewOnClickListener());
    }

    private void setCheckBoxs(View rootView, int mainColor) {
        vibrateCheckBox = (CheckBox) rootView.findViewById(R.id.vibrate_checkbox);
        ringCheckBox = (CheckBox) rootView.findViewById(R.id.ring_checkbox);
        vibrateCheckBox.setTextColor(mainColor);
        ringCheckBox.setTextColor(mainColor);

        // New alarms start with vibrate on. An edited alarm follows its stored value and is
        // checked only when that value is 1.
        if (vibrateInt == 1 || createOrNot) {
            vibrateCheckBox.setChecked(true);
        } else {
            vibrateCheckBox.setChecked(false);
        }
        // The ring box is checked only when a ring path is stored, and then it shows the ring
        // name.
        if (ringUrl == null || ringUrl.equals("")) {
            ringCheckBox.setChecked(false);
        } else {
            ringCheckBox.setChecked(true);
            ringCheckBox.setText(ringName);
        }
        ringCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checking the box opens SongsFragment to pick a ring. An unchecked box makes
                // the save step store an empty ring.
                if (ringCheckBox.isChecked()) {
                    DialogFragment fragment = new SongsFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragment.show(ft, "show");
                }
            }
        });
    }


    private void initRingUrlAndName(String data) {
        // Missing paths, and paths of five characters or fewer, count as no ring and get the
        // default label.
        if (data == null || data.equals("") || data.length() <= 5) {
            ringUrl = "";
            ringName = "铃声";
        } else {
            ringUrl = data;
            // The name is the text between the last slash and the last dot, so a path ending in
            // /music/rain.mp3 gives rain.
            ringName = ringUrl.substring(ringUrl.lastIndexOf("/") + 1,ringUrl.lastIndexOf("."));
        }
    }

    /**
     * Writes to ringCheckBox, so it can only be used after onCreateView has created that view.
     */
    public void setRingUrlAndName(String data) {
        initRingUrlAndName(data);
        ringCheckBox.setText(ringName);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_alarm, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // The text shows a 12-hour value, and hour % 12 + 12 * amOrPm below turns it into the
            // stored 24-hour value, so 6 with pm gives 18, 12 with am 0 and 12 with pm 12.
            int hour = Integer.parseInt(hourTv.getText().toString());
            // Hour and minutes are parsed back from the labels, which the dial listeners keep in
            // step with hourNum and minNum.
            int mins = Integer.parseInt(minTv.getText().toString());
            String tip = tipEditTv.getText().toString();
            // Encodes the picked days as the digit number described at getAlarmRepeatFromArr.
            int repeat = getAlarmRepeatFromArr(weekDaysPickArr);
            int vibrate = 1;
            String ring = ringUrl;
            boolean vibrateOrNot = vibrateCheckBox.isChecked();
            if (!vibrateOrNot) {
                vibrate = 0;
            }
            boolean ringOrNot = ringCheckBox.isChecked();
            if (!ringOrNot) {
                ring = "";
            }

            // New alarms are saved active with times 0. Edits also force active to 1 and leave
            // times as stored.
            if (rowId < 0) {
                long returnId = db.insertRow(
                        hour % 12 + 12 * amOrPm, mins,
                        repeat,
                        1,
                        tip,
                        0,
                        vibrate,
                        ring
                );

                Log.d(TAG, "return Id: " + returnId);
            } else {
                boolean updateOrNot = db.setAlarmRowByUser(
                        rowId,
                        hour % 12 + 12 * amOrPm, mins,
                        repeat,
                        1,
                        tip,
                        vibrate,
                        ring
                );

                Log.d(TAG, "update or not: " + updateOrNot);
                Log.d(TAG, "ring: " + ringUrl);
            }
            // AlarmService gets SERVICE_CREATE_STATUS after either an insert or an update, and
            // then the activity closes.
            startAlarmServiceForEdit();
            getActivity().finish();
        } else if (id == android.R.id.home) {
            getActivity().finish();
        }

        // Both save and home finish the activity and then still pass the item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void startAlarmServiceForEdit() {
        Intent alarmServiceIntent = new Intent(getActivity(), AlarmService.class);
        alarmServiceIntent.putExtra(ConstValue.SERVICE_STATUS, ConstValue.SERVICE_CREATE_STATUS);

        getActivity().startService(alarmServiceIntent);
    }

    /**
     * Digit i, counting from the units, holds arr[i] + 1, so a picked index i gives i + 1 and an
     * unpicked -1 gives 0. The default array gives 1 + 20 + 300 + 4000 + 50000 = 54321.
     */
    private int getAlarmRepeatFromArr(int[] arr) {
        int num = 0;
        int len = arr.length;
        for (int i=0, j=1; i<len; i++, j*=10) {
            num += (j*(arr[i] + 1));
        }
        return num;
    }

    private void setRepeatToArr(int repeat) {
        //each digit holds the picked day index + 1, 0 when not picked
        int repeatTmp = repeat;
        // Reads digits from the millions place down to the units, filling index 6 down to 0. For
        // 54321, indices 6 and 5 read 0 and become -1, index 4 reads 5 and becomes 4, and so on
        // down to index 0.
        for (int i=6, j=1000000; i>=0; i--, j/=10) {
            int dayNum = repeatTmp/j;
            repeatTmp = repeatTmp - j*dayNum;
            weekDaysPickArr[i] = dayNum - 1;
        }
    }


    private class TipCardViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .create();
            dialog.setTitle("请输入闹钟提示语:");
            final EditText tipEd = new EditText(getActivity());
            dialog.setView(tipEd);
            if (tipEditTv.getText().equals("点击设置文字提示")) {
                tipEd.setHint("点击设置文字");
            } else {
                tipEd.setText(tipEditTv.getText());
            }
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //update the view value
                    String tipStr = tipEd.getText().toString();
                    // Only the label changes here. The tip reaches the database when save reads
                    // tipEditTv.
                    tipEditTv.setText(tipStr);
                }
            });

            dialog.show();
        }
    }

}
