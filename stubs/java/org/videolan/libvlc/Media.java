// Stand-in for LibVLC 2.x's Media (the served 3.x has another API and its native player can't load): keeps the path it is given.
package org.videolan.libvlc;

public class Media {
    private final LibVLC mLibVLC;
    private final String mPath;

    public Media(LibVLC libVLC, String path) {
        mLibVLC = libVLC;
        mPath = path;
    }

    /** Drops the caller's reference; a player it was handed to keeps it. */
    public void release() {
    }
}
