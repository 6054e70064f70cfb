/*
 * Formats alarm and weather data for display. It builds a repeat-day label from a weekday set
 * packed into decimal digits, a relative label for the next matching day, and drawable ids chosen
 * by keywords in a weather description.
 */
package com.bravatix.weatheralarm.utils;

import com.bravatix.weatheralarm.R;

public class InfoFormat {
    /**
     * 获得闹钟重复日期的String，每一位十进制数字代表一周中的一天
     *
     * @param dayPickedInt
     */
    public static String getDayPickedStr(int dayPickedInt,
                                         String[] weekDaysArr) {
        // The three preset values must match exactly; for example, 11111 lists the five weekdays
        // one by one instead of showing 工作日.
        String sr = "周";
        if (dayPickedInt == 54321)
            sr = "工作日";
        else if (dayPickedInt == 7600000)
            sr = "周末";
        else if (dayPickedInt == 7654321)
            sr = "每天";
        else {
            int i, j;
            for (i = 0, j = 1; i < 7; i++, j *= 10) {
                // Checks whether digit i, counting from the units, is nonzero. For example, 301
                // adds weekDaysArr[0] and weekDaysArr[2], because at i = 1 both sides equal 30. A
                // value of 0 returns just 周.
                if ((dayPickedInt / (j * 10)) * 10 != dayPickedInt / j)
                    sr += weekDaysArr[i] + "  ";
            }
        }
        return sr;
    }

    /**
     * 获得闹钟日期的String
     *
     * @param todayNum
     * @param day_num
     * @return
     */
    public String getAlarmDayStr(int todayNum, String day_num) {
        String res = null;
        for (int i = 0; i < 7; i++) {
            // Looks for the digit of the day being tested in day_num. For example, with today 5
            // and day_num "76", no match at i = 0, then 6 matches at i = 1, giving 明天.
            if (day_num.indexOf(todayNum + "") >= 0) {
                if (i == 0)
                    res = "今天";
                else if (i == 1)
                    res = "明天";
                else if (i == 2)
                    res = "后天";
                else
                    res = String.format("%d 天后", i);
                break;
            }
            todayNum = todayNum == 7 ? 1 : todayNum + 1;
        }
        // The result is null when no day within the next 7 matches, for example when day_num is
        // empty.
        return res;
    }

    // 获得天气图标
    public static int getLargeWeatherIconResourceId(String weather) {
        // Checks run in the order rain, snow, cloudy or clouds, sunny, haze. So 雷阵雨 gives
        // thunderstorms, 雨夹雪 gives rain, and 多云转晴 gives cloudy.
        int id = R.drawable.main_cloudy;
        if (weather.indexOf(ConstValue.WEATHER_MATCH_RAIN) > -1) {// 雨
            if (weather.indexOf(ConstValue.WEATHER_MATCH_THUNDER) > -1)// 雷雨
                id = R.drawable.main_thunderstorms;
            else if (weather.indexOf(ConstValue.WEATHER_MATCH_HAIL) > -1)// 冰雹
                id = R.drawable.main_lighthail;
            else
                id = R.drawable.main_rain;// 雨、小雨
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_SNOW) > -1) {// 雪，小雪
            id = R.drawable.main_lightsnow;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_CLOUDY) > -1
                || weather.indexOf(ConstValue.WEATHER_MATCH_CLOUDS) > -1) {// 阴，多云
            id = R.drawable.main_cloudy;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_SUNNY) > -1) {// 晴天
            id = R.drawable.main_sunny;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_HAZE) > -1) {// 雾霾，霾
        } else
            // 不是天气
            id = 1;
        // Haze keeps the default cloudy icon, and text with no keyword returns 1 instead of a
        // drawable id; a null weather string throws, since indexOf is called on it directly.
        return id;
    }

    public static int getWeatherIconResourceId(String weather) {
        // Same matching rules as getLargeWeatherIconResourceId, using the small icon set.
        int id = R.drawable.cloudy;
        if (weather.indexOf(ConstValue.WEATHER_MATCH_RAIN) > -1) {// 雨
            if (weather.indexOf(ConstValue.WEATHER_MATCH_THUNDER) > -1)// 雷雨
                id = R.drawable.thunderstorms;
            else if (weather.indexOf(ConstValue.WEATHER_MATCH_HAIL) > -1)// 冰雹
                id = R.drawable.lighthail;
            else
                id = R.drawable.rain;// 雨、小雨
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_SNOW) > -1) {// 雪，小雪
            id = R.drawable.lightsnow;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_CLOUDY) > -1
                || weather.indexOf(ConstValue.WEATHER_MATCH_CLOUDS) > -1) {// 阴，多云
            id = R.drawable.cloudy;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_SUNNY) > -1) {// 晴天
            id = R.drawable.sunny;
        } else if (weather.indexOf(ConstValue.WEATHER_MATCH_HAZE) > -1) {// 雾霾，霾
        } else
            // 不是天气
            id = 1;
        return id;
    }
}
