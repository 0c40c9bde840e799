/*
 * Immutable options created through the nested Builder. Builder setters chain by returning the
 * builder, and build copies its four values into a new ImageLibOptions. Values never set stay at
 * Java defaults: cacheName and imageFormat are null and both flags are false.
 */
package com.qualator.wdimage.imagelib;

/**
 * Options handed to ImageConfig.init: disk cache name, debug logging, default image format and
 * whether image-host urls are rewritten (client type).
 */
public class ImageLibOptions {

    private final String cacheName;
    private final boolean debug;
    private final String imageFormat;
    private final boolean clientTypeEnabled;

    /**
     * Copies the builder's fields, so changing the builder afterwards leaves an already built
     * instance as it was.
     */
    private ImageLibOptions(Builder builder) {
        cacheName = builder.cacheName;
        debug = builder.debug;
        imageFormat = builder.imageFormat;
        clientTypeEnabled = builder.clientTypeEnabled;
    }

    /**
     * The only way to create options, because the constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCacheName() {
        return cacheName;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public boolean isClientTypeEnabled() {
        return clientTypeEnabled;
    }

    public static class Builder {
        private String cacheName;
        private boolean debug;
        private String imageFormat;
        private boolean clientTypeEnabled;

        public Builder setCacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public Builder setClientTypeEnabled(boolean clientTypeEnabled) {
            this.clientTypeEnabled = clientTypeEnabled;
            return this;
        }

        /**
         * Each call returns a new instance, so one builder can produce several.
         */
        public ImageLibOptions build() {
            return new ImageLibOptions(this);
        }
    }
}
