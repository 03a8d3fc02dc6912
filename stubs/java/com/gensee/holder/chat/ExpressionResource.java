// Stand-in for the Gensee live SDK's ExpressionResource (not served): the SDK's own emoji set is not shipped, so there is nothing to load.
package com.gensee.holder.chat;

import android.content.Context;

public class ExpressionResource {
    public static void initExpressionResource(Context context) {
    }
}
