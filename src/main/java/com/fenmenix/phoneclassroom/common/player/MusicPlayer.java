/*
 * Plays one audio file at a time through a single MediaPlayer and, when a SeekBar is given, keeps
 * that bar in step with playback. playMusic stops any current track, which notifies the old
 * listener, then resets the player, prepares and starts the new file, sizes the bar to the track
 * length and starts a thread that posts a message every second. The Handler turns each message
 * into a setProgress call on the thread that built this player. The listener's onClose gets true
 * when a track ends by itself and false when playback is cut short.
 */
package com.fenmenix.phoneclassroom.common.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.io.File;

public class MusicPlayer
{
	/**
	 * Polling thread that feeds the seek bar; stop() ends it and nulls the field, so at most one
	 * thread runs after a playMusic call.
	 */
	private DelayThread delaythread = null;
	/**
	 * Runs on the looper of the thread that constructed this player, copying the playback position
	 * in milliseconds into the bar on each empty message.
	 */
	private Handler mediaPlayerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(currentMusicSeekbar!=null)
				currentMusicSeekbar.setProgress(mediaPlayer.getCurrentPosition());
		}
	};

	private MediaPlayer mediaPlayer;
	private SeekBar currentMusicSeekbar;
	private IMusicPlayerListener musicPlayerListener;
	public interface IMusicPlayerListener
	{
		void onStart();
		void onClose(boolean isSeekto);
	}

	public MusicPlayer()
	{
		mediaPlayer = new MediaPlayer();
	}

	public void playMusic(File file, SeekBar seekbar, IMusicPlayerListener listener) throws MusicPlayerException
	{
		// Runs before the listener is replaced further down, so the previous caller still receives
		// onClose(false).
		stopAndCallback();
		try
		{
			// reset returns the player to the idle state that setDataSource needs; if reset
			// throws, a new MediaPlayer takes its place.
			mediaPlayer.reset();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mediaPlayer = new MediaPlayer();
		}
		currentMusicSeekbar = seekbar;
		musicPlayerListener = listener;
		try
		{
			mediaPlayer.setDataSource(file.getAbsolutePath());
			if(musicPlayerListener !=null || currentMusicSeekbar !=null)
			{
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// Natural end of the track: the polling thread is stopped, then
						// onClose(true) is sent.
						stop();
						callback(true);
					}
				});
			}
		}
		catch (Exception ex)
		{
			throw new MusicPlayerException(ex);
		}

		try
		{
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch ( Exception ex)
		{
			throw new MusicPlayerException(ex);
		}

		try
		{
			if(currentMusicSeekbar!=null)
			{
				// Both limits use the duration in milliseconds, the same unit as
				// getCurrentPosition, so a 180000 ms track gives a bar running from 0 to 180000.
				currentMusicSeekbar.setMax(mediaPlayer.getDuration());
				currentMusicSeekbar.setSecondaryProgress(mediaPlayer.getDuration());
				delaythread = new DelayThread(1000);
				delaythread.start();
			}
		}catch (Exception ex)
		{
			// A failure here stops playback before it is reported.
			stop();
			throw new MusicPlayerException(ex);
		}
	}

	public void stopAndCallback()
	{
		// Read before stop(), which would make it false; onClose(false) fires only if something
		// was actually playing.
		boolean isPlaying = mediaPlayer.isPlaying();
		stop();
		if(isPlaying)
			callback(false);
	}

	public void stop()
	{
		if(mediaPlayer!=null && mediaPlayer.isPlaying())
		{
			try
			{
				mediaPlayer.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(delaythread !=null)
		{
			delaythread.stopRun();
			delaythread = null;
		}
	}

	private void callback(boolean isSeekTo)
	{
		if(musicPlayerListener !=null)
			musicPlayerListener.onClose(isSeekTo);
	}

	/**
	 * Has no effect unless the player is currently playing; errors are printed, not thrown.
	 */
	public void seekTo(int msec)
	{
		if(mediaPlayer!=null && mediaPlayer.isPlaying())
		{
			try
			{
				mediaPlayer.seekTo(msec);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class DelayThread extends Thread
	{
		private int milliseconds;
		/**
		 * volatile so the loop sees the write from stopRun on another thread; the loop ends after
		 * its current sleep, up to one interval later.
		 */
		private volatile boolean isRun = true;

		public DelayThread(int milliseconds)
		{
			this.milliseconds = milliseconds;
		}

		public void run()
		{
			while(isRun)
			{
				// The first update is sent at once, before the first sleep; an interrupt is
				// printed and the loop keeps going while isRun holds.
				mediaPlayerHandler.sendEmptyMessage(0);
				try
				{
					Thread.sleep(milliseconds);
				}
				catch(InterruptedException interruptedexception)
				{
					interruptedexception.printStackTrace();
				}
			}
		}

		public void stopRun()
		{
			isRun = false;
		}
	}

	/**
	 * Non-static inner class, so creating it needs an enclosing MusicPlayer; playMusic wraps each
	 * of its failures with the Exception constructor.
	 */
	public class MusicPlayerException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public MusicPlayerException()
		{
			super();
		}

		public MusicPlayerException(Exception ex)
		{
			super(ex);
		}

		public MusicPlayerException(String str)
		{
			super(str);
		}

		public MusicPlayerException(String str, Exception ex)
		{
			super(str, ex);
		}
	}
}
