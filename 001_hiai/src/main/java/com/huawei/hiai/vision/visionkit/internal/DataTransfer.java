/*
 * Serializes each face cluster group with Java object serialization and copies the bytes into a
 * shared memory region of its own, giving one MemoryShare per group in group order. On any failure
 * it frees the regions already made and returns an empty list.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.system.ErrnoException;

import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把大块数据经共享内存传给视觉服务
 */
public final class DataTransfer {
    private static final String TAG = "DataTransfer";

    private DataTransfer() {
    }

    /**
     * 把人脸聚类的每个分组序列化后写入一块共享内存
     *
     * @param configuration 人脸聚类参数
     * @return 每个分组一块共享内存；参数为空或写入失败时为空列表
     */
    public static List<MemoryShare> transferToMemory(FaceClusterConfiguration configuration) {
        List<MemoryShare> memories = new ArrayList<>(0);
        if (configuration == null || configuration.getGroups() == null) {
            CVLog.e(TAG, "no face group to transfer");
            return memories;
        }
        try {
            for (FaceInfoGroup group : configuration.getGroups()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Closing the stream before toByteArray flushes its buffered bytes, so the copied
                // array holds the whole object.
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(group);
                }
                memories.add(MemoryShare.of(bytes.toByteArray()));
            }
        } catch (IOException | ErrnoException e) {
            CVLog.e(TAG, "transfer face groups to memory failed: " + e.getMessage());
            // Regions made for earlier groups are released, so a partial failure leaves no shared
            // memory behind; callers then get an empty list, just as for null input.
            for (MemoryShare memory : memories) {
                memory.release();
            }
            memories.clear();
        }
        return memories;
    }
}
