package net.garrimex.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The help desk's application context, taken from the activity it last localized, and contexts
 * whose resources follow the help desk's language.
 */
public class GarriMexContext {
    private static final GarriMexContext INSTANCE = new GarriMexContext();

    private Context context;

    public static GarriMexContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** A context on the activity whose resources use the given locale; a null locale keeps the device's. */
    public static Context createContextWithLocale(Activity activity, Locale locale) {
        INSTANCE.context = activity.getApplicationContext();
        if (locale == null) {
            return activity;
        }
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(locale);
        return activity.createConfigurationContext(configuration);
    }
}
