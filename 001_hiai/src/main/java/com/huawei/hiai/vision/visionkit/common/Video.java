package com.huawei.hiai.vision.visionkit.common;

/**
 * 视频输入
 */
public class Video {
    private String path;

    /**
     * 获取视频文件路径
     *
     * @return 路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置视频文件路径
     *
     * @param path 路径
     */
    public void setPath(String path) {
        // Stored as given, null included.
        this.path = path;
    }
}
