package com.squareup.picasso.extension.mango;

import android.net.Uri;

public class EMUriFactory {

    /**
     * Fragment prefix that carries the timeout, e.g. "em_timeout60000".
     */
    private static final String MAGIC_TAG = "em_timeout";

    /**
     * u make a expirable uri which can define the expire time. The cache will be out-of-date if only the time expired.
     * @param timeout timeout in milliseconds
     */
    public static Uri makeExpirableUri(String url, long timeout) {
        // Replaces any existing fragment with em_timeout followed by the timeout in ms, e.g. 60000
        // gives "#em_timeout60000".
        Uri u = Uri.parse(url);
        Uri.Builder builder = u.buildUpon();
        builder = u.buildUpon();
        builder.fragment(MAGIC_TAG + timeout);
        return builder.build();
    }

    public static String makeExpirableUrl(String url, long timeout){
        return makeExpirableUri(url, timeout).toString();
    }

    public static long getExpirableUriTimeout(Uri uri){
        if(uri == null){
            // A null URI gives 0, which put() treats as not cacheable.
            return 0;
        }
        String fragment = uri.getFragment();
        // Default of 30 days = 2,592,000,000 ms when the fragment is absent or does not match.
        long defaultTimeout = 1000L * 60 * 60 * 24 * 30;
        // Digits only, so "em_timeout-1" falls back to the default; a digit run beyond the long
        // range throws NumberFormatException.
        if(fragment != null && fragment.matches(MAGIC_TAG + "\\d+")){
            return Long.parseLong(fragment.replace(MAGIC_TAG, ""));
        }
        return defaultTimeout;

    }

    public static Uri getUriWithoutTimeout(Uri uri){
        if(uri == null){
            return null;
        }

        // Drops the fragment but keeps the scheme and the scheme-specific part, query included.
        return uri.buildUpon().fragment(null).build();
    }

}
