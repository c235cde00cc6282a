// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api), whose served form (11.11.1) belongs to another
// share API: the image part of a share, which nothing carries on here, so it is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
