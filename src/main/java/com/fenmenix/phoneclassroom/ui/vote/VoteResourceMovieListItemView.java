/*
 * Shows one video resource in a vote list: a preview image, its size, a description, a play button
 * and a vote button. showResource takes two resources: the first supplies the id and size, and the
 * second is used only for the preview picture. It also wires the host's play and vote handlers.
 * Vote clicks pass through only while allowVote is set. voteClick, enable and disable keep the
 * button's colour and text in step with the local vote flag, and recycle detaches the handlers and
 * frees both image views.
 */
package com.fenmenix.phoneclassroom.ui.vote;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.contentdetails.VoteNewsContentDetailsActivity;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.common.Recycle;
import com.fenmenix.phoneclassroom.model.Resource;

/**
 * Describe:投票视频内容课
 */
public class VoteResourceMovieListItemView extends LinearLayout implements IVoteResourceListItem {

    public ImageView resourceimage;
    public ImageView playbutton;
    public TextView lbl_description;
    public TextView lbl_size;
    public Button btn_vote;
    /**
     * The local vote flag, flipped only by voteClick and reported by isSelected.
     */
    private boolean isvote = false;
    private long resourceid;
    /**
     * Read by the vote button wrapper on each click; enable and disable switch it.
     */
    private boolean allowVote = true;

    @Override
    public long getResourceId() {
        return resourceid;
    }

    /**
     * Inflates the movie item layout into this view so the widgets exist before findView looks
     * them up.
     */
    public VoteResourceMovieListItemView(VoteNewsContentDetailsActivity context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_votenews_resource_list_movie_item,
                this);

        findView();
    }

    public VoteResourceMovieListItemView(VoteNewsContentDetailsActivity context) {
        this(context, null);
    }

    private void findView() {
        resourceimage = (ImageView) findViewById(R.id.img_resourceimage);
        playbutton = (ImageView) findViewById(R.id.btn_playbutton);
        lbl_description = (TextView) findViewById(R.id.lbl_description);
        lbl_size = (TextView) findViewById(R.id.lbl_size);
        btn_vote = (Button) findViewById(R.id.btn_vote);
    }

    /**
     * imgRes must be non-null, since its id and size are read directly. screenshotRes may be null,
     * and in that case no preview is loaded.
     */
    public void showResource(Resource imgRes, Resource screenshotRes, String description, OnClickListener playbuttonClickListener, final OnClickListener voteButtonOnClickListener) {
        resourceid = imgRes.getId();

        //缩略图片
        if (screenshotRes != null && !TextUtils.isEmpty(screenshotRes.getUrl())) {
            // The preview picture comes from the screenshot resource, not from the video resource.
            ImageLoadHelper.getHelper().loadImage(1,
                    screenshotRes.getUrl(), resourceimage);
        }
        // Two-decimal size label; for example 3.1 is shown as "3.10 M".
        lbl_size.setText(String.format("%.2f M", imgRes.getResourceSizeMB()));
        lbl_description.setText(description);
        playbutton.setOnClickListener(playbuttonClickListener);
        // The wrapper checks allowVote at click time, so the host handler is skipped while the
        // item is disabled.
        btn_vote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allowVote) {
                    voteButtonOnClickListener.onClick(view);
                }
            }
        });

        // Re-binding restores only the colour for the current flag; the text is left as voteClick
        // last set it.
        if (isvote) {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
        } else {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
        }
    }

    @Override
    public void voteClick() {
        if (isvote) {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
            btn_vote.setText(R.string.vote_content_btn_vote);
            isvote = false;
        } else {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
            btn_vote.setText(R.string.vote_content_btn_voted);
            isvote = true;
        }
    }

    @Override
    public void recycle() {
        // Releases both the preview and play images; any failure is printed rather than thrown.
        try {
            btn_vote.setOnClickListener(null);
            playbutton.setOnClickListener(null);
            Recycle.getRecycle().imageRecycle(resourceimage);
            Recycle.getRecycle().imageRecycle(playbutton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void enable() {
        if (isvote) {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_voteed_bg));
        } else {
            btn_vote.setBackgroundColor(getResources().getColor(R.color.votecontent_btn_unvote_bg));
        }
        allowVote = true;
    }

    @Override
    public void disable() {
        // Greys the button and blocks clicks while keeping isvote, so enable can restore the
        // matching colour.
        btn_vote.setBackgroundColor(getResources().getColor(R.color.gray_font));
        allowVote = false;
    }

    @Override
    public boolean isSelected() {
        return isvote;
    }
}
