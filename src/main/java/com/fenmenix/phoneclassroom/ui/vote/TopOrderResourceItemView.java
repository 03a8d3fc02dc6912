/*
 * Shows one row of a vote ranking: the resource's placing badge, a trophy for the top three, its
 * description, its vote count and a highlight background when the resource is marked selected.
 * showResource looks up the news-resource pairing through DALNews to get the description and the
 * news id, then fills the widgets and installs a click listener built from the ids it found.
 * Tapping the row asks for confirmation, and on Yes it reloads the resource by id. Pictures then
 * open the image browser, music and movies open the video screen, and any other type does nothing.
 */
package com.fenmenix.phoneclassroom.ui.vote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.expand.VoteOrderResource;

/**
 * Describe:排名项
 */
public class TopOrderResourceItemView extends LinearLayout {

    private ImageView img_topone;
    private TextView lbl_placing;
    private TextView lbl_title;
    private TextView lbl_votecount;
    private View div_item;
    /**
     * One DAL instance per view; showResource and the dialog callback both read through it.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();

    /**
     * Inflates the ranking row layout into this view itself, so findView can resolve the child ids
     * right after.
     */
    public TopOrderResourceItemView(Context context,AttributeSet attrs){
        super(context,attrs);

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customui_votenews_toporder_list_item,this);

        findView();
    }

    public TopOrderResourceItemView(Context context){this(context,null);}

    private void findView(){
        img_topone=(ImageView)findViewById(R.id.img_topone);
        lbl_placing=(TextView)findViewById(R.id.lbl_placing);
        lbl_title=(TextView)findViewById(R.id.lbl_title);
        lbl_votecount=(TextView)findViewById(R.id.lbl_votecount);
        div_item=findViewById(R.id.div_item);
    }

    /**
     * newsres may be null when no pairing exists; the title then shows blank and the listener
     * carries a null news id.
     */
    public void showResource(News news,VoteOrderResource resource){

        NewsResource newsres=dalNews.getNewsResource(news.getId(),resource.getId());
        // A selected value of exactly 1 gets the highlight colour; any other value, including 0,
        // gets a transparent background.
        if(resource.getSelected()==1)
        {
            div_item.setBackgroundColor(getResources().getColor(R.color.votetoporder_myselected_bg));
        }
        else
        {
            div_item.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        lbl_placing.setText(String.format("%d", resource.getPlacing()));
        // Placings above 3 get the blue badge and everything else gets orange, so 0 or a negative
        // placing also shows orange. For example, placing 4 is blue and placing 2 is orange.
        if(resource.getPlacing()>3)
        {
            lbl_placing.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_bg_radius));
        }else
        {
            lbl_placing.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_bg_radius));
        }
        // Only placings 1, 2 and 3 show an image. Other placings use INVISIBLE rather than GONE,
        // so the image slot still takes space and the text keeps its position.
        if(resource.getPlacing()==1)
        {
            img_topone.setImageResource(R.drawable.custom_az_meeting_toporder_topone);
            img_topone.setVisibility(VISIBLE);
        }else if(resource.getPlacing()==2)
        {
            img_topone.setImageResource(R.drawable.custom_az_meeting_toporder_top2);
            img_topone.setVisibility(VISIBLE);
        }else if(resource.getPlacing()==3)
        {
            img_topone.setImageResource(R.drawable.custom_az_meeting_toporder_top3);
            img_topone.setVisibility(VISIBLE);
        }else
        {
            img_topone.setVisibility(INVISIBLE);
        }

        if (newsres!=null) {
            lbl_title.setText(newsres.getDescription());
        }else{
            lbl_title.setText("");
        }

        lbl_votecount.setText(String.format(getString(R.string.votetoporder_votecount),resource.getVoteCount()));
        // A new listener is set on every call and replaces the previous one, so a reused row
        // always opens the resource it was last bound to.
        VoteOrderVideoOnClickListener listener=new VoteOrderVideoOnClickListener();
        listener.resourceid=resource.getId();
        listener.newsid=newsres!=null?newsres.getNewId():null;
        this.setOnClickListener(listener);
    }

    /**
     * Holds the ids captured when the row was bound, so the dialog acts on them rather than on the
     * current widget state.
     */
    private class VoteOrderVideoOnClickListener implements OnClickListener
    {
        public long resourceid;
        public String newsid;
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(getContext()).setTitle(R.string.Prompt)
                    .setMessage(R.string.vote_toporder_playmsg)
                    .setNeutralButton(R.string.Yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The resource is looked up again only when Yes is pressed; if
                                    // no record is found, the dialog closes without navigating.
                                    Resource res = dalNews.getResourceById(resourceid);
                                    if (res != null) {
                                        if (res.isPictureType()) {
                                            // Precondition: the view must have been created with
                                            // an Activity context, because getContext is cast to
                                            // Activity for navigation.
                                            NavigationController.getController()
                                                    .toImageBrowseActivity((Activity) getContext(),
                                                            newsid, resourceid);
                                        } else if (res.isMusicType() || res.isMoviesType()) {
                                            // Music and movies share the video screen, and only
                                            // the resource id is passed there, not the news id.
                                            NavigationController ctrl = NavigationController.getController();

                                            //视频
                                            ctrl.toVideoActivity((Activity) getContext(),
                                                    ctrl.buildParameters("resourceid",
                                                            String.valueOf(resourceid)),false);
                                        }
                                    }

                                }
                            }).setNegativeButton(R.string.No,null).create().show();
        }
    }

    /**
     * Small helper that lets showResource fetch its format string from the view's context.
     */
    private String getString(int resId) {
        return getContext().getString(resId);
    }
}
