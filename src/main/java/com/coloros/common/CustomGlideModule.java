/*
 * Configures the app's Glide instance: an internal disk cache capped at MAX_DISK_CACHE_SIZE, plus
 * a memory cache and bitmap pool each scaled to 70% of what MemorySizeCalculator suggests.
 */
package com.coloros.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {
    /**
     * 209715200 bytes is 200 x 1024 x 1024, i.e. 200 MiB.
     */
    private static final int MAX_DISK_CACHE_SIZE = 209715200;
    private static final double RATIO_CALCULATOR_SIZE = 0.7d;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, MAX_DISK_CACHE_SIZE));
        // The bitmap pool is sized for one screen of pixels before the 0.7 factor; for example, a
        // computed 10,000,000-byte memory cache becomes 7,000,000 bytes, with the long cast
        // dropping any fraction.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(1.0f).build();
        builder.setMemoryCache(new LruResourceCache((long) (RATIO_CALCULATOR_SIZE * calculator.getMemoryCacheSize())));
        builder.setBitmapPool(new LruBitmapPool((long) (RATIO_CALCULATOR_SIZE * calculator.getBitmapPoolSize())));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
