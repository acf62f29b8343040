package com.coloros.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type; GlideRequests stores its default options as this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
