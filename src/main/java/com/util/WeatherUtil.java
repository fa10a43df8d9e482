/*
 * Builds request URLs for a weather service and a reverse-geocoding service, and turns a weather
 * status code into a localized message. The two URL builders only assemble strings. getLanguageStr
 * supplies the language parameter for the location request from the device's default locale.
 * getResultString parses the numeric code text and looks up a string resource named after that
 * code. For codes it does not know, it logs and returns an empty string.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.jalrino.R;
import com.tech.util.LogUtil;

import java.util.Locale;

public class WeatherUtil {
    /**
     * 获取天气的url
     *
     * @param address 城市
     * @return 结果默认为json格式
     */
    public static String createGetWeatherUri(String address) {
        // The city is placed into the query by %s exactly as it is passed, with no encoding done
        // here.
        return String.format("https://way.jd.com/he/freeweather?city=%s" +
                "&appkey=YOUR_JD_APPKEY", address);

    }

    /**
     * 获取定位的url
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return
     */
    public static String createGetLocationUri(double latitude, double longitude) {
        // The coordinates are appended as Java's default double text, so 22.5 and 113.9 give
        // "latlng=22.5,113.9". The language comes from getLanguageStr.
        return "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng="
                + latitude + "," + longitude + "&language=" + getLanguageStr()
                + "&key=YOUR_GOOGLE_MAPS_API_KEY";
    }

    /**
     * 语言的获取
     *
     * @return
     */
    private static String getLanguageStr() {
        // Only Chinese, English, Turkish and Thai get matching codes. Any other default language,
        // e.g. "fr", falls back to "en-us".
        String strLanguage = Locale.getDefault().getLanguage();
        if ("zh".equals(strLanguage)) {
            return "zh-cn";
        } else if ("en".equals(strLanguage)) {
            return "en-us";
        } else if ("tr".equals(strLanguage)) {
            return "tr-tr";
        } else if ("th".equals(strLanguage)) {
            return "th-th";
        } else {
            return "en-us";
        }
    }

    /**
     * Returns the localized text for a status code given as a string, e.g. "101" gives the text
     * for 101. Callers cannot tell an unknown code from unparsable text, because both give "".
     */
    public static String getResultString(String code){
        String ret = "";
        // Every lookup below uses this one Context.
        Context context = MaApplication.getContext();
        int s32Code = 0;
        try {
            s32Code = Integer.parseInt(code);
        } catch (Exception e) {
            LogUtil.d(context.getResources().getString(R.string.jd_weather_code_999) + code);
            return ret;
        }

        // Known codes come in blocks: 100–104, 200–213, 300–313, 400–407, 500–504, 507–508 and
        // 900–901. Each case returns the resource whose name ends in the same number, e.g. 205
        // gives the resource ending in 205.
        switch (s32Code) {
            case 100:{
                ret = context.getResources().getString(R.string.jd_weather_code_100);
                break;
            }

            case 101:{
                ret = context.getResources().getString(R.string.jd_weather_code_101);
                break;
            }

            case 102:{
                ret = context.getResources().getString(R.string.jd_weather_code_102);
                break;
            }

            case 103:{
                ret = context.getResources().getString(R.string.jd_weather_code_103);
                break;
            }

            case 104:{
                ret = context.getResources().getString(R.string.jd_weather_code_104);
                break;
            }

            // The second block, 200 to 213, has fourteen codes with one resource each. Adding a
            // code means adding both a case and a matching string resource.
            case 200:{
                ret = context.getResources().getString(R.string.jd_weather_code_200);
                break;
            }

            case 201:{
                ret = context.getResources().getString(R.string.jd_weather_code_201);
                break;
            }

            case 202:{
                ret = context.getResources().getString(R.string.jd_weather_code_202);
                break;
            }

            case 203:{
                ret = context.getResources().getString(R.string.jd_weather_code_203);
                break;
            }

            case 204:{
                ret = context.getResources().getString(R.string.jd_weather_code_204);
                break;
            }

            case 205:{
                ret = context.getResources().getString(R.string.jd_weather_code_205);
                break;
            }

            case 206:{
                ret = context.getResources().getString(R.string.jd_weather_code_206);
                break;
            }

            case 207:{
                ret = context.getResources().getString(R.string.jd_weather_code_207);
                break;
            }

            case 208:{
                ret = context.getResources().getString(R.string.jd_weather_code_208);
                break;
            }

            case 209:{
                ret = context.getResources().getString(R.string.jd_weather_code_209);
                break;
            }

            case 210:{
                ret = context.getResources().getString(R.string.jd_weather_code_210);
                break;
            }

            case 211:{
                ret = context.getResources().getString(R.string.jd_weather_code_211);
                break;
            }

            case 212:{
                ret = context.getResources().getString(R.string.jd_weather_code_212);
                break;
            }

            case 213:{
                ret = context.getResources().getString(R.string.jd_weather_code_213);
                break;
            }

            // 300 to 313 follow the same one-to-one mapping. A value missing from the switch, such
            // as 314, reaches the default and returns "".
            case 300:{
                ret = context.getResources().getString(R.string.jd_weather_code_300);
                break;
            }

            case 301:{
                ret = context.getResources().getString(R.string.jd_weather_code_301);
                break;
            }

            case 302:{
                ret = context.getResources().getString(R.string.jd_weather_code_302);
                break;
            }

            case 303:{
                ret = context.getResources().getString(R.string.jd_weather_code_303);
                break;
            }
            case 304:{
                ret = context.getResources().getString(R.string.jd_weather_code_304);
                break;
            }

            case 305:{
                ret = context.getResources().getString(R.string.jd_weather_code_305);
                break;
            }

            case 306:{
                ret = context.getResources().getString(R.string.jd_weather_code_306);
                break;
            }

            case 307:{
                ret = context.getResources().getString(R.string.jd_weather_code_307);
                break;
            }

            case 308:{
                ret = context.getResources().getString(R.string.jd_weather_code_308);
                break;
            }

            case 309:{
                ret = context.getResources().getString(R.string.jd_weather_code_309);
                break;
            }

            case 310:{
                ret = context.getResources().getString(R.string.jd_weather_code_310);
                break;
            }

            case 311:{
                ret = context.getResources().getString(R.string.jd_weather_code_311);
                break;
            }

            case 312:{
                ret = context.getResources().getString(R.string.jd_weather_code_312);
                break;
            }

            case 313:{
                ret = context.getResources().getString(R.string.jd_weather_code_313);
                break;
            }

            // 400 to 407 follow the same pattern, and 408 falls to the default.
            case 400:{
                ret = context.getResources().getString(R.string.jd_weather_code_400);
                break;
            }

            case 401:{
                ret = context.getResources().getString(R.string.jd_weather_code_401);
                break;
            }

            case 402:{
                ret = context.getResources().getString(R.string.jd_weather_code_402);
                break;
            }

            case 403:{
                ret = context.getResources().getString(R.string.jd_weather_code_403);
                break;
            }

            case 404:{
                ret = context.getResources().getString(R.string.jd_weather_code_404);
                break;
            }

            case 405:{
                ret = context.getResources().getString(R.string.jd_weather_code_405);
                break;
            }

            case 406:{
                ret = context.getResources().getString(R.string.jd_weather_code_406);
                break;
            }

            case 407:{
                ret = context.getResources().getString(R.string.jd_weather_code_407);
                break;
            }

            // 500 to 504 are handled here. The block then skips 505 and 506, which reach the
            // default and return an empty string.
            case 500:{
                ret = context.getResources().getString(R.string.jd_weather_code_500);
                break;
            }

            case 501:{
                ret = context.getResources().getString(R.string.jd_weather_code_501);
                break;
            }

            case 502:{
                ret = context.getResources().getString(R.string.jd_weather_code_502);
                break;
            }
            case 503:{
                ret = context.getResources().getString(R.string.jd_weather_code_503);
                break;
            }

            case 504:{
                ret = context.getResources().getString(R.string.jd_weather_code_504);
                break;
            }

            // 507 and 508 resume after that gap.
            case 507:{
                ret = context.getResources().getString(R.string.jd_weather_code_507);
                break;
            }

            case 508:{
                ret = context.getResources().getString(R.string.jd_weather_code_508);
                break;
            }

            // 900 and 901 are the last codes with their own text.
            case 900:{
                ret = context.getResources().getString(R.string.jd_weather_code_900);
                break;
            }

            case 901:{
                ret = context.getResources().getString(R.string.jd_weather_code_901);
                break;
            }

            // 999 is listed with the default. Like any unlisted number, it returns "" and logs the
            // 999 message followed by the raw code text.
            case 999:
            default:{
                ret = "";
                LogUtil.d(context.getResources().getString(R.string.jd_weather_code_999) + code);
                break;
            }
        }

        return ret;
    }
}
