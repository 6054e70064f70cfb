/*
 * Holds the shared string keys and int codes the app uses. These cover preference file and key
 * names, the weather request URL template and keys, field names in the weather JSON, service start
 * status codes, weather keywords for icon matching, the stored nearest-alarm keys and settings
 * item codes.
 */
package com.bravatix.weatheralarm.utils;

import com.bravatix.weatheralarm.R;

public class ConstValue {
    public static final String[] API_KEY = {"YOUR_BAIDU_API_KEY_1",
            "YOUR_BAIDU_API_KEY_2", "YOUR_BAIDU_API_KEY_3",
            "YOUR_BAIDU_API_KEY_4", "YOUR_BAIDU_API_KEY_5",
            "YOUR_BAIDU_API_KEY_6",};
    /*
    APP_SETTING
     */
    public static final String APP_SETTINGS_PREFERENCE = "app_settings";
    /**
     * Keys in the app_settings preferences for the color chosen for each part of the app.
     */
    public static final String APP_MAIN_COLOR = "main_color";
    public static final String APP_WEATHER_COLOR = "weather_color";
    public static final String APP_ALARM_COLOR = "alarm_color";
    public static final String APP_COLOR_SETTING = "color_setting";

    /**
     * The host comes from the system property weather.api.base when it is set, otherwise the
     * default. The two %s slots take the location first and then the API key, for String.format.
     */
    public static final String BAIDU_WEATHER_URL = System.getProperty("weather.api.base", "http://api.map.baidu.com") + "/telematics/v3/weather?location=%s&output=json&ak=%s";

    public static final String AUTO_UPDATE_SETTING = "auto_update";
    public static final String UPDATE_CYCLE_SETTING = "update_cycle";

    /**
     * These defaults are entries of ColorValue.COLOR_ID_ARR, at indices 0, 2 and 1.
     */
    public static final int APP_MAIN_DEFAULT_COLOR = R.color.asagi_blue;
    public static final int APP_WEATHER_DEFAULT_COLOR = R.color.moegi_green;
    public static final int APP_ALARM_DEFAULT_COLOR = R.color.nakabeni_red;
    /*
    WEATHER_SETTING
     */
    public static final String WEATHER_SHARE_PREFERENCE = "weather_sp";
    /**
     * Keys from here on belong to the weather_sp preferences rather than app_settings.
     */
    public static final String WEATHER_REPORT_CITY = "weather_report_city";
    /**
     * 更新天气的小时时间
     */
    public static final String WEATHER_UPDATE_HOUR = "update_hour";
    /**
     * 更新天气的分钟时间
     */
    public static final String WEATHER_UPDATE_MINS = "update_mins";
    /**
     * 默认城市列表
     */
    public static final String WEATHER_DEFAULT_CITIES = "weather_default_cities";
    /**
     * 其他城市列表
     */
    public static final String WEATHER_OTHER_CITIES = "weather_other_cities";
    /**
     * 城市天气信息
     */
    public static final String WEATHER_DEFAULT_CITIES_JSON = "weather_other_cities_json";
    /**
     * 默认城市
     */
    public final static String WEATHER_CITIES_DEFAULT = "北京|上海";

    /*
    JSON字段
     */
    public static final String JSON_ERROR = "error";
    /**
     * Field names read from the weather response; pm2.5 contains a dot and is a single key name.
     */
    public static final String JSON_RESULT = "results";
    public static final String JSON_WEATHER_CITY = "currentCity";
    public static final String JSON_FOUR_DAYS_WEATHER = "weather_data";
    public static final String JSON_WEAHTER_DATE = "date";
    public static final String JSON_WEAHTER_TEMP = "temperature";
    public static final String JSON_WEAHTER_WEATHER_LIKE = "weather";
    public static final String JSON_WEAHTER_WIND = "wind";
    public static final String JSON_WEATHER_PM25 = "pm2.5";
    public static final String JSON_WEATHER_UV = "uv";
    public static final String JSON_WEATHER_LIKE = "weather_like";

    /*
    SETTING_FRAGMENT_VALUE--设置页的配置项
     */
    public static final String COLOR_SETTING_INDEX = "color_setting_index";
    public static final String TITILE_ID = "title_id";
    /*
    SERVICE--服务启动时传递的信息
     */
    public static final String SERVICE_STATUS = "service_status";
    /**
     * BootBroadcastReceiver sends this status to both services, and AlarmService handles every
     * status value the same way.
     */
    public static final int SERVICE_CREATE_STATUS = 1;//服务创建状态
    public static final int SERVICE_WEATHER_CITIES_UPDATE = 2;//更新天气城市列表

    /*
    WEATHER_DRAWABLE
     */
    public static final String WEATHER_MAIN_POS = "weather_main_position";
    //天气图标关键字
    public final static String WEATHER_MATCH_RAIN = "雨";
    /**
     * These keywords are matched as substrings in InfoFormat, where the order of the checks
     * decides which icon wins.
     */
    public final static String WEATHER_MATCH_THUNDER = "雷";
    public final static String WEATHER_MATCH_CLOUDY = "阴";
    public final static String WEATHER_MATCH_CLOUDS = "云";
    public final static String WEATHER_MATCH_SNOW = "雪";
    public final static String WEATHER_MATCH_HAIL = "冰雹";
    public final static String WEATHER_MATCH_SUNNY = "晴";
    public final static String WEATHER_MATCH_HAZE = "霾";


    /*
    闹钟默认信息
     */
    public static final String DEFAULT_ALARM_TIP = "default_alarm_tip";
    /**
     * AlarmService.setRecentAlarm writes the nearest alarm under these keys in app_settings.
     */
    public static final String DEFAULT_ALARM_HOUR = "default_alarm_hour";
    public static final String DEFAULT_ALARM_MIN = "default_alarm_min";
    public static final String DEFAULT_ALARM_VIBRATION = "default_alarm_vibration";
    public static final String DEFAULT_ALARM_RING = "default_alarm_ring";


    /*
    activity
     */
    public static final int ALARM_COLOR_SETTINGS = 0;
    /**
     * Distinct codes for settings items; only their uniqueness matters in the code shown.
     */
    public static final int WEATHER_COLOR_SETTINGS = 1;
    public static final int MAIN_COLOR_SETTINGS = 2;
    public static final int WEATHER_CITIES_SETTING = 3;
    public static final int WEATHER_UPDATE_SETTING = 4;
    public static final int ABOUT = 5;
    public static final int AUTO_UPDATE_OR_NOT = 41;
    public static final int UPDATE_CYCLE = 42;

}
