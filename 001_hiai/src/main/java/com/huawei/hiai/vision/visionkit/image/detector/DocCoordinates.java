/*
 * Holds the four corner points of a detected document, filled by Gson under the serialized names
 * or built from a flat engine list by toCoordinates. The copy constructor and setDocCoordinates
 * make fresh Point objects, so scaling one copy leaves the other unchanged. The getters hand out
 * the live points.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 文档的四个角点坐标
 */
public class DocCoordinates {
    @SerializedName("topLeft")
    private Point mTopLeft = new Point();

    @SerializedName("topRight")
    private Point mTopRight = new Point();

    @SerializedName("bottomRight")
    private Point mBottomRight = new Point();

    @SerializedName("bottomLeft")
    private Point mBottomLeft = new Point();

    /**
     * 构造函数
     */
    public DocCoordinates() {
    }

    /**
     * 拷贝构造函数
     *
     * @param other 被拷贝的坐标
     */
    public DocCoordinates(DocCoordinates other) {
        setDocCoordinates(other);
    }

    /**
     * 由引擎返回的整数列表构建坐标，顺序为左上、右上、右下、左下各点的x、y
     *
     * @param values 8个整数
     * @return 坐标，列表不足8个整数时为null
     */
    public static DocCoordinates toCoordinates(ArrayList<Integer> values) {
        // A null list or one with fewer than eight values gives null; values past the eighth are
        // ignored.
        if (values == null || values.size() < 8) {
            return null;
        }
        DocCoordinates coordinates = new DocCoordinates();
        // Pairs are read in corner order: indices 0 and 1 are the top-left x and y, through 6 and
        // 7 for the bottom-left x and y.
        coordinates.mTopLeft.set(values.get(0), values.get(1));
        coordinates.mTopRight.set(values.get(2), values.get(3));
        coordinates.mBottomRight.set(values.get(4), values.get(5));
        coordinates.mBottomLeft.set(values.get(6), values.get(7));
        return coordinates;
    }

    /**
     * 拷贝另一组坐标的值
     *
     * @param other 被拷贝的坐标
     */
    public void setDocCoordinates(DocCoordinates other) {
        // Each corner becomes a new Point, so no Point is shared with other; a null other throws
        // NullPointerException.
        mTopLeft = new Point(other.mTopLeft);
        mTopRight = new Point(other.mTopRight);
        mBottomRight = new Point(other.mBottomRight);
        mBottomLeft = new Point(other.mBottomLeft);
    }

    /**
     * 按同一倍数缩放坐标
     *
     * @param scale 缩放倍数
     */
    public void scaleDocCoordinates(float scale) {
        scaleDocCoordinates(scale, scale);
    }

    /**
     * 按x、y方向的倍数缩放坐标
     *
     * @param scaleX x方向倍数
     * @param scaleY y方向倍数
     */
    public void scaleDocCoordinates(float scaleX, float scaleY) {
        for (Point point : new Point[]{mTopLeft, mTopRight, mBottomRight, mBottomLeft}) {
            // The int cast truncates each product toward zero; for example, x 101 scaled by 0.5
            // becomes 50.
            point.set((int) (point.x * scaleX), (int) (point.y * scaleY));
        }
    }

    public Point getTopLeft() {
        return mTopLeft;
    }

    public Point getTopRight() {
        return mTopRight;
    }

    public Point getBottomRight() {
        return mBottomRight;
    }

    public Point getBottomLeft() {
        return mBottomLeft;
    }
}
