// Stand-in for PictureSelector's PictureMimeType (the served versions need AndroidX and lack glideOverride): the media kind to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
