/*
 * Fetches weather JSON for a list of cities and caches the result string in shared preferences,
 * with all state held in static fields that every caller shares. onBindContext must run first: it
 * stores the context and loads the preferences, the last update hour and minute, and the city
 * list. getCitiesWeather builds the URL from the cached cities and a key chosen by the time of
 * day. It then issues an asynchronous GET, and on a response whose error field is 0 it writes the
 * result field back to the preferences. getWeatherCities and the success handler depend on
 * preferences loaded by binding.
 */
package com.bravatix.weatheralarm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherUpdateClient {

	private static final String TAG = "WeatherHttpClient";
	private static AsyncHttpClient client = new AsyncHttpClient();

	private static final String WEATHER_API_URL = ConstValue.BAIDU_WEATHER_URL;
	/**
	 * Index 0 holds the stored hour and index 1 the minute; each is -1 when no value was ever
	 * saved.
	 */
	private static int[] lastUpdateTime = new int[2];
	private static Calendar rightNow;
	private static SharedPreferences sharedPreferences;
	private static Context context;
	private static String weatherCities;

	public static void onBindContext(Context con) {
		context = con;

		initData();
	}

	public static void onUnBindContext() {
		context = null;
	}

	public static void initData() {
		// Dereferences context, so this throws NullPointerException if called before onBindContext
		// or after onUnBindContext.
		sharedPreferences = context.getSharedPreferences(
				ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_MULTI_PROCESS);
		lastUpdateTime[0] = sharedPreferences.getInt(
				ConstValue.WEATHER_UPDATE_HOUR, -1);
		lastUpdateTime[1] = sharedPreferences.getInt(
				ConstValue.WEATHER_UPDATE_MINS, -1);
		weatherCities = getWeatherCities();
	}

	public static String getWeatherCities() {
		// Also overwrites the static field, and falls back to the default list when the key is
		// absent.
		weatherCities = sharedPreferences.getString(
				ConstValue.WEATHER_DEFAULT_CITIES, null);
		if (weatherCities == null) {
			weatherCities = ConstValue.WEATHER_CITIES_DEFAULT;
		}
		return weatherCities;
	}

	private static boolean updateOrNot() {
		if (lastUpdateTime[0] == -1) {
			return true;
		}
		rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int min = rightNow.get(Calendar.MINUTE);

		int lastHour = hour - lastUpdateTime[0];

		return true;
	}

	public static String getWeatherApiKey() {
		rightNow = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour clock value 0 to 11, so hour / 2 is 0 to 5 and the key
		// changes every two hours; at 3:40 pm HOUR is 3, giving index 1. API_KEY needs at least
		// six entries.
		int hour = rightNow.get(Calendar.HOUR);

		return ConstValue.API_KEY[hour / 2];
	}

	private static String getAbsoluteUrl(String cities, String apiKey) {
		String url = null;
		try {
			// Cities separated by "|" become spaces, URL-encoding turns the spaces into "+", and
			// those become "%7C", the encoded "|"; "a|b" becomes "a b", then "a+b", then "a%7Cb".
			// The format string takes the cities first, then the key.
			url = String.format(
					WEATHER_API_URL,
					URLEncoder.encode(cities.replace("|", " "), "UTF-8")
							.replace("+", "%7C"), apiKey);

			Log.d(TAG, url);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		// Stays null if encoding throws.
		return url;
	}

	public static void getNewCitiesWeather() {
		// Rereads the preferences first, so cities saved since binding are used in the request.
		initData();

		getCitiesWeather();
	}

	public static void getCitiesWeather() {

		Log.d(TAG, "getCitiesWeather");

		// Uses the cached weatherCities field, so a direct call sends the list loaded by the last
		// initData.
		client.get(getAbsoluteUrl(weatherCities, getWeatherApiKey()),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.d(TAG, "onSuccess");

						Log.d(TAG, "JsonObject : " + response.toString());

						// optInt returns 0 when the key is missing, so a response without an error
						// field is also treated as success.
						if (response.optInt(ConstValue.JSON_ERROR) == 0) {
							String results = response.optString(
									ConstValue.JSON_RESULT, null);

							if (results != null) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(
										ConstValue.WEATHER_DEFAULT_CITIES_JSON,
										results);
								// commit writes synchronously on the callback thread; the fetched
								// JSON is stored under a different key from the city list.
								editor.commit();
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.d(TAG, "onFailure");
					}
				});
	}
}
