package net.meltavio.aroundcitywizard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out GlideRequestBuilder instances, so every load gets the typed
 * builder.
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every builder from this manager is created here. The casts below hold only while the
        // inherited methods build through as().
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>)super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>)super.k();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> l() {
        return (GlideRequestBuilder<GifDrawable>)super.l();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer num) {
        return (GlideRequestBuilder<Drawable>)super.load(num);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String str) {
        return (GlideRequestBuilder<Drawable>)super.load(str);
    }

    @Override
    protected void u(RequestOptions requestOptions) {
        // Options are always passed on as GlideRequestOptions; plain RequestOptions are first
        // applied onto a fresh instance.
        if(requestOptions instanceof GlideRequestOptions) {
            super.u(requestOptions);
        } else {
            super.u(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
