/*
 * Builds a compound view holding an image, a description line and a progress bar from one inflated
 * layout. showResource looks up the NewsResource that links the given news and resource, then
 * starts an asynchronous image load. When the load completes, its callback hides the progress bar,
 * shows any description and makes both the image and the text open a full-size image screen.
 * recycle returns the image to the owning activity and drops the activity reference.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;

public class NewsImageButton extends LinearLayout {
	
	private BaseActivity context;
	private ImageView btn_image;
	private TextView txt_descript;
	private ProgressBar pic_progressBar;
	private DALNews dalNews;
	
	String url="";
	
	public NewsImageButton(BaseActivity context) {
		this(context, null);
	}
	public NewsImageButton(BaseActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		dalNews = DALNews.getDefaultOrEmpty();
		
		LayoutInflater inflater=(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 inflater.inflate(R.layout.customui_newsimage_button, this);
		 
		 btn_image=(ImageView) findViewById(R.id.btn_image);
		 txt_descript=(TextView) findViewById(R.id.txt_descript);
		 // The description stays hidden until setDescript gets non-blank text, so images without a
		 // description take up no room below the picture.
		 txt_descript.setVisibility(GONE);
		 pic_progressBar = (ProgressBar) findViewById(R.id.pic_progressBar);
	}
	
	public View showResource(Resource rs,News news){
		// Looked up before the load starts and made final so the callbacks below can read it; when
		// it is null no description is shown and clicks do nothing.
		final NewsResource newsResource = dalNews.getNewsResource(news.getId(), rs.getId());
		url=rs.getUrl();
		ImageLoadHelper.getHelper().loadImage(0, rs.getUrl(),btn_image, pic_progressBar, new ImageLoadHelper.VKImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				pic_progressBar.setVisibility(GONE);
				if (newsResource != null) {
					setDescript(newsResource.getDescription());
				}
				
				// One listener serves both the image and the description, so tapping either opens
				// the full-size view with the resource id as the "newsresourceid" parameter.
				OnClickListener onItemClick = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (newsResource == null) {
							return;
						}
						NavigationController navController = NavigationController
								.getController();
						navController.toBigImageActivity(context,
								navController.buildParameters(
										"newsresourceid",
										String.valueOf(newsResource.getId())),
								false);
					}
				};
				
				// Listeners are attached only inside the completion callback, so taps made while
				// the image is still loading do nothing.
				btn_image.setOnClickListener(onItemClick);
				txt_descript.setOnClickListener(onItemClick);
			}
		});
		return this;
	}
	
	public void setDescript(String text) {
		// Null or whitespace-only text is ignored and leaves the current text and visibility as
		// they were; for example "  " trims to length 0 and returns here.
		if (text == null || text.trim().length() <= 0) {
			return;
		}
		if (txt_descript.getVisibility() != VISIBLE) {
			txt_descript.setVisibility(VISIBLE);
		}
		txt_descript.setText(text);
	}
	
	public void recycle(){
		// The context is cleared after the first call, so calling recycle again does nothing.
		if(context!=null){
			context.imageRecycle(btn_image);
			context=null;
		}
	}

}
