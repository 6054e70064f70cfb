/*
 * Lets the user choose a city either from an expandable list of cities or by typing in the toolbar
 * search view, whose suggestions come from a database cursor matched by pinyin. Both paths open
 * OneCityWeatherActivity with the chosen name under WEATHER_REPORT_CITY. The search view exists
 * only after onCreateOptionsMenu inflates the menu, so setupSearchView and loadData depend on that
 * having run. Each non-empty query replaces the previous cursor and suggestions adapter.
 */
package com.bravatix.weatheralarm;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bravatix.weatheralarm.adapter.CitiesExpandListAdapter;
import com.bravatix.weatheralarm.adapter.SearchViewAdapter;
import com.bravatix.weatheralarm.db.WeatherCitiesDBAdapter;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索城市界面
 */
public class SearchCityActivity extends BaseActivity {

    static final String TAG = "AddWeatherCityActivity";
    private SearchView searchView;
    private Toolbar toolbar;
    private SearchViewAdapter searchViewAdapter;
    /**
     * Cursor behind the current suggestions, kept so the next query can close it before replacing
     * it.
     */
    private Cursor searchCitiesCursor;
    private WeatherCitiesDBAdapter weatherCitiesDBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weather_city);
        setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);
        setToolBar(this.colorId);
        // The database adapter is created once here and opened on each query in loadData.
        weatherCitiesDBAdapter = new WeatherCitiesDBAdapter(this);
    }

    /**
     * init citiesList
     *
     * @param citiesArr
     * @return ArrayList<String>
     */
    private ArrayList<String> initCitiesList(String[] citiesArr, int citiesCount) {
        // Copies the first citiesCount names in order. For ["A","B","C"] and 2 it returns
        // ["A","B"], and a count above the array length throws ArrayIndexOutOfBoundsException.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < citiesCount; ++i) {
            list.add(i, citiesArr[i]);
        }
        return list;
    }

    public void setToolBar(int colorId) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId)); // Actionbar背景色
        // Shows the Up arrow, which onOptionsItemSelected handles by calling finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The city list gets a new adapter and child click listener on every resume.
        ExpandableListView citiesList = (ExpandableListView) findViewById(R.id.cities_list);
        citiesList.setOnChildClickListener(new CitiesOnChildClickListener());
        CitiesExpandListAdapter adapter = new CitiesExpandListAdapter(getApplicationContext());
        citiesList.setAdapter(adapter);
        setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);
        setToolBar(this.colorId);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_weather_city, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is the SearchView itself, and setupSearchView needs it set
        // before it runs.
        searchView = (SearchView) searchItem.getActionView();
        setupSearchView();

        return true;
    }

    private void setupSearchView() {
        // 在搜索视图中使用可搜索的配置
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Starts from this activity's own searchable config, then takes any global searchable
            // whose suggestion authority starts with "applications". When several match, the last
            // one in the list wins.
            List<SearchableInfo> list = searchManager.getSearchablesInGlobalSearch();
            // 尝试使用全局搜索设置
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            for (SearchableInfo inf : list) {
                if (inf.getSuggestAuthority() != null
                        && inf.getSuggestAuthority().startsWith("applications")) {
                    info = inf;
                }
            }
            searchView.setSearchableInfo(info);
            searchView.setIconifiedByDefault(false);
        }
        // The listener is set even when no SearchManager is available. Submitting and typing both
        // run the same query, and returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                loadData(newText);
                return false;
            }
        });

    }

    private void startWeatherServiceToUpdate() {
        Intent intent = new Intent(this, WeatherService.class);
        startService(intent);
    }

    private void loadData(String query) {
        // Null or empty text is ignored, so clearing the field leaves the last suggestions
        // attached.
        if (query != null && !query.equals("")) {
            Log.d(TAG, "Query: " + query);
            weatherCitiesDBAdapter.open();
            // The last query's cursor is closed; its adapter is replaced below.
            if (searchCitiesCursor != null) {
                searchCitiesCursor.close();
            }
            // A fresh cursor for the query is wrapped in a new adapter whose item click opens the
            // chosen city.
            searchCitiesCursor = weatherCitiesDBAdapter.getRowsByPinYin(query);
            searchViewAdapter = new SearchViewAdapter(getApplicationContext(),
                    searchCitiesCursor, true, new SearchViewOnItemClickListener());
            SearchManager searchManager = (SearchManager)
                    getSystemService(Context.SEARCH_SERVICE);
            // The searchable info is reset to this activity's own config before the suggestions
            // adapter is attached.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSuggestionsAdapter(searchViewAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item is consumed here so its action view handles the rest; Up finishes
            // the activity.
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    private class CitiesOnChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The city name is read from the clicked row's text_child view, not from the adapter
            // data.
            TextView textView = (TextView) v.findViewById(R.id.text_child);
            String cityName = textView.getText().toString();
            Intent intent = new Intent(SearchCityActivity.this,OneCityWeatherActivity.class);
            intent.putExtra(ConstValue.WEATHER_REPORT_CITY,cityName);
            startActivity(intent);
            return true;
        }
    }

    private class SearchViewOnItemClickListener implements SearchViewAdapter.OnSearchItemClickListener {

        @Override
        public void onClick(View view, String data) {
            // Forwards the data string it is handed for the tapped suggestion as the city name.
            Intent intent = new Intent(SearchCityActivity.this,OneCityWeatherActivity.class);
            intent.putExtra(ConstValue.WEATHER_REPORT_CITY,data);
            startActivity(intent);
        }
    }
}
