/*
 * Stores the four corner points of a table box as eight ints, in the order top-left, top-right,
 * bottom-right, bottom-left, each as x then y. It can hand them out as a flat list, write them
 * into a Bundle under one key per value, and rebuild itself from such a Bundle.
 */
package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TableBoxCoordinate {
    private static final int TABLE_COORD_SIZE = 8;

    @SerializedName("tl_x")
    private int mTopLeftX;

    @SerializedName("tl_y")
    private int mTopLeftY;

    @SerializedName("tr_x")
    private int mTopRightX;

    @SerializedName("tr_y")
    private int mTopRightY;

    @SerializedName("br_x")
    private int mBottomRightX;

    @SerializedName("br_y")
    private int mBottomRoghtY;

    @SerializedName("bl_x")
    private int mBottomLeftX;

    @SerializedName("bl_y")
    private int mBottomLeftY;

    /**
     * Parameters go in corner order top-left, top-right, bottom-right, bottom-left, and fromBundle
     * passes the bundle values in this same order.
     */
    public TableBoxCoordinate(int mTopLeftX, int mTopLeftY,
                              int mTopRightX, int mTopRightY,
                              int mBottomRightX, int mBottomRightY,
                              int mBottomLeftX, int mBottomLeftY) {
        this.mTopLeftX = mTopLeftX;
        this.mTopLeftY = mTopLeftY;
        this.mTopRightX = mTopRightX;
        this.mTopRightY = mTopRightY;
        this.mBottomRightX = mBottomRightX;
        this.mBottomRoghtY = mBottomRightY;
        this.mBottomLeftX = mBottomLeftX;
        this.mBottomLeftY = mBottomLeftY;
    }

    /**
     * Builds a new list of eight values on each call; for example corners (0,0), (10,0), (10,5),
     * (0,5) give [0, 0, 10, 0, 10, 5, 0, 5].
     */
    public List<Integer> getmBoxCoordinate() {
        List<Integer> boxCoordinate = new ArrayList<Integer>(TABLE_COORD_SIZE);
        boxCoordinate.add(mTopLeftX);
        boxCoordinate.add(mTopLeftY);
        boxCoordinate.add(mTopRightX);
        boxCoordinate.add(mTopRightY);
        boxCoordinate.add(mBottomRightX);
        boxCoordinate.add(mBottomRoghtY);
        boxCoordinate.add(mBottomLeftX);
        boxCoordinate.add(mBottomLeftY);
        return boxCoordinate;
    }

    /**
     * Convert TableBoxCoordinate to bundle data.
     * @return bundle data.
     */
    public Bundle toBundle() {
        // Entries are keyed, so writing bottom-left before bottom-right here does not affect how
        // fromBundle reads them.
        Bundle bundle = new Bundle();
        bundle.putInt(TableKey.TABLE_TL_X, mTopLeftX);
        bundle.putInt(TableKey.TABLE_TL_Y, mTopLeftY);
        bundle.putInt(TableKey.TABLE_TR_X, mTopRightX);
        bundle.putInt(TableKey.TABLE_TR_Y, mTopRightY);
        bundle.putInt(TableKey.TABLE_BL_X, mBottomLeftX);
        bundle.putInt(TableKey.TABLE_BL_Y, mBottomLeftY);
        bundle.putInt(TableKey.TABLE_BR_X, mBottomRightX);
        bundle.putInt(TableKey.TABLE_BR_Y, mBottomRoghtY);
        return bundle;
    }

    /**
     * get TableBoxCoordinate according bundle data.
     * @param bundle bundle data.
     * @return TableBoxCoordinate data.
     */
    public static TableBoxCoordinate fromBundle(Bundle bundle) {
        // Unlike the other table types, a null bundle gives null rather than an empty object;
        // missing keys read as 0.
        if (bundle != null) {
            return new TableBoxCoordinate(
            bundle.getInt(TableKey.TABLE_TL_X), bundle.getInt(TableKey.TABLE_TL_Y),
            bundle.getInt(TableKey.TABLE_TR_X), bundle.getInt(TableKey.TABLE_TR_Y),
            bundle.getInt(TableKey.TABLE_BR_X), bundle.getInt(TableKey.TABLE_BR_Y),
            bundle.getInt(TableKey.TABLE_BL_X), bundle.getInt(TableKey.TABLE_BL_Y));
        }
        return null;
    }
}
