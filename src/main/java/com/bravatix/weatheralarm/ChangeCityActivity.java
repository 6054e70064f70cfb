/*
 * Manages the weather cities. The ordered default list is kept as a "|"-joined string under
 * WEATHER_DEFAULT_CITIES, and an overflow string is kept under WEATHER_OTHER_CITIES. The list is
 * loaded in onCreate and drawn as header rows of the ExpandableListView on the first onResume. It
 * is edited by the row buttons, by search suggestions queried by pinyin, and by clicks on the
 * list's children. Each change updates weatherCitiesList, the counters and the stored string
 * together, then starts WeatherService with the cities-update flag. Index 0 is the default city;
 * after four cities, new picks go to the overflow string.
 */
package com.bravatix.weatheralarm;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatix.weatheralarm.adapter.CitiesExpandListAdapter;
import com.bravatix.weatheralarm.adapter.SearchViewAdapter;
import com.bravatix.weatheralarm.db.WeatherCitiesDBAdapter;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.view.CircleTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个界面有两个功能，一个就是切换默认城市的功能，还有一个就是添加城市的功能
 *
 */
public class ChangeCityActivity extends BaseActivity
{
    static final String TAG = "ChangeWeatherCity";

    private SearchViewAdapter searchViewAdapter;
    /**
     * Replaced on every non-empty query; the cursor is kept so that the next query can close it
     * first.
     */
    private Cursor searchCitiesCursor;
    private Toolbar toolbar;
    private SearchView searchView;
    private ExpandableListView citiesListView;

    private int mainColor;

    private WeatherCitiesDBAdapter  weatherCitiesDBAdapter;


    /**
     * Cap on default cities; both click paths compare defaultCitiesCount with it and send further
     * picks to addToHistoryData.
     */
    private static final int DEFAULT_WEATHER_CITIES_NUM = 4;
    private String weatherDefaultCities;        //默认城市
    private int defaultCitiesCount;             //默认城市数量
    /**
     * Follows defaultCitiesCount on load, add and save; resetCitiesView only logs it.
     */
    private int preCount;                       //在切换城市之前默认城市数量

    /**
     * Same cities and order as weatherDefaultCities; position 0 is the default city, and each
     * header row's pos indexes into this list.
     */
    private ArrayList<String> weatherCitiesList = new ArrayList<>();


    private String weatherOtherCities;          //购物车里的城市
    private SharedPreferences sharedPreferences;
    /**
     * Set by the row handlers just before resetCitiesView, which re-adds the rows and clears it
     * again.
     */
    private boolean changeOrNot = false;        // 标示是否改变城市
    private boolean initOrNot = true;           // 标示是否是初始化


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weather_city);
        setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);
        // setToolBar reads colorId, which setStatusBar has just loaded, so these two calls must
        // stay in this order.
        setToolBar(colorId);

        // Resolved once here; addCityView paints its buttons with it, so it must be set before
        // onResume builds the rows.
        mainColor = getResources().getColor(colorId);

        // initData fills weatherCitiesList and the counters that the first onResume relies on; the
        // database adapter below is used only when searching.
        initData();
        weatherCitiesDBAdapter = new WeatherCitiesDBAdapter(this);
    }

    /**
     * 从别的界面进入这个界面的时候，初始化数据
     */
    private void initData()
    {
        sharedPreferences = getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        initDefaultCitiesData(sharedPreferences);
        // Starts as an empty string when nothing is stored, which addToHistoryData checks to
        // decide whether a separator is needed.
        weatherOtherCities = sharedPreferences.getString(ConstValue.WEATHER_OTHER_CITIES, "");
    }


    /**
     * 初始化默认城市信息
     */
    private void initDefaultCitiesData(SharedPreferences sharedPreferences)
    {
        weatherDefaultCities = sharedPreferences.getString(ConstValue.WEATHER_DEFAULT_CITIES,
                ConstValue.WEATHER_CITIES_DEFAULT);

        if(weatherDefaultCities.equals(""))
        {
            defaultCitiesCount = 0;
            preCount = 0;
        }
        else
        {
            Log.d(TAG, "weather default cities: " + weatherDefaultCities);
            // Separators become spaces and the string is split on spaces: "A|B|C" gives three
            // cities, so defaultCitiesCount is 3.
            String [] citiesArr = weatherDefaultCities
                    .replace("|", " ").split(" ");
            defaultCitiesCount = citiesArr.length;
            preCount = defaultCitiesCount;
            // A string of separators only, such as "|", splits into an empty array; the method
            // then returns before the toast and leaves the list empty.
            if(preCount <= 0)
            {
                return;
            }
            weatherCitiesList = initCitiesList(citiesArr, defaultCitiesCount);
        }
        Toast.makeText(getApplicationContext(), weatherDefaultCities, Toast.LENGTH_SHORT).show();
    }

    /**
     *  根据默认城市信息来初始化城市的信息
     */
    private ArrayList<String> initCitiesList(String[] citiesArr, int citiesCount)
    {
        // Copies the first citiesCount entries in order; callers pass the array length, so every
        // city is kept.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < citiesCount; i++)
        {
            list.add(i, citiesArr[i]);
        }
        return list;
    }

    /**
     * 设置toolbar，把他当做是一个ActionBar的操作，主要是进行颜色切换
     */
    public void setToolBar(int colorId)
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The bar background uses the same color resource as the status bar tint.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 初始化城市列表
     * 该方法是在刚初始化的时候调用
     */
    private void initCitiesView(ArrayList<String> list, ExpandableListView citiesListView)
    {
        if(list.size()>0)
        {
            addCitiesView(list, citiesListView);
        }
    }

    /**
     * 重置城市列表
     */
    private void resetCitiesView(ArrayList<String> list, ExpandableListView citiesListView, int preCount)
    {
        // Runs only after a row handler has set changeOrNot; the preCount argument is used only in
        // the log line.
        if(changeOrNot)          //在添加城市或者改变城市之后重新添加城市列表
        {
            Log.d(TAG, "pre count: " + preCount);
            // Callers remove the old rows first, or every city would be shown twice.
            addCitiesView(list, citiesListView);
            changeOrNot = false;
        }
    }

    /**
     * 移除城市列表
     */
    private void removeCitiesView(ExpandableListView citiesListView, int count)
    {
        // The rows are the list's header views, on screen or scrolled off; the first is removed
        // each time until none of them is left.
        for(int i = 0; i < count; i++)
        {
            citiesListView.removeHeaderView(citiesListView.getAdapter().getView(0, null, citiesListView));
        }
    }


    /**
     *  添加城市列表
     */
    private void addCitiesView(final ArrayList<String> list, final ExpandableListView citiesListView)
    {
        // Row i gets pos i, so the positions match the list indices at the time the rows are
        // built.
        for(int i = 0; i < list.size(); i++)
        {
            String cityName = list.get(i);
            addCityView(i, cityName, citiesListView);
        }
    }

    /**
     * 添加一个城市
     *
     * @param pos           放在列表中的位置(0, 1, 2....)
     * @param cityName      城市名
     */
    private void addCityView(final int pos, String cityName,
                             final ExpandableListView citiesListView)
    {
        View view = LayoutInflater.from(citiesListView.getContext())
                .inflate(R.layout.change_city_view,null);
        TextView setDefaultCityTv = (TextView)view.findViewById(R.id.set_default_tv);
        TextView cityNameTv = (TextView)view.findViewById(R.id.text_child);
        CircleTextView deleteTv = (CircleTextView)view.findViewById(R.id.delete_tv);
        cityNameTv.setText(cityName);


        deleteTv.setBackgroundColor(mainColor);
        deleteTv.setTextColor(getResources().getColor(android.R.color.white));
        // The first row is labelled as the default and gets no click handler; only the later rows
        // can be promoted.
        if(pos == 0)
        {
            setDefaultCityTv.setText(R.string.default_city);
        }
        else
        {
            setDefaultCityTv.setTextColor(mainColor);

            setDefaultCityTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Promotes this row's city: all rows are removed, the city moves to index 0,
                    // and the rows are rebuilt so that pos values match the new order. With [A, B,
                    // C], tapping C gives [C, A, B].
                    removeCitiesView(citiesListView, weatherCitiesList.size());
                    String cityName = weatherCitiesList.get(pos);
                    weatherCitiesList.remove(pos);
                    weatherCitiesList.add(0, cityName);
                    changeOrNot = true;

                    resetCitiesView(weatherCitiesList, citiesListView, preCount);
                    // Persists the new order, which also updates the counters and starts the
                    // weather service.
                    setWeatherDefaultCities(weatherCitiesList, sharedPreferences);
                }
            });
        }
        deleteTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // remove(Object) drops the first equal entry; with [A, B, C], deleting row 1
                // leaves [A, C], and the rows are rebuilt from that list.
                removeCitiesView(citiesListView, weatherCitiesList.size());
                weatherCitiesList.remove(weatherCitiesList.get(pos));
                changeOrNot = true;
                resetCitiesView(weatherCitiesList, citiesListView,
                        defaultCitiesCount);
                setWeatherDefaultCities(weatherCitiesList, sharedPreferences);
            }
        });
        // Each city is a header row rather than adapter data, which is why removal and rebuilding
        // go through header calls.
        citiesListView.addHeaderView(view);
    }

    /**
     *  在修改默认城市时调用
     */
    private void setWeatherDefaultCities(ArrayList<String> list, SharedPreferences sp){

        SharedPreferences.Editor editor = sp.edit();
        // Joins the list with "|" between entries: [C, A, B] becomes "C|A|B", and a single city
        // gets no separator.
        String citiesStr = "";
        if(list.size() <= 0)
        {
            // An empty list stores an empty string and sets the count to zero, so later resumes
            // add no rows.
            editor.putString(ConstValue.WEATHER_DEFAULT_CITIES, "");
            weatherDefaultCities = "";
            defaultCitiesCount = 0;
        }
        else
        {
            for (int i = 0; i < list.size(); i++)
            {
                citiesStr += list.get(i);
                if(i != list.size()-1 && list.size() != 1)
                {
                    citiesStr += "|";
                }
            }

            Log.d(TAG, "default cities: " + citiesStr);
            defaultCitiesCount = list.size();
            preCount = list.size();
            weatherDefaultCities = citiesStr;
            editor.putString(ConstValue.WEATHER_DEFAULT_CITIES, citiesStr);
        }
        // commit writes the value to storage before returning, and so before the service is
        // started.
        editor.commit();
        startWeatherServiceToUpdate();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // The view, its child click listener and a new expandable adapter are all set again on
        // every resume.
        citiesListView = (ExpandableListView)findViewById(R.id.cities_list);
        citiesListView.setOnChildClickListener(new CitiesOnChildClickListener());
        CitiesExpandListAdapter adapter = new CitiesExpandListAdapter(getApplicationContext());

        // On the first resume the stored rows are added; on later ones, rows are rebuilt only when
        // changeOrNot is set.
        if(initOrNot)
        {
            if(defaultCitiesCount != 0)
            {
                initCitiesView(weatherCitiesList, citiesListView);
            }
            initOrNot = false;
        }
        else
        {
            if(defaultCitiesCount != 0)
            {
                resetCitiesView(weatherCitiesList, citiesListView, preCount);
            }
        }

        // Header rows are added before setAdapter, the order that ListView requires on Android
        // versions before 4.4.
        citiesListView.setAdapter(adapter);
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_weather_city, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is the SearchView; setupSearchView needs this field set
        // first.
        searchView = (SearchView)searchItem.getActionView();
        setupSearchView();
        return true;
    }

    /**
     *  设置查询出来的搜索列表
     */
    private void setupSearchView()
    {
        SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);
        if (searchManager != null)
        {
            // This activity's searchable info is the fallback; a global searchable whose
            // suggestion authority starts with "applications" replaces it, and the last such match
            // wins.
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            for (SearchableInfo inf : searchables)
            {
                if (inf.getSuggestAuthority() != null)
                {
                    if(inf.getSuggestAuthority().startsWith("applications"))
                    {
                        info = inf;
                    }
                }
            }
            searchView.setSearchableInfo(info);
            // The field opens expanded and not iconified, so it is ready for input at once.
            searchView.onActionViewExpanded();
            searchView.setIconifiedByDefault(false);
        }
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Returning true consumes the close event, so the view stays expanded.
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Both a submit and every text change run a search; returning false leaves the
                // default handling in place.
                loadData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                loadData(newText);
                return false;
            }
        });
    }


    /**
     *  通知服务更新城市的天气信息
     */
    private void startWeatherServiceToUpdate()
    {
        Intent intent =  new Intent(this, WeatherService.class);
        // The update request travels as the intent's flags, not as an extra.
        intent.setFlags(ConstValue.SERVICE_WEATHER_CITIES_UPDATE);
        startService(intent);
    }


    /**
     * 当输入一个字符的时候，在整个数据库中寻找并展现匹配到的结果
     */
    private void loadData(String query)
    {
        // Null or empty text runs no query and keeps the previous suggestions.
        if(query != null && !query.equals(""))
        {
            Log.d(TAG, "Query: " + query);
            weatherCitiesDBAdapter.open();
            // The last query's cursor is closed; its adapter is replaced below.
            if (searchCitiesCursor != null) {
                searchCitiesCursor.close();
            }
            // Rows come from a pinyin match in the cities database; picking one calls
            // SearchItemClickListener.
            searchCitiesCursor = weatherCitiesDBAdapter.getRowsByPinYin(query);
            searchViewAdapter = new SearchViewAdapter(getApplicationContext(),
                    searchCitiesCursor, true, new SearchItemClickListener());

            //为SearchView动态添加搜索列表的adapter
            SearchManager manager = (SearchManager)getSystemService(SEARCH_SERVICE);
            // Sets this activity's searchable info again, replacing the one setupSearchView chose,
            // before the new adapter is attached.
            searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
            searchView.setSuggestionsAdapter(searchViewAdapter);
        }
    }

    private class SearchItemClickListener implements SearchViewAdapter.OnSearchItemClickListener
    {
        @Override
        public void onClick(View view, String data)
        {
            // Below the cap of four, the city joins the default list; otherwise it goes to the
            // overflow string.
            if (defaultCitiesCount < DEFAULT_WEATHER_CITIES_NUM) {
                addWeatherCity(citiesListView, data);
            } else {
                addToHistoryData(data);
            }
        }
    }


    /*
     * 添加天气城市
     */
    private void addWeatherCity(ExpandableListView parent, String cityName)
    {
        // Counts as already added only when it is one of the listed cities, so "A" is added after
        // "AB".
        if(weatherCitiesList.contains(cityName))
        {
            Toast.makeText(getApplicationContext(), cityName + "已经添加", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // No separator goes before the first city: "" plus "A" gives "A", and adding "B" next
            // gives "A|B".
            if (weatherDefaultCities.equals("")) {
                weatherDefaultCities += cityName;
            } else {
                weatherDefaultCities += "|" + cityName;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ConstValue.WEATHER_DEFAULT_CITIES, weatherDefaultCities);
            editor.commit();

            weatherCitiesList.add(cityName);
            // Appended as the last row, with pos equal to its new index, without rebuilding the
            // other rows.
            addCityView(weatherCitiesList.size()-1, cityName, parent);
            // Both counters grow with the list, so the cap check and later saves see the new size.
            defaultCitiesCount++;
            preCount++;
            Toast.makeText(getApplicationContext(), "成功添加" + cityName, Toast.LENGTH_SHORT).show();
            startWeatherServiceToUpdate();
        }
        Log.d(TAG, "DefaultCities : " + weatherDefaultCities);
        Log.d(TAG, "OtherCities : " + weatherOtherCities);
    }




    private class CitiesOnChildClickListener implements ExpandableListView.OnChildClickListener
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id)
        {
            // The city name is read from the clicked child row's text view.
            String cityName = ((TextView)v.findViewById(R.id.text_child))
                                    .getText().toString();
            if (defaultCitiesCount  < DEFAULT_WEATHER_CITIES_NUM) {
                addWeatherCity(parent, cityName);
            } else {
                addToHistoryData(cityName);
            }
            // Returning false leaves the click unconsumed.
            return false;
        }
    }

    /** 加入购物车
     */
    private void addToHistoryData(String cityName)
    {
        // The limit toast is shown on every call, before the duplicate check.
        Toast.makeText(getApplicationContext(), "最多添加四个城市哦", Toast.LENGTH_SHORT).show();
        // Matches cityName anywhere in the stored string; a duplicate is neither stored nor confirmed.
        if (!weatherOtherCities.matches("[\\S]*" +cityName+"[\\S]*"))
        {

            // The first city is stored alone and later ones follow a "|": "X" and then "Y" gives
            // "X|Y".
            if(weatherOtherCities.equals(""))
            {
                weatherOtherCities += cityName;
            }
            else
            {
                weatherOtherCities += "|"+cityName;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ConstValue.WEATHER_OTHER_CITIES, weatherOtherCities);
            editor.commit();

            Toast.makeText(getApplicationContext(), "成功添加" + cityName, Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, "DefaultCities : " + weatherDefaultCities);
        Log.d(TAG, "OtherCities : " + weatherOtherCities);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The search item's action view handles input itself, so the tap is consumed here.
        if (id == R.id.action_search) {
            return true;
        }
        else if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
