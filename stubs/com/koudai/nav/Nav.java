package com.koudai.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's URL navigator (its library can't be had here). A URL such as
 * wdc://wdcampus/home/about?x=1 or https://... becomes an ACTION_VIEW intent with that data URI,
 * limited to this app's package, and is resolved through the activities' intent filters in the
 * manifest (scheme, host and path); the activity found is set as the intent's component. Before
 * starting, each added Preprocessor sees the intent and may change it or stop the navigation
 * (returning false). Started for a result when asked and the context is an Activity; the default
 * transition is applied after each start.
 */
public class Nav {
    private static final String TAG = "Nav";

    public interface Preprocessor {
        /** @return false to stop this navigation */
        boolean process(Intent intent);
    }

    private static final List<Preprocessor> preprocessors = new CopyOnWriteArrayList<>();
    private static int enterAnim, exitAnim;

    private final Context context;
    private int flags;
    private Bundle extras;
    private int requestCode = -1;
    private String query;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public static void setDefaultTransition(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    public static void addPreprocessor(Preprocessor preprocessor) {
        preprocessors.add(preprocessor);
    }

    public Nav withFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public Nav withExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public Nav forResult(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Adds an encoded query string ("a=1&b=2") to the URL's own query. */
    public Nav appendQuery(String query) {
        this.query = query;
        return this;
    }

    /** The activity intent the URL resolves to in this app, or null; no preprocessor runs. */
    public Intent resolveIntent(String url) {
        return resolve(build(url));
    }

    /** The intent toUri would start: after the preprocessors, resolved; null if one stops it or none resolves. */
    public Intent intentForUri(String url) {
        Intent intent = build(url);
        for (Preprocessor p : preprocessors) {
            if (intent == null || !p.process(intent)) {
                return null;
            }
        }
        return resolve(intent);
    }

    /** Opens the URL's activity; true when one was started. */
    public boolean toUri(String url) {
        Intent intent = intentForUri(url);
        if (intent == null) {
            Log.w(TAG, "no activity for " + url);
            return false;
        }
        try {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot open " + url, e);
            return false;
        }
        if (context instanceof Activity && (enterAnim != 0 || exitAnim != 0)) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
        return true;
    }

    private Intent build(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(query) && uri.isHierarchical()) {
            String q = uri.getEncodedQuery();
            uri = uri.buildUpon().encodedQuery(TextUtils.isEmpty(q) ? query : q + "&" + query).build();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private Intent resolve(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found == null || found.isEmpty()) {
            return null;
        }
        ResolveInfo best = found.get(0);
        return intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
    }
}
