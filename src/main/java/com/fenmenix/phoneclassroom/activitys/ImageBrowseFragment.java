/*
 * Displays one resource's image with multi-touch handling. The resource id travels in the
 * arguments Bundle, so it survives when the fragment is recreated through the no-argument
 * constructor. onCreateView restores the id, inflates the layout and attaches a touch listener. It
 * then looks up the resource and loads its URL into the view, attaching a fresh touch listener
 * once loading completes.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.common.MulitPointTouchListener;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Resource;

public class ImageBrowseFragment extends Fragment {
    private ImageView img_image;

    private long resourceid;
    /**
     * Data access used to look up the resource by id.
     */
    private DALNews dalNews = DALNews.getDefaultOrEmpty();


    /**
     * Android recreates fragments through this constructor; resourceid is then filled from the
     * arguments in onCreateView.
     */
    public ImageBrowseFragment() {
    }

    public ImageBrowseFragment(Context context, long resourceid) {
        this.resourceid = resourceid;
        Bundle args = new Bundle();
        args.putLong("resourceid", resourceid);
        setArguments(args);
    }


    private void findViews(View layout) {
        img_image = (ImageView)layout.findViewById(R.id.img_image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to the current field value when the key is absent.
            resourceid = getArguments().getLong("resourceid", resourceid);
        }
        View layout = inflater.inflate(R.layout.fragment_imagebrowse, container, false);

        findViews(layout);
        img_image.setOnTouchListener(new MulitPointTouchListener(img_image));

        initImage();

        return layout;
    }

    private void initImage()
    {
        // An id of zero or below, or an id with no matching resource, leaves the image view empty.
        if(resourceid > 0) {
            Resource resource = dalNews.getResourceById(resourceid);
            if (resource != null) {
                String filePath = resource.getUrl();
                ImageLoadHelper.getHelper().loadImage(1, filePath, img_image, new ImageLoadHelper.VKImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Replaces the listener set in onCreateView with one created after the
                        // bitmap is in the view.
                        img_image.setOnTouchListener(new MulitPointTouchListener(img_image));
                    }

                });
            }
        }
    }
}
