/*
 * Wraps one image source for the vision detectors: a Bitmap, an NV21 byte array or an NV21
 * ByteBuffer. Each factory fills exactly one source field and throws NullPointerException for a
 * null source. Byte and buffer sources also carry a VisionImageMetadata. getBitmap returns the
 * stored Bitmap when there is one. Otherwise it decodes the bytes or buffer using the metadata's
 * width and height, and it does this again on every call for byte-backed images.
 */
package com.huawei.hiai.vision.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class VisionImage {
    private static final String TAG = "VisionImage";

    private Bitmap mBitmap;

    private ByteBuffer mByteBuffer;

    private byte[] mBytes;

    private VisionImageMetadata mMetadata;

    private VisionImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    private VisionImage(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        mByteBuffer = byteBuffer;
        mMetadata = metadata;
    }

    private VisionImage(byte[] bytes,VisionImageMetadata metadata) {
        mBytes = bytes;
        mMetadata = metadata;
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException();
        }
        return new VisionImage(bitmap);
    }

    /**
     * Opens the URI through the ContentResolver and decodes the stream once. A missing file is
     * logged and rethrown as NullPointerException, and the finally block closes the stream whether
     * or not decoding worked. If BitmapFactory cannot decode the data it returns null, so
     * getBitmap falls through to the byte path, which returns null because no metadata is set.
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new NullPointerException();
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException ignored) {
            HiAILog.e(TAG,"file not found");
            throw new NullPointerException();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    HiAILog.e(TAG,"close bitmap stream failed!");
                }
            }
        }
        return new VisionImage(bitmap);
    }

    /**
     * Metadata is not checked here. With null metadata, or a zero width or height, getBitmap later
     * returns null.
     */
    public static VisionImage fromByteArray(byte[] byteArray, VisionImageMetadata metadata) {
        if (byteArray == null) {
            throw new NullPointerException();
        }
        return new VisionImage(byteArray,metadata);
    }

    public static VisionImage fromByteBuffer(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        if (byteBuffer == null) {
            throw new NullPointerException();
        }
        return new VisionImage(byteBuffer,metadata);
    }

    public Bitmap getBitmap() {
        if (mBitmap != null) {
            return mBitmap;
        }

        return getBitmapFromBytes();
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public byte[] getByteArray() {
        return mBytes;
    }

    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * Zero width and height are the Builder defaults, so this rejects metadata built without both
     * sizes.
     */
    private boolean checkMetadata() {
        return (mMetadata != null) && mMetadata.getHeight() != 0 && mMetadata.getWidth() != 0;
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }
        // Only NV21 is decoded, and any other format, such as YV12, gives null. The array is
        // checked before the buffer, and an empty array or an exhausted buffer counts as absent.
        if (mMetadata.getFormat() == VisionImageMetadata.IMAGE_FORMAT_NV21) {
            byte[] nv21bytes = null;
            if (mBytes != null && mBytes.length != 0) {
                nv21bytes = mBytes;
            } else if (mByteBuffer != null && mByteBuffer.remaining() != 0) {
                // Reads the remaining buffer content into a new array
                nv21bytes = new byte[mByteBuffer.remaining()];
                // Reads through a duplicate, so the buffer position is left for the next call.
                mByteBuffer.duplicate().get(nv21bytes);
            }
            if (nv21bytes != null) {
                return BitmapUtils.decodeNv21ToBitmap(nv21bytes, mMetadata.getWidth(), mMetadata.getHeight());
            }
        }
        return null;
    }
}
