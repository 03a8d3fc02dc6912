// Stand-in for the Gensee live SDK's SelectAvatarInterface (not served).
package com.gensee.adapter;

import android.graphics.drawable.Drawable;

public interface SelectAvatarInterface {
    void selectAvatar(String name, Drawable drawable);

    void selectStatus(boolean status);
}
