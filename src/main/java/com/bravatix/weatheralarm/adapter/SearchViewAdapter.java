/*
 * Shows city search results from a database cursor, each row as its "city" column followed by its
 * "city_py" column in parentheses, and reports a tapped row's plain city name to a listener. The
 * constructor walks the cursor once and caches both strings per row in two parallel lists. newView
 * builds a row and stores its holder in the view tag, and bindView reads that holder and indexes
 * the cached lists by the cursor's current position. The row count comes from the cursor given to
 * the constructor.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;

import java.util.ArrayList;

public class SearchViewAdapter extends CursorAdapter {

    public interface OnSearchItemClickListener {
        void onClick(View view, String cityName);
    }

    /**
     * Receives the plain city name, not the formatted label, when a row is tapped.
     */
    OnSearchItemClickListener itemClickListener;

    private Cursor c;
    /**
     * Index i of cityItems and cityNames both hold cursor row i; both stay null when the cursor
     * has no rows.
     */
    private ArrayList<String> cityItems;
    private ArrayList<String> cityNames;

    public SearchViewAdapter(Context context, Cursor c, boolean autoRequest, OnSearchItemClickListener listener) {
        super(context, c, autoRequest);
        this.c = c;
        itemClickListener = listener;
        c.moveToFirst();

        if ((c != null) && (c.moveToFirst())){
            cityItems = new ArrayList<>();
            cityNames = new ArrayList<>();
            int cityNameColumnIx = c.getColumnIndex("city");
            int cityPyColumnIx = c.getColumnIndex("city_py");
            StringBuffer cityItem;
            // For city "X" with city_py "y" the label becomes "X (y)".
            String strFormat = "%s (%s)";

            // The loop stops on the last row without adding it, so the block below adds it: with
            // three rows the loop adds rows 0 and 1 and row 2 is added after; with one row the
            // loop never runs.
            while(!c.isLast()) {
                cityItem = new StringBuffer(String.format(strFormat,
                        c.getString(cityNameColumnIx),
                        c.getString(cityPyColumnIx)));
                cityItems.add(cityItem.toString());
                cityNames.add(c.getString(cityNameColumnIx));
                c.moveToNext();
            }
            if (c.isLast()) {
                cityItem = new StringBuffer(String.format(strFormat,
                        c.getString(cityNameColumnIx),
                        c.getString(cityPyColumnIx)));
                cityItems.add(cityItem.toString());
                cityNames.add(c.getString(cityNameColumnIx));
            }
        }

    }

    @Override
    public Cursor getCursor() {
        return c;
    }

    public Object getItem(int position) {
        return super.getItem(position);
    }

    public int getCount() {
        return c.getCount();
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cursor position indexes the cached lists because they were filled in cursor row
        // order.
        if (getCount()!=0) {
            final int pos = cursor.getPosition();
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.cityNameTv.setText(cityItems.get(pos));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(v, cityNames.get(pos));
                }
            });

        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.rootView = view;
        holder.cityNameTv = (TextView) view.findViewById(R.id.city_name);
        // The holder kept in the tag lets bindView reach the TextView without another lookup.
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        public View rootView;
        public int position;
        public TextView cityNameTv;
    }
}
