/*
 * Builds one pager page per upcoming alarm, read from the alarm database for the current day and
 * time. All pages are inflated up front into viewList, and the pager only attaches and detaches
 * those same view objects. The cursor stays open while pages are built, because addPage reads rows
 * from it by position. notifyDataSetChanged requeries, rebuilds viewList and lets getItemPosition
 * report the stale pages. With fewer than two alarms, empty hint pages pad the pager to two pages.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.weatheralarm.AddAlarmActivity;
import com.bravatix.weatheralarm.AlarmsListActivity;
import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

public class MainAlarmsAdapter extends PagerAdapter {
    public static final String TAG = "MainAlarmsAdapter";
    private Context mContext;
    private int mainColorId;
    private AlarmDBAdapter db;
    private Cursor cursor;
    private int listItemSize;
    /**
     * The page order is this list's order; instantiateItem and getItemPosition both index into it.
     */
    private ArrayList<View> viewList = new ArrayList<View>();
    /**
     * These labels go to InfoFormat.getDayPickedStr with each alarm's repeat value to build the
     * repeat text.
     */
    private String[] weekDaysArr = {"一", "二", "三", "四", "五", "六", "日"};

    public MainAlarmsAdapter(Context context, int colorId) {
        mContext = context;
        mainColorId = colorId;


        int mainColor = mContext.getResources().getColor(mainColorId);

        //get alarm info
        if (db == null) {
            db = new AlarmDBAdapter(context);
        }
        try {
            db.open();
            Calendar cal = Calendar.getInstance();
            int calHour = cal.get(Calendar.HOUR_OF_DAY);
            int calMins = cal.get(Calendar.MINUTE);
            // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7. For example, Sunday
            // 1 becomes 7, and Wednesday 4 becomes 3.
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            if ((dow - 1) == 0) {
                dow = 7;
            } else {
                dow = dow - 1;
            }

            // If opening the database throws SQLException, only the log below records it, and none
            // of these steps run.
            cursor = db.getRecentAlarmRows(dow, calHour, calMins);
            listItemSize = cursor.getCount();
            for (int i = 0; i < listItemSize; i++) {
                viewList.add(i, addPage(i, mainColor));
            }
            // Zero rows give two empty pages; one row gives the alarm page plus one empty page.
            // listItemSize is raised to 2 to match the page count that getCount reports.
            if (listItemSize == 0) {
                viewList.add(addEmptyView(mainColor));
                viewList.add(addEmptyView(mainColor));
            }
            if (listItemSize == 1) {
                listItemSize = 2;
                viewList.add(addEmptyView(mainColor));
            }
        } catch (SQLException e) {
            Log.e(TAG, "MainAlarmsAdapter database open error.");
        }


    }

    private View addEmptyView(int mainColor) {
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.main_alarm_empty_view, null);
        TextView alarmHintTv = (TextView) emptyView.findViewById(R.id.alarm_hint_tv);
        alarmHintTv.setTextColor(mainColor);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AlarmsListActivity.class);
                mContext.startActivity(i);
            }
        });
        return emptyView;
    }

    private View addPage(int position, int mainColor) {
        Log.d(TAG, "addPage: " + position);
        // The cursor must be moved to the row before the column reads, because every page takes
        // its values from the current row.
        cursor.moveToPosition(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_alarm_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        final int hour = cursor.getInt(cursor.getColumnIndex("hour"));
        final int mins = cursor.getInt(cursor.getColumnIndex("mins"));
        final int dayRepeat = cursor.getInt(cursor.getColumnIndex("repeat"));
        final String tipStr = cursor.getString(cursor.getColumnIndex("tip"));
        final int vibration = cursor.getInt(cursor.getColumnIndex("vibrate"));
        final String ringUrl = cursor.getString(cursor.getColumnIndex("ring"));

        //alarm.setTimeTv
        // Noon is 12 PM and midnight 12 AM.
        if (hour >= 12) {
            // Converts the hour to 12-hour form. For example, 0 shows as 12 AM, 12 as 12 PM, and
            // 13 as 01 PM.
            int pmHour = hour == 12 ? 12 : hour - 12;
            viewHolder.timeTv.setText(String.format("%02d : %02d  PM", pmHour, mins));
            viewHolder.timeTv.setTextColor(mainColor);
            Log.d(TAG, String.format("%02d : %02d  PM", pmHour, mins));
        } else {

            int amHour = hour == 0 ? 12 : hour;
            viewHolder.timeTv.setText(String.format("%02d : %02d  AM", amHour, mins));
            viewHolder.timeTv.setTextColor(mainColor);
            Log.d(TAG, String.format("%02d : %02d  AM", amHour, mins));
        }

        //setTipTv
        viewHolder.tipTv.setText(tipStr);
        viewHolder.tipTv.setTextColor(mainColor);
        //setDateTv
        viewHolder.dateTv.setText("今天将会提醒");

        //setRepeatTv
        viewHolder.repeatTv.setText(InfoFormat.getDayPickedStr(dayRepeat, weekDaysArr) + " 提醒");
        ((View) viewHolder.timeTv.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("_id", rowId);
                bundle.putInt("repeat", dayRepeat);
                bundle.putInt("hour", hour);
                bundle.putInt("mins", mins);
                bundle.putString("tip", tipStr);
                bundle.putInt("vibrate", vibration);
                bundle.putString("ring", ringUrl);

                Intent i = new Intent(mContext, AddAlarmActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(bundle);
                mContext.startActivity(i);
            }
        });

        // A tap anywhere else on the page opens the full alarm list.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AlarmsListActivity.class);
                mContext.startActivity(i);
            }
        });

        view.setTag(viewHolder);
        return view;
    }


    @Override
    public int getCount() {
        int cursorCount = cursor.getCount();
        // Mirrors the padding: 0 or 1 rows still report two pages.
        return cursorCount <= 1 ? 2 : cursorCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiate item, Pos: " + position);
        // The prebuilt view is returned as the page's key object, so the identity check in
        // isViewFromObject matches it.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in viewList was replaced by notifyDataSetChanged.
        return viewList.contains(object) ? viewList.indexOf(object) : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Log.d(TAG, "Will at pos: " + position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-runs the query with the current time, using the same day-of-week conversion as the
        // constructor, and rebuilds the pages from it before the pager is told.
        Calendar cal = Calendar.getInstance();
        int calHour = cal.get(Calendar.HOUR_OF_DAY);
        int calMins = cal.get(Calendar.MINUTE);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        if ((dow - 1) == 0) {
            dow = 7;
        } else {
            dow = dow - 1;
        }
        // The old cursor is closed before the new query replaces it. addPage then reads rows from
        // the new cursor.
        cursor.close();
        cursor = db.getRecentAlarmRows(dow, calHour, calMins);
        listItemSize = cursor.getCount();
        int mainColor = mContext.getResources().getColor(mainColorId);
        // Clearing first means the old page objects are no longer in viewList. getItemPosition
        // then returns POSITION_NONE for them, and the pager destroys and re-instantiates every
        // page.
        viewList.clear();
        for (int i = 0; i < listItemSize; i++) {
            viewList.add(addPage(i, mainColor));
        }
        // The same padding to two pages as in the constructor.
        while (viewList.size() < 2) {
            viewList.add(addEmptyView(mainColor));
        }
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tipTv;
        public TextView timeTv;
        public TextView dateTv;
        public TextView repeatTv;
        public View rootView;

        public ViewHolder(View v) {
            rootView = v;
            dateTv = (TextView) v.findViewById(R.id.alarm_date_tv);
            timeTv = (TextView) v.findViewById(R.id.alarm_time_tv);
            tipTv = (TextView) v.findViewById(R.id.alarm_tip_tv);
            repeatTv = (TextView) v.findViewById(R.id.alarm_repeat_tv);
        }
    }
}
