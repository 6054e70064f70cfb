/*
 * Shows the alarm list in a vertical RecyclerView tinted with the alarm color, and shows a
 * placeholder when the list is empty. onCreateView builds the toolbar and the list. Each onResume
 * replaces the adapter with a fresh AlarmListAdapter, then setViewStub decides whether the
 * placeholder shows from the new adapter's item count. setToolBar must run before the adapter is
 * built, because it sets colorId and the adapter receives that value.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravatix.weatheralarm.AddAlarmActivity;
import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.adapter.AlarmListAdapter;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.view.DividerItemDecoration;

public class AlarmsListFragment extends BaseFragment {

    private final String TAG = "AlarmsListFragment";

    private DividerItemDecoration itemDecoration;
    private RecyclerView alarmRecyclerView;
    private RecyclerView.LayoutManager listLayoutManager;
    private AlarmListAdapter listAdapter;
    /**
     * mRootView is kept so that onResume and setViewStub can look up child views after
     * onCreateView has returned.
     */
    private View mRootView, viewStub;

    public AlarmsListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_alarms_list, container, false);
        mRootView = rootView;

        // Sets colorId from the stored alarm color, so it must come before the adapter below,
        // which takes colorId.
        setToolBar(ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR, mRootView);

        alarmRecyclerView = (RecyclerView) rootView.findViewById(R.id.alarm_list);
        alarmRecyclerView.setHasFixedSize(true);

        listLayoutManager = new LinearLayoutManager(getActivity());
        alarmRecyclerView.setLayoutManager(listLayoutManager);
        listAdapter = new AlarmListAdapter(getActivity(), colorId);
        alarmRecyclerView.setAdapter(listAdapter);

        itemDecoration = new DividerItemDecoration();
        alarmRecyclerView.addItemDecoration(itemDecoration);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A new adapter on each resume picks up alarms added or changed while another screen was
        // showing; it replaces the one set in onCreateView.
        listAdapter = new AlarmListAdapter(getActivity(), colorId);
        alarmRecyclerView.setAdapter(listAdapter);
        setViewStub();
    }

    /**
     * While the view_stub view is still found and the list is empty, it is made visible and its
     * no_alarm_view opens AddAlarmActivity on click. Once view_stub is no longer found,
     * no_alarm_view is shown or hidden directly. A non-empty list while view_stub is still present
     * changes nothing.
     */
    private void setViewStub() {
        viewStub = mRootView.findViewById(R.id.view_stub);
        if(listAdapter.getItemCount() == 0) {
            if (viewStub != null) {
                viewStub.setVisibility(View.VISIBLE);
                View view = mRootView.findViewById(R.id.no_alarm_view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AddAlarmActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // This lookup expects no_alarm_view to exist once view_stub is gone, as it is
                // after the branch above has run.
                View view = mRootView.findViewById(R.id.no_alarm_view);
                view.setVisibility(View.VISIBLE);
            }
        } else if (viewStub == null) {
            View view = mRootView.findViewById(R.id.no_alarm_view);
            view.setVisibility(View.INVISIBLE);
        }
    }



}
