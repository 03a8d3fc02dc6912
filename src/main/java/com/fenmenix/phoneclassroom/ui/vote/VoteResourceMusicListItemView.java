/*
 * Plays one audio resource inline in a vote list and carries a vote button. loadResource stores
 * the resource and shows its description and size. The play button toggles between play and stop.
 * To play, the item uses a cached local file, or downloads the file first and receives progress as
 * handler messages that update the title and the seek bar before playback starts. Every instance
 * shares one static MusicPlayer, so playing or stopping here acts on the same player that other
 * items use. The entry button works as the vote button: it stops playback and then forwards the
 * click to the host while voting is allowed.
 */
package com.fenmenix.phoneclassroom.ui.vote;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Recycle;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.FileManager.ResourceFileDownloadListener;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.DownloadHelper;
import com.fenmenix.phoneclassroom.common.player.MusicPlayer;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;

import java.io.File;

/**
 * 功能:播放资源的Item
 */
public class VoteResourceMusicListItemView extends LinearLayout implements IVoteResourceListItem {

    private ImageButton btn_play;
    private Button btn_entry;
    private TextView musictitle, newstitle;
    private SeekBar musicseekbar;
    private TextView lbl_size;
    /**
     * Set by loadResource; play, the handler messages and getResourceId all read it, so
     * loadResource must run first.
     */
    private Resource resource;
    /**
     * True from the moment play is pressed, including during a download, until closeMusic clears
     * it.
     */
    private boolean playing = false;
    /**
     * Kept so that recycle and closeAndRecycle can stop a download that has not finished.
     */
    private DownloadHelper.HttpDownloader musicDownloader;
    /**
     * Put back as the title once a download finishes, replacing the progress text.
     */
    private String newsDescription;
    private boolean allowVote = true;
    private boolean isvote = false;

    /**
     * Receives the download listener's messages. It is created with the no-argument Handler, so it
     * is bound to the Looper of the thread that built the view.
     */
    private Handler musicDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ResourceFileDownloadListener.Handler_Action_DownloadStart:
                    musictitle.setText(String.format("%s(加载数据...)", resource.getName()));
                    // The arg1 value of the start message becomes the seek bar maximum.
                    musicseekbar.setMax(msg.arg1);
                    break;
                case ResourceFileDownloadListener.Handler_Action_UpdateProgress:
                    musicseekbar.setSecondaryProgress(msg.arg1);
                    // The %% emits a literal percent sign, so an arg1 of 40 ends the title with
                    // "...40%)".
                    musictitle.setText(String.format("%s(加载数据...%s%%)", resource.getName(), msg.arg1));
                    break;
                case ResourceFileDownloadListener.Handler_Action_DownloadFinish:
                    musictitle.setText(newsDescription);
                    musicseekbar.setSecondaryProgress(msg.arg1);
                    try {
                        // obj carries the downloaded File. Any exception from the cast or from
                        // starting playback is printed and swallowed.
                        File file = (File) msg.obj;
                        startMusic(file);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case ResourceFileDownloadListener.Handler_Action_DownloadError:
                    // On a download error the item returns to idle, so play can be pressed again.
                    musictitle.setText(String.format("%s(加载失败!)", resource.getName()));
                    btn_play.setImageResource(R.drawable.musicplayer_ico);
                    closeMusic();
                    btn_play.setEnabled(true);
                    break;
            }
        }
    };
    /**
     * Static, so a single player is shared by every instance of this class.
     */
    private static MusicPlayer musicPlayer;

    /**
     * Creates the shared player on first use and returns that same player afterwards.
     */
    public MusicPlayer getMusicPlayer() {
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer();
        }
        return musicPlayer;
    }

    public VoteResourceMusicListItemView(Activity context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_musicplayer_votetype, this);

        findView();
    }

    public VoteResourceMusicListItemView(Activity context) {
        this(context, null);
    }

    private void findView() {
        musictitle = (TextView) findViewById(R.id.lbl_musictitle);
        lbl_size = (TextView) findViewById(R.id.lbl_size);
        musicseekbar = (SeekBar) findViewById(R.id.sbr_musicseekbar);
        btn_play = (ImageButton) findViewById(R.id.musicplayview_btn_play);
        btn_entry = (Button) findViewById(R.id.musicplayview_btn_entry);
        // Stays hidden until setEntryButtonClickListener attaches a handler.
        btn_entry.setVisibility(View.GONE);

        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Seeking stays off until playback starts; startMusic enables it and closeMusic disables
        // it.
        musicseekbar.setEnabled(false);
        musicseekbar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Playback is stopped before the host sees the click, and the host's handler receives this
     * item view rather than the button. If event is null, the button is shown but a click only
     * stops playback.
     */
    public void setEntryButtonClickListener(final OnClickListener event) {
        btn_entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowVote) {
                    stop();
                    if (event != null) {
                        event.onClick(VoteResourceMusicListItemView.this);
                    }
                }
            }
        });

        btn_entry.setVisibility(VISIBLE);
    }


    /**
     * Returns this so calls can be chained. With a null res only the button colour changes. With a
     * null netres the title and newsDescription keep their previous values.
     */
    public VoteResourceMusicListItemView loadResource(NewsResource netres, Resource res) {
        resource = res;

        if (resource != null) {
            if (newstitle != null) {
                newstitle.setVisibility(View.GONE);
            }
            if (netres != null) {
                setDescript(netres.getDescription());
                newsDescription = netres.getDescription();
            }
            lbl_size.setText(String.format("%.2f M", res.getResourceSizeMB()));
        }

        if (isvote) {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
        } else {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
        }
        return this;
    }

    /**
     * Blank or whitespace-only text is ignored, so the previous title stays.
     */
    public void setDescript(String description) {
        if (description != null && description.trim().length() > 0) {
            musictitle.setText(description);
        }
    }

    private void toggle() {
        if (playing) {
            stop();
        } else {
            play();
        }
    }

    public void play() {
        if (resource != null) {
            // The button is disabled while loading so that repeated taps cannot start a second
            // download; startMusic or the error path enables it again.
            btn_play.setEnabled(false);
            btn_play.setImageResource(R.drawable.musicplayer_ico_playing);
            playing = true;

            // An id of zero or below is treated as missing data, and the item goes straight back
            // to idle.
            if (resource.getId() > 0) {
                FileManager fileManager = FileManager.getFileManager();
                try {
                    // Gives the local cache path for this id. If no file is there, it is
                    // downloaded to that path, and the finish message then starts playback.
                    File reFile = fileManager.getFileResource(resource.getId());

                    if (!reFile.exists()) {
                        if (resource != null) {
                            String dataurl = resource.getUrl();
                            musicDownloader = DownloadHelper.getHelper().download(dataurl,
                                    fileManager.newFileDownloadListener(reFile, musicDownloadHandler, resource.getId()));
                        }
                    } else {
                        startMusic(reFile);
                    }
                } catch (NotFoundSDCardException e) {
                    // Without external storage the item shows a message and returns to idle.
                    e.printStackTrace();
                    musictitle.setText(R.string.NotFoundExternalStorageState);
                    closeMusic();
                }
            } else {
                musictitle.setText(String.format("%s(找不到数据!)", resource.getName()));
                closeMusic();
            }
        }
    }

    /**
     * Hands the file and the seek bar to the shared player. The player's onClose callback returns
     * this item to idle, and a load failure does the same after showing an error title.
     */
    private void startMusic(File file) {
        btn_play.setEnabled(true);
        musicseekbar.setEnabled(true);
        MusicPlayer musicPlayer = getMusicPlayer();
        try {
            musicPlayer.playMusic(file, musicseekbar, new MusicPlayer.IMusicPlayerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onClose(boolean playing) {
                    closeMusic();
                }
            });
        } catch (MusicPlayer.MusicPlayerException e) {
            e.printStackTrace();
            musictitle.setText(String.format("%s(无法加载声音文件!)", resource.getName()));
            closeMusic();
        }
    }

    /**
     * Resets only this item's widgets and the playing flag; it does not stop the player itself.
     */
    private void closeMusic() {
        playing = false;
        btn_play.setImageResource(R.drawable.musicplayer_ico);
        btn_play.setEnabled(true);
        musicseekbar.setProgress(0);
        musicseekbar.setEnabled(false);

    }

    /**
     * Acts on the shared player and leaves playing unchanged here.
     */
    private void stop() {
        getMusicPlayer().stopAndCallback();
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the finger is released, using the bar's final position.
            getMusicPlayer().seekTo(musicseekbar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Stops any pending download and, if this item is playing, the shared player, ignoring
     * exceptions from stopping. Unlike recycle, it leaves the button listeners attached.
     */
    public void closeAndRecycle() {
        if (musicDownloader != null) {
            musicDownloader.stopDownload();
        }
        try {
            if (playing) {
                getMusicPlayer().stopAndCallback();
            }
        } catch (Exception exx) {
        }

    }

    @Override
    public void voteClick() {
        if (isvote) {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
            btn_entry.setText(R.string.vote_content_btn_vote);
            isvote = false;
        } else {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
            btn_entry.setText(R.string.vote_content_btn_voted);
            isvote = true;
        }
    }

    @Override
    public long getResourceId() {
        return resource.getId();
    }

    @Override
    public void recycle() {
        try {
            if (musicDownloader != null) {
                musicDownloader.stopDownload();
            }
            try {
                if (playing) {
                    getMusicPlayer().stopAndCallback();
                }
            } catch (Exception exx) {
            }
            btn_play.setOnClickListener(null);
            btn_entry.setOnClickListener(null);
            Recycle.getRecycle().imageRecycle(btn_play);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void enable() {
        if (isvote) {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
        } else {
            btn_entry.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
        }
        allowVote = true;
    }

    @Override
    public void disable() {
        btn_entry.setBackgroundColor(getResources().getColor(R.color.gray_font));
        allowVote = false;
    }

    @Override
    public boolean isSelected() {
        return isvote;
    }
}
