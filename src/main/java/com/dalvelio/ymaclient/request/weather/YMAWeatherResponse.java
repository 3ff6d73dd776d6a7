/*
 * Holds one weather observation read from a JSON body whose "Weather" object must carry a
 * description, an observation time, a location name, a Celsius temperature and an "image" object.
 * If any of these is missing, the constructor throws JSONException, so no partly filled response
 * is ever created.
 */
package com.dalvelio.ymaclient.request.weather;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAImage;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAWeatherResponse extends YMAResponse {

    public static final String TAG = YMAWeatherResponse.class.getName();

    private final String description;
    private final String observationTime;
    private final String location;
    private final double temperature;
    private YMAImage image;

    public YMAWeatherResponse(JSONObject jsonObject) throws JSONException {
        // The whole body is logged at debug level before parsing, so it shows up even when parsing
        // then fails.
        Logger.debug(TAG, jsonObject.toString());
        JSONObject weatherObject = jsonObject.getJSONObject("Weather");
        this.description = weatherObject.getString("weather_desc");
        this.observationTime = weatherObject.getString("observation_time");
        this.location = weatherObject.getString("location");
        // org.json's getDouble also accepts a numeric string, so "temp_c": "12.5" parses the same
        // as 12.5.
        this.temperature = weatherObject.getDouble("temp_c");
        this.image = new YMAImage.YMAImageBuilder(weatherObject.getJSONObject("image")).build();
    }

    public String getDescription() {
        return description;
    }

    public String getObservationTime() {
        return observationTime;
    }

    public YMAImage getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public double getTemperature() {
        return temperature;
    }
}
