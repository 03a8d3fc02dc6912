/*
 * Audio player row that plays one Resource, first downloading its file when it is not stored
 * locally. play marks the view as playing and asks FileManager for the file. It either starts the
 * file at once or starts a download whose progress and result arrive as messages in
 * musicDownloadHandler. That handler calls startMusic on completion only if playing is still true.
 * startMusic hands the file and seek bar to a MusicPlayer whose close callback resets the controls
 * through closeMusic. The MusicPlayer sits in a static field, so every instance shares one player
 * and stop on any view stops it.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.FileManager.ResourceFileDownloadListener;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.DownloadHelper;
import com.fenmenix.phoneclassroom.common.player.MusicPlayer;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.io.File;

/**
 * @ClassName: MusicPlayerView
 * @Description:音频播放控件
 */
public class MusicPlayerView extends LinearLayout {

    private TextView musictitle;
    private TextView newstitle;
    private ImageButton btn_play;
    private ImageButton btn_entry;
    private SeekBar musicseekbar;
    private Resource resource;
    /**
     * Set in play before the file is ready. The download handler checks it, so playback starts
     * only while it is still true.
     */
    private boolean playing = false;
    private static MusicPlayer musicPlayer;
    /**
     * Holds the most recent download so that stop and closeAndRecycle can cancel it.
     */
    private DownloadHelper.HttpDownloader musicDownloader;
    private DALNews dalNews;
    private ImageView img_newpaopao;
    private TextView txt_descript;

    public MusicPlayerView(Activity context) {
        this(context, null);
    }

    public MusicPlayerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_musicplayer, this);
        dalNews = DALNews.getDefaultOrEmpty();
        findView();
    }

    public MusicPlayer getMusicPlayer() {
        if (musicPlayer == null)
            musicPlayer = new MusicPlayer();
        return musicPlayer;
    }

    private void findView() {
        img_newpaopao = (ImageView) findViewById(R.id.img_newpaopao);
        newstitle = (TextView) findViewById(R.id.lbl_newstitle);
        musictitle = (TextView) findViewById(R.id.lbl_musictitle);
        musicseekbar = (SeekBar) findViewById(R.id.sbr_musicseekbar);
        btn_play = (ImageButton) findViewById(R.id.musicplayview_btn_play);
        btn_entry = (ImageButton) findViewById(R.id.musicplayview_btn_entry);
        // The entry button and the description stay hidden until setEntryButtonClickListener or a
        // non-blank description shows them.
        btn_entry.setVisibility(View.GONE);
        txt_descript = (TextView)findViewById(R.id.txt_descript);
        txt_descript.setVisibility(View.GONE);
        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // The seek bar stays disabled until a file is actually playing. startMusic enables it and
        // closeMusic disables it again.
        musicseekbar.setEnabled(false);
        musicseekbar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Wraps the caller's listener so that playback stops before it runs. The caller's listener
     * gets this player view, not the button, as its argument.
     */
    public void setEntryButtonClickListener(final OnClickListener event) {
        OnClickListener clickevent = new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                if (event != null)
                    event.onClick(MusicPlayerView.this);
            }
        };
        btn_entry.setOnClickListener(clickevent);
        btn_entry.setVisibility(View.VISIBLE);
    }

    public MusicPlayerView loadResource(Resource resource) {
        return loadResource(resource,null);
    }

    /**
     * A null resource is still stored, which makes play do nothing, and it leaves the titles
     * untouched.
     */
    public MusicPlayerView loadResource(Resource resource, News news) {
        this.resource = resource;
        if (this.resource != null) {
            newstitle.setVisibility(View.GONE);
            musictitle.setText(this.resource.getName());
            if (news != null) {
                // The description is looked up locally by news id and resource id. When no row is
                // found, the current description text and visibility stay.
                NewsResource newsResource = dalNews.getNewsResource(news.getId(),resource.getId());
                if ( newsResource !=null ) {
                    setDescript(newsResource.getDescription());
                }
            }
        }
        return this;
    }

    /**
     * The unread marker is shown when the archive says the news is not read. Without an archive
     * the marker keeps its current visibility.
     */
    public MusicPlayerView loadResourceForList(Resource resource, UserNewsArchives userNewsArchives) {
        this.resource = resource;
        if (this.resource != null) {
            newstitle.setVisibility(View.GONE);
            musictitle.setText(this.resource.getName());
            if (userNewsArchives != null) {
                if (userNewsArchives.isReaded()) {
                    img_newpaopao.setVisibility(View.GONE);
                } else {
                    img_newpaopao.setVisibility(View.VISIBLE);
                }
            }
        }
        return this;
    }

    /**
     * Null or blank text is ignored rather than hiding the description. For example, "  " leaves
     * the previous text visible.
     */
    public void setDescript(String descript) {
        if (descript != null && descript.trim().length()> 0) {
            if (txt_descript.getVisibility() != View.VISIBLE) {
                txt_descript.setVisibility(View.VISIBLE);
            }
            txt_descript.setText(descript);
        }
    }

    /**
     * Shows the news title above the player.
     *
     * @param title the news title
     */
    public void setTopTitle(String title) {
        newstitle.setVisibility(View.VISIBLE);
        newstitle.setText(title);
        // The play button then fills the row's height next to the title.
        btn_play.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isPlaying() {
        return playing;
    }

    private void toggle() {
        if (isPlaying()) {
            stop();
        } else {
            play();
        }
    }

    public void play() {
        if (resource != null) {
            // The button stays disabled until the file starts playing or loading fails, which
            // blocks a second tap during a download.
            btn_play.setEnabled(false);
            btn_play.setImageResource(R.drawable.musicplayer_ico_playing);
            playing = true;
            // Only a positive id is looked up. Otherwise the name gets a not-found note and the
            // controls reset.
            if (resource.getId() > 0) {
                FileManager fileManager = FileManager.getFileManager();
                try {
                    File file = fileManager.getFileResource(resource.getId());
                    // A missing file is downloaded from the resource URL. The download listener
                    // posts to musicDownloadHandler and carries the target file.
                    if (!file.exists()) {
                        if (resource != null) {
                            String url = resource.getUrl();
                            musicDownloader = DownloadHelper.getHelper().download(url,
                                    fileManager.newFileDownloadListener(file, musicDownloadHandler, resource.getId()));
                        }
                    } else {
                        startMusic(file);
                    }
                } catch (NotFoundSDCardException e) {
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

    private void startMusic(File file) {
        // Re-enables the button so the next tap can stop playback, and allows seeking.
        btn_play.setEnabled(true);
        musicseekbar.setEnabled(true);
        MusicPlayer musicPlayer = getMusicPlayer();
        try {
            musicPlayer.playMusic(file, musicseekbar, new MusicPlayer.IMusicPlayerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onClose(boolean normal) {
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
     * Resets to idle: playing false, idle icon, button enabled, seek bar at 0 and disabled. It
     * does not stop the player itself.
     */
    private void closeMusic() {
        playing = false;
        btn_play.setImageResource(R.drawable.musicplayer_ico);
        btn_play.setEnabled(true);
        musicseekbar.setProgress(0);
        musicseekbar.setEnabled(false);
    }

    /**
     * Cancels a pending download and resets the controls. The shared player is then stopped in
     * every case, even if another view started it.
     */
    public void stop() {
        if (musicDownloader != null) {
            musicDownloader.stopDownload();
            musicDownloader = null;
            closeMusic();
        }
        MusicPlayer musicPlayer = getMusicPlayer();
        musicPlayer.stopAndCallback();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread whose Looper
     * created this view. There it can update the views.
     */
    private Handler musicDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ResourceFileDownloadListener.Handler_Action_DownloadStart: // 初始化总大小
                    musictitle.setText(String.format("%s(加载数据...)", resource.getName()));
                    // In the start message, arg1 is the total size and becomes the seek bar
                    // maximum.
                    musicseekbar.setMax(msg.arg1);
                    break;
                case ResourceFileDownloadListener.Handler_Action_UpdateProgress: // 下载到 大小
                    // In progress messages, arg1 fills both the secondary progress and the percent
                    // in the title. For example, 37 shows the name with the loading note and 37%.
                    musicseekbar.setSecondaryProgress(msg.arg1);
                    musictitle.setText(String.format("%s(加载数据...%s%%)", resource.getName(), msg.arg1));
                    break;
                case ResourceFileDownloadListener.Handler_Action_DownloadFinish: // 下载完成
                    musictitle.setText(resource.getName());
                    musicseekbar.setSecondaryProgress(msg.arg1);
                    // If stop ran during the download, playing is false and the finished file is
                    // not played.
                    if (!playing)
                        break;
                    File file = (File) msg.obj;
                    try {
                        startMusic(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ResourceFileDownloadListener.Handler_Action_DownloadError: // 下载出错
                    musictitle.setText(String.format("%s(加载失败!)", resource.getName()));
                    btn_play.setImageResource(R.drawable.musicplayer_ico); // 换上未播放的背景
                    closeMusic();
                    btn_play.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Cancels any download and, if playing, stops the shared player, ignoring exceptions from
     * stopping. The controls are not reset here.
     */
    public void closeAndRecycle() {
        if (musicDownloader != null)
            musicDownloader.stopDownload();
        try {
            if (playing) {
                getMusicPlayer().stopAndCallback();
            }
        } catch (Exception e) {
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            getMusicPlayer().seekTo(musicseekbar.getProgress());
        }
    };
}
