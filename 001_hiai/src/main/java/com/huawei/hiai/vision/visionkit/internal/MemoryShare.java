/*
 * Wraps an Android SharedMemory region so a byte array can cross Binder without being copied into
 * the Parcel. of() creates and fills a region, writeToParcel passes the region itself, the
 * receiver's CREATOR rebuilds the wrapper, and getData maps the region again to read it. release()
 * closes the region and does nothing on a second call.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.nio.ByteBuffer;

/**
 * 通过共享内存传给视觉服务的一段数据
 */
public class MemoryShare implements Parcelable {
    public static final Creator<MemoryShare> CREATOR = new Creator<MemoryShare>() {
        @Override
        public MemoryShare createFromParcel(Parcel in) {
            return new MemoryShare((SharedMemory) in.readParcelable(SharedMemory.class.getClassLoader()));
        }

        @Override
        public MemoryShare[] newArray(int size) {
            return new MemoryShare[size];
        }
    };

    private SharedMemory mMemory;

    private MemoryShare(SharedMemory memory) {
        mMemory = memory;
    }

    /**
     * 把数据写入新的共享内存
     *
     * @param data 数据
     * @return MemoryShare对象
     * @throws ErrnoException 共享内存创建失败
     */
    public static MemoryShare of(byte[] data) throws ErrnoException {
        // The size is at least 1 because SharedMemory.create rejects a zero size, so an empty
        // array gives a one-byte region.
        SharedMemory memory = SharedMemory.create("MemoryShare", Math.max(data.length, 1));
        ByteBuffer buffer = memory.mapReadWrite();
        buffer.put(data);
        // Unmapping right after the write drops this process's mapping; the region itself stays
        // open until release().
        SharedMemory.unmap(buffer);
        return new MemoryShare(memory);
    }

    /**
     * 读出共享内存中的数据
     *
     * @return 数据
     * @throws ErrnoException 映射失败
     */
    public byte[] getData() throws ErrnoException {
        ByteBuffer buffer = mMemory.mapReadOnly();
        // The buffer spans the whole region, so data written by of() from an empty array comes
        // back as one byte rather than none.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        SharedMemory.unmap(buffer);
        return data;
    }

    /**
     * 释放共享内存
     */
    public void release() {
        // After release, mMemory is null, so getData and writeToParcel must not be called on this
        // instance again.
        if (mMemory != null) {
            mMemory.close();
            mMemory = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMemory, flags);
    }
}
