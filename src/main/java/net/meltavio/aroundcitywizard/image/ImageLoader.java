/*
 * Loads an image URL into an ImageView with Glide, tied to the view's context. The image is
 * resized by the override call, then center-cropped and given rounded corners of the given radius
 * before it is shown.
 */
package net.meltavio.aroundcitywizard.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void load(String url, ImageView imageView, int width, int height, int radius){
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(height, width)
                        .transforms(new CenterCrop(), new RoundedCorners(radius))
                )
                .into(imageView);
    }
}
