/*
 * Static facade that forwards to Glide's own static entry points. Each with overload casts the
 * RequestManager that Glide returns to GlideRequests, so the Glide instance must supply
 * GlideRequests managers or the cast throws ClassCastException. The private constructor prevents
 * instantiation.
 */
package com.coloros.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {
    private GlideApp() {
    }

    @SuppressLint({"VisibleForTests"})
    public static void enableHardwareBitmaps() {
        // Affects bitmaps that Glide decodes after the call.
        Glide.enableHardwareBitmaps();
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @Deprecated
    @SuppressLint({"VisibleForTests"})
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint({"VisibleForTests"})
    public static void init(Context context, GlideBuilder builder) {
        // Builds the singleton from the given builder, which is where options such as those in
        // CustomGlideModule would be applied.
        Glide.init(context, builder);
    }

    @SuppressLint({"VisibleForTests"})
    public static void isInitialized() {
        Glide.isInitialized();
    }

    @SuppressLint({"VisibleForTests"})
    public static void tearDown() {
        // Releases the current Glide singleton, so a later get or with call has to set Glide up
        // again.
        Glide.tearDown();
    }

    public static GlideRequests with(Context context) {
        // The context overload; the other with overloads bind requests to an activity, fragment or
        // view.
        return (GlideRequests) Glide.with(context);
    }

    @Deprecated
    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
