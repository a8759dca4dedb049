/*
 * Collects query parameter names by splitting the Uri's raw query itself and decoding each name
 * with UTF-8.
 */
package com.tencent.zebra.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UriUtils {

    private UriUtils() {
    }

    /** The decoded names of the uri's query parameters, in order, each once. */
    public static Set<String> getQueryParameterNames(Uri uri) throws UnsupportedEncodingException {
        // LinkedHashSet keeps first-seen order and drops repeats: "b=1&a=2&b=3" gives [b, a]; no
        // query gives an empty set.
        Set<String> names = new LinkedHashSet<String>();
        String query = uri.getEncodedQuery();
        if (query == null) {
            return names;
        }
        // Empty pieces from "a&&b" or a trailing & are skipped; a piece without = counts as a name
        // with no value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            names.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"));
        }
        return names;
    }
}
