package me.mapit.honda.config;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.mapit.honda.BuildConfig;
import me.mapit.honda.R;
import me.mapit.honda.objects.Container;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.MessagingApi;

/**
 * Process-wide state and helpers used from Java and Kotlin as Config.x. The preferences are the
 * same file that NetModule.providePreferences gives the presenters; a missing key reads as "".
 */
public class Config {

    /** Set by NetModule's constructor, from the same providers as the graph's clients. */
    public static Api apiService;
    public static MessagingApi messagingApiService;

    public static String selectedContainerId;
    public static String selectedContainerKey = "";
    public static String selectedGeofenceTag;
    public static boolean isShowingInfoDevice = false;
    public static boolean isDashboardFirstLoad = false;
    public static boolean shouldLoadService = false;
    /** True until the first timer tick has drawn the markers; set again to force a redraw. */
    public static boolean updateMarkers = true;
    public static String userToken = "";
    public static Activity dashboardActivity;

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void savePreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void removePreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static boolean hasBeenSeenBefore(Context context, String name) {
        return getPreferences(context).getBoolean(name, false);
    }

    public static void markAsSeen(Context context, String name) {
        getPreferences(context).edit().putBoolean(name, true).apply();
    }

    /** True when markAsUpdated ran for this key under the running version. */
    public static boolean hasBeenUpdated(Context context, String key) {
        return BuildConfig.VERSION_NAME.equals(getPreferences(context, key));
    }

    public static void markAsUpdated(Context context, String key) {
        savePreferences(context, key, BuildConfig.VERSION_NAME);
    }

    /** Sets the font from assets/fonts/ on the view; each font file is loaded once. */
    public static TextView getTextView(Context context, TextView textView, String font) {
        textView.setTypeface(getTypeface(context, font));
        return textView;
    }

    public static Button getButton(Context context, Button button, String font) {
        button.setTypeface(getTypeface(context, font));
        return button;
    }

    private static Typeface getTypeface(Context context, String font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            typefaces.put(font, typeface);
        }
        return typeface;
    }

    public static Drawable setTint(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** The map marker for the container's status; the selected (detail) marker has its own icon. */
    public static BitmapDescriptor getStatus(Container container, Boolean isDetail) {
        int id;
        switch (ConfigUtil.getStatus(container)) {
            case TRAYECTO:
                id = isDetail ? R.drawable.marker_moving_selected : R.drawable.marker_moving;
                break;
            case VIBRACION:
                id = isDetail ? R.drawable.marker_vibration_selected : R.drawable.marker_vibration;
                break;
            case BATERIABAJA:
                id = isDetail ? R.drawable.marker_low_battery_selected : R.drawable.marker_low_battery;
                break;
            case REPOSO:
                id = isDetail ? R.drawable.marker_rest_selected : R.drawable.marker_rest;
                break;
            default:
                id = isDetail ? R.drawable.marker_nocomm_selected : R.drawable.marker_nocomm;
        }
        return BitmapDescriptorFactory.fromResource(id);
    }

    /** Writes the container's status text into the label and returns it. */
    public static String getStatus(Container container, TextView textView, Context context) {
        int id;
        switch (ConfigUtil.getStatus(container)) {
            case TRAYECTO:
                id = R.string.status_moving;
                break;
            case VIBRACION:
                id = R.string.status_vibration;
                break;
            case BATERIABAJA:
                id = R.string.status_low_battery;
                break;
            case REPOSO:
                id = R.string.status_rest;
                break;
            default:
                id = R.string.dashboard_nosignal;
        }
        String text = context.getString(id);
        textView.setText(text);
        return text;
    }

    /** "street, number, town" of the last point; "" when there is no point or no address. */
    public static String getStreet(Context context, Container container) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> list = geocoder.getFromLocation(container.getInfo().point.latitude / 10000000.0,
                    container.getInfo().point.longitude / 10000000.0, 1);
            String address = "";
            if (list.get(0).getThoroughfare() != null) address += list.get(0).getThoroughfare() + ", ";
            if (list.get(0).getFeatureName() != null) address += list.get(0).getFeatureName() + ", ";
            if (list.get(0).getLocality() != null) address += list.get(0).getLocality();
            return address;
        } catch (Exception e) {
            return "";
        }
    }

    /** diff is in seconds (ConfigUtil.getDiffPoint); -1 means no point. */
    public static String getDetailLastSeen(Context context, long diff) {
        if (diff < 0) return context.getString(R.string.dashboard_nodata);
        long now = System.currentTimeMillis();
        return context.getString(R.string.container_lastseen) + ": "
                + DateUtils.getRelativeTimeSpanString(now - diff * 1000, now, DateUtils.MINUTE_IN_MILLIS);
    }

    public static int getIdImgBattery(long level) {
        if (level <= 20) return R.drawable.ic_battery_low;
        if (level <= 50) return R.drawable.ic_battery_half;
        if (level <= 80) return R.drawable.ic_battery_high;
        return R.drawable.ic_battery_full;
    }

    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Vendors' power-saving / auto-start screens; the caller uses the first one that resolves. */
    public static List<Intent> getPowerManagerIntents(Context context) {
        String[][] components = {
                {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
                {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
                {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
                {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
                {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
                {"com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"},
                {"com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"},
                {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"}
        };
        List<Intent> intents = new ArrayList<>();
        for (String[] component : components) {
            intents.add(new Intent().setComponent(new ComponentName(component[0], component[1])));
        }
        return intents;
    }

    public static FirebaseAnalytics getFBAnalytic(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password.length() > 4;
    }
}
