/*
 * A tappable video thumbnail with an optional caption for one resource of a news item.
 * showResource stores the resource id and play callback, loads the thumbnail, fills the caption
 * from the news-resource link, and wires a click that notifies the callback and then opens the
 * video screen with the resource id. recycle passes the image view to Recycle and drops the
 * callback, so it belongs after the view is no longer shown.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.contentdetails.IResourcePlayCallback;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Recycle;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;

public class VideoImageButton extends LinearLayout
{

	private long resourceId;
	private IResourcePlayCallback resourcePlayCallback;

	private DALNews dalNews = DALNews.getDefaultOrEmpty();

	private ImageView btn_videobutton;
	private TextView txt_descript;

	public VideoImageButton(Activity context)
	{
		this(context, null);
	}

	public VideoImageButton(Activity context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.customui_video_image_button, this);
		this.btn_videobutton = (ImageView) findViewById(R.id.btn_videobutton);
		this.txt_descript = (TextView) findViewById(R.id.txt_descript);
		// The caption stays hidden until setDescript gets non-blank text.
		txt_descript.setVisibility(View.GONE);
	}

	public long getResourceId()
	{
		return resourceId;
	}

	public View showResource(final Resource resource, News news, IResourcePlayCallback callback)
	{
		this.resourceId = resource.getId();
		this.resourcePlayCallback = callback;
		// loadVideoImage reads resourceId, so it must run after the assignment above.
		loadVideoImage();

		NewsResource nr = this.dalNews.getNewsResource(news.getId(), resource.getId());
		if (nr != null)
		{
			setDescript(nr.getDescription());
		}

		this.btn_videobutton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The callback is told first, then the video screen opens with the resource id as
				// the "resourceid" parameter.
				resourcePlayCallback.onResourceStart(4L);

				NavigationController navigationController = NavigationController.getController();
				navigationController.toVideoActivity((Activity) getContext(), navigationController.buildParameters("resourceid", String.valueOf(resource.getId())), false);
			}
		});

		return this;
	}

	public void loadVideoImage()
	{
		try
		{
			FileManager fileManager = FileManager.getFileManager();
			// Uses a stored frame image when there is one, otherwise asks FileManager to create
			// it; a null result leaves the current image unchanged.
			Bitmap bmp = fileManager.getMovieImageForVideoResource(resourceId);
			if (bmp == null)
			{
				bmp = fileManager.createMovieImageForVideoResource(resourceId);
			}
            if (bmp != null) {
                btn_videobutton.setScaleType(ImageView.ScaleType.FIT_XY);
                btn_videobutton.setImageBitmap(bmp);
            }

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setDescript(String descript)
	{
		// Null or blank text is ignored and leaves the caption as it was, shown or hidden.
		if (descript != null && descript.trim().length() > 0)
		{
			if (this.txt_descript.getVisibility() != View.VISIBLE)
			{
				this.txt_descript.setVisibility(View.VISIBLE);
			}
			this.txt_descript.setText(descript);
		}
	}

	public void recycle()
	{
		Recycle.getRecycle().imageRecycle(this.btn_videobutton);
		// Dropping the callback releases the reference this view held to it.
		resourcePlayCallback = null;
	}
}
