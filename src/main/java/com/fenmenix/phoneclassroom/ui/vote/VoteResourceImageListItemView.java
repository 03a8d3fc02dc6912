/*
 * Shows one image resource in a vote list: a thumbnail, its size in MB, a description and a vote
 * button whose colour and text follow a local vote flag. The host binds the data and both click
 * handlers through showResource. It then calls voteClick to flip the flag and calls enable or
 * disable to open or close the vote button. Vote clicks reach the host handler only while voting
 * is allowed, and recycle detaches the handlers and releases the thumbnail.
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
 * Describe:投票图片内容课
 */
public class VoteResourceImageListItemView extends LinearLayout implements IVoteResourceListItem {
    public ImageView playbutton;
    public TextView lbl_description;
    public TextView lbl_size;
    public Button btn_vote;
    /**
     * The local vote flag: only voteClick changes it, and showResource, enable and isSelected read
     * it.
     */
    private boolean isvote = false;
    private long resourceid;
    /**
     * Checked by the vote button wrapper at click time; enable sets it and disable clears it.
     */
    private boolean allowVote = true;

    @Override
    public long getResourceId() {
        return resourceid;
    }

    /**
     * Inflates the image item layout into this view so findView can resolve the child widgets.
     */
    public VoteResourceImageListItemView(VoteNewsContentDetailsActivity context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_votenews_resource_list_image_item,
                this);

        findView();
    }

    public VoteResourceImageListItemView(VoteNewsContentDetailsActivity context) {
        this(context, null);
    }

    private void findView() {
        playbutton = (ImageView) findViewById(R.id.btn_playbutton);
        lbl_description = (TextView) findViewById(R.id.lbl_description);
        lbl_size = (TextView) findViewById(R.id.lbl_size);
        btn_vote = (Button) findViewById(R.id.btn_vote);
    }

    public void showResource(Resource res, String description, OnClickListener playbuttonClickListener, final OnClickListener voteButtonOnClickListener) {
        // Precondition: res must be non-null, because its id and its size are read with no guard.
        resourceid = res.getId();

        //缩略图片
        if (res != null && !TextUtils.isEmpty(res.getUrl())) {
            // The thumbnail loads only when a URL is present; otherwise the image view keeps
            // whatever it showed before.
            ImageLoadHelper.getHelper().loadImage(1,
                    res.getUrl(), playbutton);
        }
        // Shows the size with two decimals; for example 1.5 becomes "1.50 M".
        lbl_size.setText(String.format("%.2f M", res.getResourceSizeMB()));
        lbl_description.setText(description);
        playbutton.setOnClickListener(playbuttonClickListener);
        // Because the wrapper reads allowVote on each click, disable and enable take effect
        // without rebinding.
        btn_vote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowVote) {
                    voteButtonOnClickListener.onClick(v);
                }
            }
        });

        // Only the colour is restored here; the button text changes only in voteClick.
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
        // Failures while releasing are printed and swallowed, so one failing item does not
        // interrupt cleanup of the others.
        try {
            btn_vote.setOnClickListener(null);
            playbutton.setOnClickListener(null);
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
        // Grey replaces the vote colour, but isvote is kept, so enable can bring the right colour
        // back.
        btn_vote.setBackgroundColor(getResources().getColor(R.color.gray_font));
        allowVote = false;
    }

    @Override
    public boolean isSelected() {
        return isvote;
    }
}
