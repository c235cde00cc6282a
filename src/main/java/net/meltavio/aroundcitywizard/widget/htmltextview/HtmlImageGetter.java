package net.meltavio.aroundcitywizard.widget.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads the pictures of an HtmlTextView from the network. Each picture starts empty and, once
 * loaded, is shown at its own size, scaled down to maxWidth when it is wider, and the text is laid
 * out again around it.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final HtmlTextView textView;
    private final int maxWidth;

    public HtmlImageGetter(HtmlTextView textView, int maxWidth) {
        this.textView = textView;
        this.maxWidth = maxWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        final PictureDrawable picture = new PictureDrawable();
        Glide.with(textView.getContext())
                .asBitmap()
                .load(source)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        picture.setPicture(new BitmapDrawable(textView.getResources(), resource), width, height);
                        // Setting the same text again lays it out with the new picture size.
                        textView.setText(textView.getText());
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        picture.setPicture(null, 0, 0);
                    }
                });
        return picture;
    }

    /**
     * The drawable handed to the text at once; it draws the picture when the picture arrives.
     */
    private static class PictureDrawable extends Drawable {
        private Drawable picture;

        void setPicture(Drawable picture, int width, int height) {
            this.picture = picture;
            if (picture != null) {
                picture.setBounds(0, 0, width, height);
            }
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) {
                picture.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
