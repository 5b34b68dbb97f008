/*
 * Holds the size, rotation code and pixel format that describe raw image bytes, built through a
 * Builder whose setters return the builder for chaining. The Builder starts at width and height 0,
 * rotation 0 and NV21 format, and build copies those values without checking them.
 */
package com.huawei.hiai.vision.common;

public class VisionImageMetadata {
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    public static final int IMAGE_FORMAT_NV21 = 17;

    /**
     * The rotation codes 0 to 3 step in quarter turns. VisionImage keeps the metadata, but its
     * bitmap decoding does not apply rotation.
     */
    public static final int ROTATION_0 = 0;

    public static final int ROTATION_90 = 1;

    public static final int ROTATION_180 = 2;

    public static final int ROTATION_270 = 3;

    private int mHeight = 0;

    private int mWidth = 0;

    private int mRotation = 0;

    private int mFormat = IMAGE_FORMAT_NV21;

    private VisionImageMetadata(Builder builder) {
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mRotation = builder.mRotation;
        mFormat = builder.mFormat;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Unset sizes stay 0, and VisionImage treats a zero width or height as unusable. Byte-backed
     * images therefore need both setHeight and setWidth called before build.
     */
    public static class Builder {
        private int mHeight = 0;

        private int mWidth = 0;

        private int mRotation = 0;

        private int mFormat = VisionImageMetadata.IMAGE_FORMAT_NV21;

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        public Builder setFormat(int format) {
            mFormat = format;
            return this;
        }

        public VisionImageMetadata build() {
            return new VisionImageMetadata(this);
        }
    }
}
