package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain stand-in for the JPush SDK, which is not served. There is no push server here, so
 * nothing is registered or received: the alias, tags and push hours are kept on this device for
 * this process, and each request is answered with 0 (set) on the main thread.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";
    /** Longest tag, in UTF-8 bytes. */
    private static final int MAX_TAG_BYTES = 40;

    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<String>();
    private static int pushStartHour = 0;
    private static int pushEndHour = 23;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        log("init");
    }

    /** No push permission is needed without a push service. */
    public static void requestPermission(Context context) {
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    /**
     * Keeps the tags that are non-empty, at most 40 UTF-8 bytes long and made of letters, digits
     * and _ @ ! # $ & * + = . | only.
     */
    public static Set<String> filterValidTags(Set<String> tagSet) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tagSet == null) {
            return valid;
        }
        for (String tag : tagSet) {
            if (isValidTag(tag)) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
            TagAliasCallback callback) {
        alias = newAlias;
        tags = filterValidTags(newTags);
        answer(callback, alias, tags);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback, alias, null);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = filterValidTags(newTags);
        answer(callback, null, tags);
    }

    /**
     * @param weekDays days of the week on which pushes may arrive; null means every day
     */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour,
            int endHour) {
        pushStartHour = startHour;
        pushEndHour = endHour;
        log("push time " + weekDays + " " + pushStartHour + "-" + pushEndHour);
    }

    private static boolean isValidTag(String tag) {
        if (tag == null || tag.length() == 0
                || tag.getBytes(StandardCharsets.UTF_8).length > MAX_TAG_BYTES) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (!Character.isLetterOrDigit(c) && "_@!#$&*+=.|".indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    private static void answer(final TagAliasCallback callback, final String answerAlias,
            final Set<String> answerTags) {
        log("alias=" + alias + " tags=" + tags + " (initialized " + initialized + ")");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, answerAlias, answerTags);
            }
        });
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
