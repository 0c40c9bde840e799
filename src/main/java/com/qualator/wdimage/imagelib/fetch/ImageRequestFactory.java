/*
 * Builds a Fresco ImageRequest from a uri and the caller's loading options in one static call.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Turns the fetch parameters into a Fresco ImageRequest; null options keep Fresco's defaults.
 */
public class ImageRequestFactory {

    public static ImageRequest create(Uri uri, ImageRequest.RequestLevel requestLevel, Priority priority,
                                      ResizeOptions resizeOptions, boolean autoRotate,
                                      Postprocessor postprocessor, ImageDecodeOptions decodeOptions) {
        // With autoRotate set, the pipeline turns the image according to its encoded orientation.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(requestLevel)
                .setRequestPriority(priority)
                .setResizeOptions(resizeOptions)
                .setAutoRotateEnabled(autoRotate)
                .setPostprocessor(postprocessor);
        // Only decode options are null-checked here; the level, priority, resize options and
        // postprocessor go to the builder exactly as given.
        if (decodeOptions != null) {
            builder.setImageDecodeOptions(decodeOptions);
        }
        return builder.build();
    }
}
