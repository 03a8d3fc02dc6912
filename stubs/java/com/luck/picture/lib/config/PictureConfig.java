// Stand-in for PictureSelector's PictureConfig (the served versions need AndroidX and lack glideOverride): the constants the callers use.
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 188;
    /** Key of the image path, both in the picker's starting Intent and in its result. */
    public static final String EXTRA_MEDIA_PATH = "media_path";
}
