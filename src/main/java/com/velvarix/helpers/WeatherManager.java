/*
 * Supplies a temperature and icon code for the city and time of the next Velvarix match, taken
 * from the OpenWeatherMap forecast endpoints and cached in shared preferences. getWeather first
 * asks loadCachedWeather, which answers only when the stored match time equals the current next
 * match and the stored fetch is under three hours old. Otherwise getWeather picks a forecast by
 * how many days remain and passes any result to saveCachedWeather. Each fetch method opens one
 * HTTP connection, reads the whole JSON reply and returns null when nothing fits.
 */
package com.velvarix.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the forecast for the next Velvarix match's city at match time, and caches one result in
 * shared preferences tied to that match's time.
 */
public class WeatherManager {

    /**
     * Returns null when there is no next match, its date string does not parse, the match is 16 or
     * more days away, or no forecast yields an entry. The network requests run synchronously on
     * the calling thread.
     */
    public Weather getWeather(Context context)
    {
        Weather weather = loadCachedWeather(context);
        if(weather == null)
        {
            ArticlesParser.Match nextMatch = AppSystem.inst().nextVelvarixMatch();
            if(nextMatch == null) return null;
            // Builds the same date-time string as loadCachedWeather, so the cache check and the
            // fetch compare the same instant; a match time of 18:30 gets ":00" appended as
            // seconds.
            Date matchDate = ArticlesParser.GetDateAndTime(nextMatch.matchDate + "-" + nextMatch.matchTime + ":00");
            if(matchDate == null) return null;
            // A null or empty city falls back to this default. The name is then lowercased and
            // URL-encoded into the query.
            String city = "Warszawa";
            if(nextMatch.city != null && nextMatch.city.length() > 0)
                city = nextMatch.city;
            city = city.toLowerCase();

            // Integer division truncates. A match 4 days 23 hours away gives daysDiff 4 and the
            // 3-hour forecast, while 5 days 1 hour gives 5 and the daily one. A match already past
            // gives zero or less and also takes the 3-hour path.
            long diffMillis = matchDate.getTime() - new Date().getTime();
            int daysDiff = (int)(diffMillis / WeatherManager.DAY);
            if(daysDiff >= 16) return null;

            if(daysDiff >= 5)
                weather = getWeatherFrom16Days(city, matchDate, daysDiff);
            else
            {
                // For near matches the 3-hour forecast is tried first. If it fails or returns an
                // empty list, the daily forecast is asked for the same day instead.
                weather = getWeatherFrom5Days(city, matchDate);
                if(weather == null)
                    weather = getWeatherFrom16Days(city, matchDate, daysDiff);
            }

            if(weather != null) {
                Log.i(WeatherManager.TAG, "Best weather (" + weather.date.toString() + "): " + weather.temp + ", " + weather.image);
                // Only a fresh non-null result is stored. It is tied to this match time, so a
                // different or moved next match misses the cache.
                saveCachedWeather(context, weather, matchDate);
            }
        }

        return weather;
    }

    /**
     * Returns the daily entry whose calendar date equals the match date, using its evening
     * temperature. It returns null if no entry matches or the reply cannot be read.
     */
    private Weather getWeatherFrom16Days(String city, Date matchDate, int dayDiff)
    {
        Weather weather = null;
        HttpURLConnection urlConnection = null;
        try {
            // cnt asks for dayDiff + 2 days. With daysDiff 6 the list holds 8 days, which still
            // reaches the match day after the truncated division.
            URL url = new URL("http://api.openweathermap.org/data/2.5/forecast/daily?q=" + URLEncoder.encode(city, "UTF-8") + ",pl&units=metric&cnt=" + (dayDiff +2) + "&APPID=" + WeatherManager.WEATHER_ID);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            // The match date is split into day, month and year in the device's default time zone.
            // Each entry's dt is split the same way, so matching is by local calendar date; the
            // same Calendar is reused for every entry.
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(matchDate);
            int dayMatch = cal.get(Calendar.DAY_OF_MONTH);
            int monthMatch = cal.get(Calendar.MONTH);
            int yearMatch = cal.get(Calendar.YEAR);

            JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject main = jsonArray.getJSONObject(i);
                JSONObject temp = main.getJSONObject("temp");
                JSONObject weatherObj = main.getJSONArray("weather").getJSONObject(0);
                long unixTime = main.getLong("dt");
                // dt is in Unix seconds; multiplying by 1000 gives the milliseconds Date expects.
                Date tmpDate = new Date(unixTime * 1000L);
                cal.setTime(tmpDate);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                if(dayMatch == day && monthMatch == month && yearMatch == year) {
                    weather = new Weather();
                    weather.date = tmpDate;
                    weather.image = weatherObj.getString("icon");
                    weather.temp = Float.valueOf(temp.getString("eve"));
                    // The first entry on the match day wins, and later entries are not read.
                    break;
                }
            }
        } catch (IOException e) {
            if(urlConnection != null)
                urlConnection.disconnect();
        } catch (JSONException e) {
            Log.e(WeatherManager.TAG, "JSONException: " + e.toString());
            // A malformed reply discards any result, so this method returns null.
            weather = null;
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }

        return weather;
    }

    /**
     * Fetches the 3-hour-step forecast and returns the entry closest in time to the match, whether
     * it falls before or after.
     */
    private Weather getWeatherFrom5Days(String city, Date matchDate)
    {
        Weather weather = null;
        // The first entry overwrites this value, so the starting number never decides the choice.
        long bestDiff = 1000000000;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://api.openweathermap.org/data/2.5/forecast?q=" + URLEncoder.encode(city, "UTF-8") + ",pl&units=metric&APPID=" + WeatherManager.WEATHER_ID);
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject main = jsonArray.getJSONObject(i);
                JSONObject temp = main.getJSONObject("main");
                JSONObject weatherObj = main.getJSONArray("weather").getJSONObject(0);
                long unixTime = main.getLong("dt");
                Date tmpDate = new Date(unixTime * 1000L);

                Weather tmpWeather = new Weather();
                tmpWeather.date = tmpDate;
                tmpWeather.image = weatherObj.getString("icon");
                tmpWeather.temp = Float.valueOf(temp.getString("temp"));

                // wybierz pogode dla daty najbliżej godziny meczu
                if(weather == null)
                {
                    weather = tmpWeather;
                    bestDiff = Math.abs(tmpWeather.date.getTime() - matchDate.getTime());
                }
                else
                {
                    long diff = Math.abs(tmpWeather.date.getTime() - matchDate.getTime());
                    // Strict less-than keeps the earlier list entry on a tie. For a 19:30 match,
                    // entries at 18:00 and 21:00 are both 90 minutes away, so 18:00 stays.
                    if(diff < bestDiff)
                    {
                        bestDiff = diff;
                        weather = tmpWeather;
                    }
                }
            }

        } catch (IOException e) {
            if(urlConnection != null)
                urlConnection.disconnect();
        } catch (JSONException e) {
            // Unlike the daily fetch, weather is not cleared here. A parse failure partway through
            // the list returns the best entry read before it.
            Log.e(WeatherManager.TAG, "JSONException: " + e.toString());
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }

        return weather;
    }

    /**
     * Returns the stored result only when the stored match time exactly equals the current next
     * match time and the fetch time is within three hours of now. Any missing long key reads as -1
     * and gives null.
     */
    private Weather loadCachedWeather(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(WeatherManager.TAG, Context.MODE_PRIVATE);
        long matchDateLong = sharedPref.getLong(WeatherManager.NEXT_MATCH_DATE, -1);
        if(matchDateLong < 0) return null;

        Date cachedMatchDate = new Date(matchDateLong);
        ArticlesParser.Match nextMatch = AppSystem.inst().nextVelvarixMatch();
        if(nextMatch == null) return null;
        Date nextMatchDate = ArticlesParser.GetDateAndTime(nextMatch.matchDate + "-" + nextMatch.matchTime + ":00");
        if(nextMatchDate == null || cachedMatchDate.getTime() != nextMatchDate.getTime()) return null;

        long weatherDateLong = sharedPref.getLong(WeatherManager.WEATHER_DATE, -1);
        if(weatherDateLong < 0) return null;
        Date weatherDate = new Date(weatherDateLong);
        Date nowDate = new Date();

        // The difference is absolute, so a fetch time ahead of the device clock also counts. If it
        // was saved at 12:00, a call at 14:59 hits the cache and one at 15:01 refetches.
        if(Math.abs(weatherDate.getTime() - nowDate.getTime()) > (3 * WeatherManager.HOUR)) return null;

        // The forecast date is not stored, so a cached Weather has date null. Missing temp or
        // image keys fall back to 0 and a default icon code.
        Weather weather = new Weather();
        weather.image = sharedPref.getString(WeatherManager.WEATHER_IMAGE, "01d");
        weather.temp = sharedPref.getFloat(WeatherManager.WEATHER_TEMP, 0);
        return weather;
    }

    /**
     * Stores now as the fetch time, along with the match time, temperature and icon. apply writes
     * to disk in the background but updates the in-memory preferences at once, so a load right
     * after sees the new values.
     */
    private void saveCachedWeather(Context context, Weather weather, Date matchDate)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(WeatherManager.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(WeatherManager.WEATHER_DATE, (new Date()).getTime());
        editor.putLong(WeatherManager.NEXT_MATCH_DATE, matchDate.getTime());

        editor.putFloat(WeatherManager.WEATHER_TEMP, weather.temp);
        editor.putString(WeatherManager.WEATHER_IMAGE, weather.image);

        editor.apply();
    }

    //helpers

    public class Weather
    {
        /**
         * Temperature in degrees Celsius, as the requests ask for units=metric, and the forecast's
         * icon code.
         */
        float temp;
        String image;
        public Date date;

        /**
         * Rounds to the nearest whole degree: 12.5 gives "13 °C" and -0.6 gives "-1 °C".
         */
        public String tempString(){
            return String.format("%d \u00B0C", Math.round(this.temp));
        }
        /**
         * Puts weather in front of the icon code, so an icon code X gives weatherX.
         */
        public String imageName(){
            return String.format("weather%s", this.image);
        }
    }

    //settings

    private final static String TAG = "WEATHER";
    /**
     * These are keys within the preferences file named by TAG, which is also the log tag.
     */
    private final static String WEATHER_TEMP = "WEATHER_TEMP";
    private final static String WEATHER_IMAGE = "WEATHER_IMAGE";
    private final static String WEATHER_DATE = "WEATHER_DATE";
    private final static String NEXT_MATCH_DATE = "NEXT_MATCH_DATE";
    /**
     * Sent as the APPID parameter on both forecast requests.
     */
    private final static String WEATHER_ID = "YOUR_OPENWEATHERMAP_APP_ID";
    /**
     * DAY is 86,400,000 ms and HOUR is 3,600,000 ms. getWeather divides by DAY to count whole days
     * to the match.
     */
    private final static long DAY = 24 * 3600000L;
    private final static long HOUR = 3600000L;
}
