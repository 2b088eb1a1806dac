/*
 * Collects app-wide constants (preference key names, page size, in-app billing product IDs and key
 * strings) and reads two settings from the default shared preferences. The language and API
 * endpoint settings each fall back to a default when their preference is unset.
 */
package com.lorvator.quote.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Config {

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    public static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";
    /**
     * Declared as long, so it can be compared or combined with long counts without a cast.
     */
    public static final long ITEMS_PER_PAGE = 90;
    public static final String CHOSEN_LANG = "CHOSEN_LANG";

    public static final String HAS_IN_APP_BILLING = "HAS_IN_APP_BILLING";
    public static final String ADS_DISABLED = "com.lorvator.quote.newverADS_DISABLED";

    public static final String[] DEBUG_SKUS =
            {
                "com.lorvator.quote.disable_ads_1",
                "com.lorvator.quote.debug.donate_1",
                "com.lorvator.quote.debug.donate_2",
                "com.lorvator.quote.debug.donate_3",
            };

    public static final String[] PROD_SKUS =
            {
                    "com.lorvator.quote.disable_ads",
                    "com.lorvator.quote.donate_1",
                    "com.lorvator.quote.donate_2",
                    "com.lorvator.quote.donate_3",
            };

    public static final String IAP_KEY = "YOUR_IAP_PUBLIC_KEY";

    /**
     * Aliases the same array object as PROD_SKUS, so element changes through either name show in
     * both.
     */
    public final static String[] SKUS = Config.PROD_SKUS;

    /**
     * Returns the saved language preference, or the device's default language code when the key is
     * absent; an empty saved value is returned unchanged.
     */
    public static String getJokesLocale(Context context) {
        String locale = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_key_choose_lang", null);
        if (locale == null){
            locale = Locale.getDefault().getLanguage();
        }
        return locale;
    }

    /**
     * The backend's base URL: the preference pref_key_api_endpoint, else the production server.
     */
    public static String getApiEndpoint(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_key_api_endpoint", "https://api.service.example");
    }


}
