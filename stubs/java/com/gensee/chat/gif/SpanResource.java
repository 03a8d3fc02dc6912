// Stand-in for the Gensee live SDK's SpanResource (not served): the SDK's emoji images are not shipped, so the map is empty and text stays text.
package com.gensee.chat.gif;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class SpanResource {
    public static Map<String, Integer> getBrowMap(Context context) {
        return Collections.emptyMap();
    }

    public static CharSequence convetToSpan(String text, Context context) {
        return text;
    }
}
