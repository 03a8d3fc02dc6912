// Stand-in for LibVLC 2.x's LibVLC (the served 3.x has another API and its native player can't load): holds no native instance.
package org.videolan.libvlc;

public class LibVLC {

    public LibVLC() {
    }

    public void release() {
    }
}
