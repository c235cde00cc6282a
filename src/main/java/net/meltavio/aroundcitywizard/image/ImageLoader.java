package net.meltavio.aroundcitywizard.image;

import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.resource.bitmap.g;
import com.bumptech.glide.load.resource.bitmap.r;
import com.bumptech.glide.request.f;

public class ImageLoader {

    /**
     * Builds a new request for url into imageView on every call; height, width and radius are
     * passed through unchecked.
     */
    public static void load(String url, ImageView imageView, int width, int height, int radius){
        e_2.t(imageView.getContext())
                .r(url)
                .a(((f) new f()
                        .c()
                        .S(height, width))
                        .h0(new g(), new r(radius))
                )
                .u0(imageView);
    }
}
