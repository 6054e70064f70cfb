/*
 * Groups the city table into provinces and their cities for an expandable list. The constructor
 * reads every row once, then closes the cursor and the database. It keeps two parallel lists: one
 * province name per group, and one city list per group at the same index. All later calls read
 * only these lists. Group and child ids are their positions, which stay valid because the lists do
 * not change after construction.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.db.WeatherCitiesDBAdapter;

import java.util.ArrayList;

/**
 * The provinces as groups and their cities as children, read from WeatherCitiesDBAdapter. A child
 * row's text_child holds the city's name, which the activities read back on a click.
 */
public class CitiesExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> provinceList = new ArrayList<>();
    /**
     * Index i holds the cities of provinceList's index i; the two lists grow together in the
     * constructor.
     */
    private ArrayList<ArrayList<String>> citiesList = new ArrayList<>();

    public CitiesExpandListAdapter(Context context) {
        this.context = context;

        WeatherCitiesDBAdapter weatherCitiesDBAdapter = new WeatherCitiesDBAdapter(context);
        weatherCitiesDBAdapter.open();
        Cursor c = weatherCitiesDBAdapter.getAllRows();
        int provinceColumnIx = c.getColumnIndex(WeatherCitiesDBAdapter.KEY_PROVINCE);
        int cityColumnIx = c.getColumnIndex(WeatherCitiesDBAdapter.KEY_CITY);
        // Rows come in file order, so a new province starts a new group.
        while (c.moveToNext()) {
            String province = c.getString(provinceColumnIx);
            // Only the last group is compared. Rows A:x, A:y, B:z give groups A and B with
            // children [x, y] and [z]. A province that reappears after another one starts a second
            // group with the same name.
            if (provinceList.isEmpty() || !provinceList.get(provinceList.size() - 1).equals(province)) {
                provinceList.add(province);
                citiesList.add(new ArrayList<String>());
            }
            // The city always goes to the newest group, which the check above has just made match
            // this row's province.
            citiesList.get(citiesList.size() - 1).add(c.getString(cityColumnIx));
        }
        c.close();
        weatherCitiesDBAdapter.close();
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return citiesList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return citiesList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. hasStableIds can return true because the data is fixed once the
        // constructor finishes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Views are recycled: a new one is inflated only when none is offered, and the text is set
        // either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cities_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_group)).setText(provinceList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cities_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_child)).setText(
                citiesList.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the list delivers child clicks.
        return true;
    }
}
