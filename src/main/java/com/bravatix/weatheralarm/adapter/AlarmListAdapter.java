/*
 * Binds the stored alarms to list rows from a cursor over AlarmDBAdapter's sorted rows. The
 * database is opened and the first cursor read in the constructor. Each change made from a row, a
 * toggle or a delete, writes to the database, closes the old cursor, queries a fresh one and
 * starts AlarmService. Row clicks open AddAlarmActivity with that row's stored fields as extras.
 * Times are shown in 12-hour form, and all row text uses one color.
 */
package com.bravatix.weatheralarm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravatix.weatheralarm.AddAlarmActivity;
import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.sql.SQLException;

/**
 * 闹钟列表，按时间顺序列出所有闹钟。
 * 点击一行打开修改页面，开关打开或关闭闹钟，长按询问后删除。
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {
    private static final String TAG = "AlarmListAdapter";
    private Context mContext;
    /**
     * The color is resolved from the color resource once in the constructor, and every row's text
     * uses it.
     */
    private int mainColor;
    private AlarmDBAdapter db;
    /**
     * The cursor is replaced, not refreshed, after each change. It stays null if opening the
     * database fails.
     */
    private Cursor cursor;
    /**
     * These are the Chinese day names from Monday to Sunday, handed to InfoFormat to render the
     * repeat days.
     */
    private String[] weekDaysArr = {"一", "二", "三", "四", "五", "六", "日"};

    public AlarmListAdapter(Context context, int colorId) {
        mContext = context;
        mainColor = mContext.getResources().getColor(colorId);

        db = new AlarmDBAdapter(context);
        try {
            db.open();
            cursor = db.getSortedAlarmRows();
        } catch (SQLException e) {
            Log.e(TAG, "AlarmListAdapter database open error.");
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor, left when the database could not be opened, makes the list empty instead
        // of failing.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alarm_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // The adapter position maps straight onto the cursor row, so the list order is the order
        // getSortedAlarmRows returns.
        cursor.moveToPosition(pos);
        final long rowId = cursor.getLong(cursor.getColumnIndex(AlarmDBAdapter.KEY_ROWID));
        final int hour = cursor.getInt(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_HOUR));
        final int mins = cursor.getInt(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_MINS));
        final int dayRepeat = cursor.getInt(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_REPEAT));
        final int active = cursor.getInt(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_ACTIVE));
        final String tipStr = cursor.getString(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_TIP));
        final int vibration = cursor.getInt(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_VIBRATE));
        final String ringUrl = cursor.getString(cursor.getColumnIndex(AlarmDBAdapter.KEY_ALARM_RING));

        // 12小时制显示，同MainAlarmsAdapter
        if (hour >= 12) {
            viewHolder.timeTv.setText(String.format("%02d : %02d  PM", hour == 12 ? 12 : hour - 12, mins));
        } else {
            viewHolder.timeTv.setText(String.format("%02d : %02d  AM", hour == 0 ? 12 : hour, mins));
        }
        viewHolder.timeTv.setTextColor(mainColor);
        viewHolder.tipTv.setText(tipStr);
        viewHolder.tipTv.setTextColor(mainColor);
        viewHolder.repeatTv.setText(InfoFormat.getDayPickedStr(dayRepeat, weekDaysArr));
        viewHolder.repeatTv.setTextColor(mainColor);

        // 先去掉旧的监听，避免复用的行在设置状态时改动数据库
        viewHolder.activeSwitch.setOnCheckedChangeListener(null);
        // Only 1 counts as active; any other stored value shows the switch off.
        viewHolder.activeSwitch.setChecked(active == 1);
        viewHolder.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // rowId and the other values were captured at bind time, so each listener acts
                    // on the row it was bound with, not on wherever the cursor points now.
                    db.setAlarmRowActive(rowId);
                } else {
                    db.setAlarmRowInactive(rowId);
                }
                // The old cursor is closed before the fresh query replaces it, so later binds read
                // the new active flags.
                cursor.close();
                cursor = db.getSortedAlarmRows();
                startAlarmService();
            }
        });

        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Every stored field of the row is sent under fixed keys, and _id identifies which
                // row is being edited.
                bundle.putLong("_id", rowId);
                bundle.putInt("repeat", dayRepeat);
                bundle.putInt("hour", hour);
                bundle.putInt("mins", mins);
                bundle.putString("tip", tipStr);
                bundle.putInt("vibrate", vibration);
                bundle.putString("ring", ringUrl);

                Intent i = new Intent(mContext, AddAlarmActivity.class);
                i.putExtras(bundle);
                mContext.startActivity(i);
            }
        });

        viewHolder.mRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle("删除这个闹钟?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs only on the positive button. The negative button has no
                        // listener and just closes the dialog.
                        db.deleteAlarmRow(rowId);
                        cursor.close();
                        cursor = db.getSortedAlarmRows();
                        // Unlike a toggle, a delete changes the row count, so the whole list is
                        // redrawn from the new cursor.
                        notifyDataSetChanged();
                        startAlarmService();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
                dialog.show();
                return true;
            }
        });
    }

    // 闹钟改变后重新设定最近的闹钟
    private void startAlarmService() {
        Intent alarmServiceIntent = new Intent(mContext, AlarmService.class);
        alarmServiceIntent.putExtra(ConstValue.SERVICE_STATUS, ConstValue.SERVICE_CREATE_STATUS);
        mContext.startService(alarmServiceIntent);
    }

    /**
     * Holds a row's views, looked up once per inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeTv;
        public TextView tipTv;
        public TextView repeatTv;
        public SwitchCompat activeSwitch;
        public View mRootView;

        public ViewHolder(View v) {
            super(v);
            mRootView = v;
            timeTv = (TextView) v.findViewById(R.id.alarm_time_tv);
            tipTv = (TextView) v.findViewById(R.id.alarm_tip_tv);
            repeatTv = (TextView) v.findViewById(R.id.alarm_repeat_tv);
            activeSwitch = (SwitchCompat) v.findViewById(R.id.alarm_active_switch);
        }
    }
}
