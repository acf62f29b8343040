/*
 * Narrows Glide's RequestManager so that each request builder it hands out is typed as
 * GlideRequest and each fluent setter returns GlideRequests, letting callers chain the project's
 * request methods without casting. as() is the single place new requests are created. The base
 * class builds its typed and load requests through as(), so each override can cast the base
 * result. Default options passed in are kept as GlideOptions; otherwise the overrides add no
 * behaviour beyond the narrower return types.
 */
package com.coloros.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    public GlideRequests(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
            RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain options are wrapped into GlideOptions before being stored.
    @Override
    public void setRequestOptions(RequestOptions toSet) {
        // An instance that is already GlideOptions goes straight through, so it is not wrapped a
        // second time.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // The base method returns this manager, so the cast holds; the same reasoning covers the
        // other setters that return GlideRequests.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public <ResourceType> com.coloros.common.GlideRequest<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Builds the request directly as a GlideRequest bound to this manager and its context. The
        // base class's asBitmap, asDrawable, asFile, asGif and downloadOnly all pass through here,
        // which is why their results can be cast below.
        return new com.coloros.common.GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public com.coloros.common.GlideRequest<Bitmap> asBitmap() {
      // Same instance that as(Bitmap.class) produced, with the base class's bitmap decode options
      // applied; the cast only narrows the static type.
      return (com.coloros.common.GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * @see RequestManager#asDrawable()
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> asDrawable() {
      return (com.coloros.common.GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public com.coloros.common.GlideRequest<File> asFile() {
      return (com.coloros.common.GlideRequest<File>) super.asFile();
    }

    @Override
    public com.coloros.common.GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
      return (com.coloros.common.GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    /**
     * @see RequestManager#clearOnStop()
     */
    @Override
    public synchronized GlideRequests clearOnStop() {
      // Returns this manager like the other setters; once set, requests are cleared rather than
      // only paused when the lifecycle stops.
      return (GlideRequests) super.clearOnStop();
    }

    /**
     * @see RequestManager#download(Object)
     */
    @Override
    public com.coloros.common.GlideRequest<File> download(Object model) {
      // download(model) is downloadOnly() followed by load(model), so the result is the File
      // request built through as(File.class).
      return (com.coloros.common.GlideRequest<File>) super.download(model);
    }

    @Override
    public com.coloros.common.GlideRequest<File> downloadOnly() {
      return (com.coloros.common.GlideRequest<File>) super.downloadOnly();
    }

    /**
     * @see RequestManager#setDefaultRequestOptions(RequestOptions)
     */
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(
        RequestOptions requestOptions) {
      // Replaces the manager's defaults instead of merging them as applyDefaultRequestOptions
      // does; the value passes through the setRequestOptions override above.
      return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * @see RequestManager#load(Bitmap)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(Bitmap bitmap) {
      // Every load overload starts from asDrawable(), so the model is attached to a Drawable
      // request; call asBitmap() or asFile() first to get another resource type.
      return (com.coloros.common.GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * @see RequestManager#load(Drawable)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(Drawable drawable) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * @see RequestManager#load(String)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(String string) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(string);
    }

    /**
     * @see RequestManager#load(Uri)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(Uri uri) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * @see RequestManager#load(File)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(File file) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(file);
    }

    /**
     * @see RequestManager#load(Integer)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(Integer resourceId) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * @see RequestManager#load(URL)
     */
    @Override
    @Deprecated
    public com.coloros.common.GlideRequest<Drawable> load(URL url) {
      // Carries the base method's deprecation, so callers still see the warning through the
      // narrowed type.
      return (com.coloros.common.GlideRequest<Drawable>) super.load(url);
    }

    /**
     * @see RequestManager#load(byte[])
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(byte[] model) {
      return (com.coloros.common.GlideRequest<Drawable>) super.load(model);
    }

    /**
     * @see RequestManager#load(Object)
     */
    @Override
    public com.coloros.common.GlideRequest<Drawable> load(Object model) {
      // Catch-all for model types without their own overload; the Glide registry picks the loader
      // for the object when the load runs.
      return (com.coloros.common.GlideRequest<Drawable>) super.load(model);
    }
}
