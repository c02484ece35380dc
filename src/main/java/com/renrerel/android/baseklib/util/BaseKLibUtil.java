package com.renrerel.android.baseklib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.renrerel.android.baseklib.R;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IOnUserListSelected;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.requests.SendReportRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Utilities of the KPoint library.
 */
public class BaseKLibUtil {

    private static final String TAG = BaseKLibUtil.class.getName();

    /**
     * Format of the times the server sends, e.g. 2017-03-16T10:40:20+05:30
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Format of the dates shown to the user.
     */
    private static final String DISPLAY_DATE_FORMAT = "MMM d, yyyy";

    /**
     * Colours of channels without a theme colour and of letter tiles.
     */
    private static final String[] THEME_COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#FF9800", "#FF5722", "#795548", "#607D8B"
    };

    /**
     * Kinds of kapsule lists the app shows.
     */
    public enum KapsuleListType {
        /**
         * Inserting a constant shifts the ordinals of all constants after it.
         */
        BrowseChannels,
        BrowsePlaylist,
        ChannelItem,
        Downloaded,
        Featured,
        Live,
        My,
        MyLive,
        MyUpcoming,
        Popular,
        Recent,
        Recommended,
        Recordings,
        Related,
        SavedList,
        Search,
        Trending
    }

    /**
     * Appends the params to the query of the url; the values are url-encoded.
     *
     * @param url    url, which may already hold a query
     * @param params params to add, or null
     * @return the url with the params
     */
    public static String addQueryParamsToUrl(String url, Map<String, ?> params) {
        // Null or empty params return the url unchanged.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder fullUrl = new StringBuilder(url);
        // If the url already holds a query, the params follow with "&"; otherwise the first param
        // opens the query with "?".
        char separator = url.contains("?") ? '&' : '?';
        // Params follow the map's iteration order, which a HashMap does not fix.
        for (Map.Entry<String, ?> param : params.entrySet()) {
            fullUrl.append(separator);
            // Keys must already be url-safe, since only values are encoded. A null value gives
            // "key=" with nothing after it.
            fullUrl.append(param.getKey()).append('=');
            if (param.getValue() != null) {
                try {
                    // This is form encoding, so a space becomes "+". Example: {q: "a b"} added to
                    // "/p" gives "/p?q=a+b".
                    fullUrl.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
            }
            separator = '&';
        }
        return fullUrl.toString();
    }

    /**
     * @return version code of the app, or 0 if it can not be read
     */
    public static int getAppVersion(KPointConfig config) {
        Context context = config.getApplicationContext();
        try {
            // The app's own package is always installed, so the 0 fallback is not expected.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion: " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * @return name of the app as the launcher shows it
     */
    public static String getAppName(KPointConfig config) {
        Context context = config.getApplicationContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @return user agent of the http requests of the app: the app's package followed by the agent of the system
     */
    public static String getKPointUserAgent() {
        // If the http.agent property is missing, the word "null" is appended after the package.
        return KPointConstants.KPOINT_APP_PACKAGE_NAME + " " + System.getProperty("http.agent");
    }

    /**
     * Decrypts data with the key, as {@link KPointConfig#decrypt(String, String)} does.
     *
     * @param key  encryption key
     * @param data encrypted data
     * @return the decrypted data
     */
    public static String decrypt(String key, String data) {
        // The argument order is swapped: this method takes the key first, while
        // KPointConfig.decrypt takes the data first.
        return KPointConfig.decrypt(data, key);
    }

    /**
     * @return the shared preferences of {@link KPointSettingsManager}, which hold the encrypted user defaults
     */
    public static SharedPreferences migrateSharedPreferencesKeysToEncryption(Context context) {
        // Only opens and returns the preferences; no key is changed here.
        return context.getSharedPreferences(KPointSettingsManager.KPOINT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true if the app was built for a single domain, i.e. the build replaced the domain marker
     */
    public static boolean isBindedToDomain() {
        // While the constant still equals the marker, the app is not bound to a single domain.
        return !KPointConstants.KPOINT_BINDED_DOMAIN.equals(KPointConstants.KPOINT_DOMAIN_MARKER);
    }

    /**
     * @return true if the users of the domain sign in with an id instead of an email address
     */
    public static boolean isForceLoginById(String domain) {
        // The domain must match a listed one exactly, including case.
        return Arrays.asList(KPointConstants.FORCE_LOGIN_BY_ID_DOMAINS).contains(domain);
    }

    /**
     * @return true if the device has a large or extra large screen
     */
    public static boolean isTablet(Context context) {
        // Size classes are ordered numerically, so LARGE and XLARGE pass while SMALL and NORMAL
        // fail.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The expiry counter of an offline kapsule counts the days since its download; the kapsule expires when
     * the counter reaches the expiry interval (in days).
     *
     * @return true if the offline kapsule has expired
     */
    public static boolean checkIfExpired(Kapsule kapsule, KPointConfig config) {
        float expiryInterval = KPointSettingsManager.getInstance(config).getExpiryInterval();
        // Example: with an interval of 30 days, a counter of 30 has expired and 29 has not.
        return kapsule.getExpiry_counter() >= expiryInterval;
    }

    /**
     * @return true if more than 75 % of the expiry interval of the offline kapsule has passed
     */
    public static boolean checkIfExpiryIsMoreThan75Percent(Kapsule kapsule, KPointConfig config) {
        float expiryInterval = KPointSettingsManager.getInstance(config).getExpiryInterval();
        // The test is strictly greater than: with 30 days the limit is 22.5, so a counter of 23
        // passes and 22 does not.
        return kapsule.getExpiry_counter() > expiryInterval * 0.75f;
    }

    /**
     * Offline kapsules play from the HLS download of the download tracker, found by the master url stored
     * with the kapsule; kapsules downloaded in an older format have none.
     *
     * @return true if the offline kapsule can be played by this app
     */
    public static boolean checkIfOfflineVideoFormatSupported(Kapsule kapsule) {
        // A null or empty master url marks a download in the older format.
        return kapsule.getHLSMasterUrl() != null && kapsule.getHLSMasterUrl().length() > 0;
    }

    /**
     * @param name name of the item, e.g. a channel
     * @return a colour (#RRGGBB) picked from the name, the same for the same name
     */
    public static String get_ThemeColor(String name) {
        // Masking the sign bit keeps the index non-negative, even for Integer.MIN_VALUE, where
        // Math.abs would not. A null name hashes to 0 and gets the first colour.
        int index = (Objects.hashCode(name) & 0x7fffffff) % THEME_COLORS.length;
        return THEME_COLORS[index];
    }

    /**
     * @return resource id of the accent colour of the domain
     */
    public static int getAccentColorForDomain(String domain) {
        return R.color.kpoint_theme_accent;
    }

    /**
     * @param context         context
     * @param drawableResId   drawable to colour
     * @param backgroundColor colour drawn behind the drawable
     * @param color           colour given to the drawable
     * @return the coloured drawable
     */
    public static Drawable getColoredDrawable(Context context, int drawableResId, int backgroundColor, int color) {
        // mutate() keeps the colour filter from changing other users of the shared drawable state.
        // An unknown resource id ends in an exception here.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The background comes first so it is drawn beneath the drawable.
        return new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor), drawable});
    }

    /**
     * @return resource id of the theme without action bar for the domain
     */
    public static int getNoActionBarTheme(String domain) {
        return R.style.KPointNoActionBarTheme;
    }

    /**
     * @return resource id of the theme whose action bar lies over the content, for the domain
     */
    public static int getOverlayActionBarTheme(String domain) {
        return R.style.KPointOverlayActionBarTheme;
    }

    /**
     * @return true if white text reads better than black on the colour
     */
    public static boolean isColorDark(int color) {
        // Weighted luminance: pure blue gives a darkness of 1 - 0.114 = 0.886, which is dark,
        // while grey 128 gives about 0.498, which is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * @return the text with the first letter of each word in upper case
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        // A null input throws; an empty input returns an empty string.
        for (char c : input.toCharArray()) {
            // Any Unicode space starts a new word. Tabs and newlines do not, as they are not space
            // chars.
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                // Only the first letter of a word changes; the other letters keep their case, so
                // "hELLO world" gives "HELLO World".
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    /**
     * @param serverDate a time as the server sends it, e.g. 2017-03-16T10:40:20+05:30
     * @return the date to show, e.g. Mar 16, 2017; the text as it is if it is no such time
     */
    public static String changeDateFormat(String serverDate) {
        try {
            // A new format is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US makes parsing the same on every device, and XXX reads offsets such as
            // +05:30 or Z.
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
            SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault());
            // The date is shown in the device time zone, so 2017-03-16T02:00:00+05:30 shows as Mar
            // 15 on a device set to UTC.
            return displayFormat.format(serverFormat.parse(serverDate));
        } catch (ParseException e) {
            Log.w(TAG, "changeDateFormat: can not read date " + serverDate);
            return serverDate;
        }
    }

    /**
     * Shares the share url of the kapsule through the apps of the device.
     */
    public static void shareKapsule(Kapsule kapsule, KPointConfig config) {
        // Shares the url with no text.
        shareKapsule(kapsule, kapsule.getShare_url(), null, config, false);
    }

    /**
     * Shares a link to the kapsule through the apps of the device.
     *
     * @param kapsule  kapsule to share
     * @param shareUrl link to share
     * @param text     text to send with the link, or null
     * @param config   kpoint config
     * @param unused   not read; every caller passes false
     */
    public static void shareKapsule(Kapsule kapsule, String shareUrl, String text, KPointConfig config, boolean unused) {
        Context context = config.getApplicationContext();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, kapsule.getDisplayname());
        // With text, the text comes first and the url follows on the next line.
        shareIntent.putExtra(Intent.EXTRA_TEXT, text == null ? shareUrl : text + "\n" + shareUrl);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.kpoint_share_via));
        // NEW_TASK is required because the chooser is started from the application context, not
        // from an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Shows the saved lists of the user, checked where they hold the kapsule. Checking or unchecking a list
     * is passed to the list listener; a new list name adds the kapsule to a new list.
     *
     * @param anchor              view the user tapped
     * @param onUserListSelected  gets the lists the user checks or unchecks
     * @param kapsule             kapsule to add
     * @param config              kpoint config
     * @param userSavedList       saved lists of the user, a json array of names
     * @param kapsuleLists        names of the lists that hold the kapsule
     * @param savedListListener   gets the result of adding the kapsule to a new list
     * @param unused              not read
     */
    public static void addKapsuleToList(View anchor, final IOnUserListSelected onUserListSelected, final Kapsule kapsule,
                                        final KPointConfig config, String userSavedList, List<String> kapsuleLists,
                                        final GetSavedListListener savedListListener, boolean unused) {
        Context context = anchor.getContext();
        final List<String> listNames = new ArrayList<>();
        // If the lists are null or unreadable, the dialog still opens; an error is logged and any
        // names read before it are kept.
        if (userSavedList != null) {
            try {
                JSONArray jsonArray = new JSONArray(userSavedList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    listNames.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "addKapsuleToList: can not read saved lists: " + e.getLocalizedMessage());
            }
        }
        boolean[] checked = new boolean[listNames.size()];
        for (int i = 0; i < listNames.size(); i++) {
            // A list is checked when the kapsule's list names contain its name exactly.
            checked[i] = kapsuleLists != null && kapsuleLists.contains(listNames.get(i));
        }

        final EditText newListText = new EditText(context);
        newListText.setHint(R.string.kpoint_new_list_hint);
        newListText.setSingleLine(true);
        newListText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onUserListSelected.onNewListTextFocusChnage(hasFocus);
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(R.string.kpoint_add_to_list)
                .setMultiChoiceItems(listNames.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each change is reported as soon as it is made; the dialog buttons
                        // neither confirm nor undo it.
                        onUserListSelected.onListSelected(listNames.get(which), isChecked);
                    }
                })
                .setView(newListText)
                .setPositiveButton(R.string.kpoint_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newListName = newListText.getText().toString().trim();
                        // The name is trimmed, so a blank or whitespace-only name closes the
                        // dialog without a request.
                        if (newListName.length() > 0) {
                            kapsuleAddToSavedList(newListName, config, kapsule.getKapsule_id(), savedListListener);
                        }
                    }
                })
                .setNegativeButton(R.string.kpoint_close, null)
                .show();
    }

    /**
     * Adds the kapsule to the saved list of the user of that name; the list is made if it does not exist.
     */
    public static void kapsuleAddToSavedList(String listName, KPointConfig config, String kapsuleId, GetSavedListListener listener) {
        // The request is a POST that carries its params in the url query and sends no body.
        GetMySavedListRequest request = new GetMySavedListRequest(listener, Request.Method.POST, listName);
        Map<String, String> params = new HashMap<>();
        params.put("list_name", listName);
        params.put("content_id", kapsuleId);
        String url = addQueryParamsToUrl(config.getKPointRESTUrlManager().getSavedUserList(), params);
        request.submitRequest(config, url, null, null);
    }

    /**
     * Sends a problem report on the app and device to the server.
     *
     * @param listener   gets the result
     * @param config     kpoint config
     * @param attachLogs true to send the log of the app with the report (reads the log: call off the UI thread)
     */
    public static void sendReport(IKPointSendReportListener listener, KPointConfig config, boolean attachLogs) {
        Map<String, String> params = getReportParams(config,
                config.getApplicationContext().getString(R.string.kpoint_report_message));
        if (attachLogs) {
            // The whole log is read on the calling thread before the request is built.
            params.put("log", readAppLog());
        }
        new SendReportRequest(listener).submitRequest(config, config.getKPointRESTUrlManager().getSendReportURL(), params, null);
    }

    /**
     * Sends the report the user wrote to the server.
     *
     * @param listener gets the result
     * @param config   kpoint config
     * @param report   text of the user
     */
    public static void sendReport(IKPointSendReportListener listener, KPointConfig config, StringBuilder report) {
        Map<String, String> params = getReportParams(config, report.toString());
        new SendReportRequest(listener).submitRequest(config, config.getKPointRESTUrlManager().getSendReportURL(), params, null);
    }

    /**
     * Returns a new mutable map so that sendReport can add the log to it.
     */
    private static Map<String, String> getReportParams(KPointConfig config, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("app_name", getAppName(config));
        params.put("app_version", String.valueOf(getAppVersion(config)));
        params.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }

    /**
     * @return the log of the app (the system shows an app only its own lines), empty if it can not be read
     */
    private static String readAppLog() {
        StringBuilder log = new StringBuilder();
        try {
            // "-d" dumps the current log and exits, so the read loop ends; without it, logcat
            // would keep streaming.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            // The log is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "readAppLog: can not read the log: " + e.getLocalizedMessage());
        }
        return log.toString();
    }

    /**
     * Hides the soft keyboard of the activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers whichever field of the window has the focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Tells the user that the kapsule (a YouTube or Vimeo video, or one with widgets) can not be played in the app.
     */
    public static void showYouTubeKapsuleError(Activity activity, Kapsule kapsule) {
        new AlertDialog.Builder(activity)
                .setTitle(kapsule.getDisplayname())
                .setMessage(R.string.kpoint_kapsule_not_supported_in_app)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * @param requestCode request code of the permission request of the app
     * @return what the permission lets the app do, to complete "The app requires permission to ..."
     */
    public static String getPermissionName(int requestCode) {
        // These codes must match the ones the app passes when it asks for permissions; an unknown
        // code gives an empty text.
        switch (requestCode) {
            case 1:
                return "access your storage.";
            case 2:
                return "use the camera.";
            case 3:
                return "record audio.";
            default:
                return "";
        }
    }

    /**
     * Asks the system to free unused memory.
     */
    public static void callGarbageCollector() {
        // This is only a hint, and the runtime may ignore it.
        System.gc();
    }
}
