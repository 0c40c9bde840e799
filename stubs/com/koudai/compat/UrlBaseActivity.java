package com.koudai.compat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the maker's URL-routed base activity (its library can't be had here). An
 * AppCompatActivity whose urlParams hold the query parameters of the URL it was opened with (by
 * default the intent's data URI, as routed by Nav), values as written in the URL (still encoded).
 * They are read again when a new intent arrives.
 */
public class UrlBaseActivity extends AppCompatActivity {

    protected ArrayMap<String, String> urlParams = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readUrlParams(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        readUrlParams(intent);
        super.onNewIntent(intent);
    }

    protected String getUrlFromIntent(Intent intent) {
        return intent == null ? null : intent.getDataString();
    }

    private void readUrlParams(Intent intent) {
        urlParams.clear();
        String url = getUrlFromIntent(intent);
        String query = url == null ? null : Uri.parse(url).getEncodedQuery();
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.length() > 0) {
                urlParams.put(key, eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }
}
