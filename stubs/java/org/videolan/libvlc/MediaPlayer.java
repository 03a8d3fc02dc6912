// Stand-in for LibVLC 2.x's MediaPlayer (the served 3.x has another API and its native player can't load): decodes nothing, keeps playing/time/length/state and reports each change to its listener.
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int TimeChanged = 0x10b;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    // Player states as getPlayerState returns them (libvlc_state_t)
    private static final int STATE_NOTHING_SPECIAL = 0, STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_STOPPED = 5;

    private final LibVLC mLibVLC;
    private final VLCVout mVLCVout = new VLCVout();
    private Media mMedia;
    private EventListener mEventListener;
    private int mState = STATE_NOTHING_SPECIAL;
    private long mTime;
    private long mLength;
    private boolean mReleased;

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setMedia(Media media) {
        mMedia = media;
        mTime = 0;
        mState = STATE_NOTHING_SPECIAL;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVLCVout;
    }

    public void play() {
        if (mMedia == null || mReleased) {
            return;
        }
        // State and the Playing event change at once, and mTime never advances afterwards; in
        // LibVLC the native player sends TimeChanged events as playback moves on.
        mState = STATE_PLAYING;
        sendEvent(Event.Playing);
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mState = STATE_PAUSED;
            sendEvent(Event.Paused);
        }
    }

    public void stop() {
        if (mMedia == null || mReleased) {
            return;
        }
        mState = STATE_STOPPED;
        mTime = 0;
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isSeekable() {
        return mMedia != null;
    }

    public int getPlayerState() {
        return mState;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time < 0 ? 0 : time;
        sendEvent(Event.TimeChanged);
    }

    /** Length in ms; 0 while unknown, as nothing is decoded here. */
    public long getLength() {
        return mLength;
    }

    public void release() {
        mReleased = true;
        mEventListener = null;
        mMedia = null;
    }

    private void sendEvent(int type) {
        if (mEventListener != null) {
            mEventListener.onEvent(new Event(type));
        }
    }

    private static class VLCVout implements IVLCVout {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private boolean mAttached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            if (mVideoView == null || mAttached) {
                return;
            }
            mAttached = true;
            // Surfaces count as created as soon as attachViews runs, and no callback ever gets
            // onNewLayout, since nothing is decoded; in LibVLC, the native video output reports
            // the layout once it knows the frame size.
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void detachViews() {
            if (!mAttached) {
                return;
            }
            mAttached = false;
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }
    }
}
