/*
 * Describes one table cell: the rows and columns it spans, the words it holds and the boxes around
 * them, mapped from JSON through the Gson names. toBundle writes the spans as ints, the words as a
 * string list and each box as a nested Bundle, and fromBundle reverses this with the same TableKey
 * names.
 */
package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for each cell of a recognized table
 */
public class TableCell {
    /**
     * Start and end rows and columns give the first and last row and column the cell covers; they
     * are stored as received, with no range checks.
     */
    @SerializedName("start_row")
    private int mStartRow;

    @SerializedName("end_row")
    private int mEndRow;

    @SerializedName("start_col")
    private int mStartColumn;

    @SerializedName("end_col")
    private int mEndColumn;

    @SerializedName("word")
    private List<String> mWords;

    @SerializedName("box_coordinate")
    private List<TableBoxCoordinate> mTableBoxCoordinates;

    public int getStartRow() {
        return mStartRow;
    }

    public void setmStartRow(int mStartRow) {
        this.mStartRow = mStartRow;
    }

    public int getEndRow() {
        return mEndRow;
    }

    public void setmEndRow(int mEndRow) {
        this.mEndRow = mEndRow;
    }

    public int getStartColumn() {
        return mStartColumn;
    }

    public void setmStartColumn(int mStartColumn) {
        this.mStartColumn = mStartColumn;
    }

    public int getEndColumn() {
        return mEndColumn;
    }

    public void setmEndColumn(int mEndColumn) {
        this.mEndColumn = mEndColumn;
    }

    public List<String> getWord() {
        return mWords;
    }

    public void setmWords(List<String> mWord) {
        this.mWords = mWord;
    }

    public List<TableBoxCoordinate> getBox() {
        return mTableBoxCoordinates;
    }

    public void setmTableBoxCoordinates(List<TableBoxCoordinate> mTableBoxCoordinates) {
        this.mTableBoxCoordinates = mTableBoxCoordinates;
    }

    /**
     * Convert TableCell to bundle data.
     * @return bundle data.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(TableKey.TABLE_START_ROW, mStartRow);
        bundle.putInt(TableKey.TABLE_END_ROW, mEndRow);
        bundle.putInt(TableKey.TABLE_START_COL, mStartColumn);
        bundle.putInt(TableKey.TABLE_END_COL, mEndColumn);
        if (mWords != null) {
            // putStringArrayList takes an ArrayList, so the words are copied into one; a null word
            // list writes no entry.
            ArrayList<String> wordList = new ArrayList<>(mWords);
            bundle.putStringArrayList(TableKey.TABLE_WORD, wordList);
        }
        if (mTableBoxCoordinates != null) {
            // Each box becomes its own Bundle in the list, in the same order as
            // mTableBoxCoordinates.
            ArrayList<Bundle> boxCoordinates = new ArrayList<>();
            for (TableBoxCoordinate boxCoordinate : mTableBoxCoordinates) {
                boxCoordinates.add(boxCoordinate.toBundle());
            }
            bundle.putParcelableArrayList(TableKey.TABLE_BOX_COORDINATE, boxCoordinates);
        }
        return bundle;
    }

    /**
     * get TableCell according bundle data.
     * @param bundle bundle data.
     * @return TableCell data.
     */
    public static TableCell fromBundle(Bundle bundle) {
        TableCell tableCell = new TableCell();
        if (bundle != null) {
            tableCell.setmStartRow(bundle.getInt(TableKey.TABLE_START_ROW));
            tableCell.setmEndRow(bundle.getInt(TableKey.TABLE_END_ROW));
            tableCell.setmStartColumn(bundle.getInt(TableKey.TABLE_START_COL));
            tableCell.setmEndColumn(bundle.getInt(TableKey.TABLE_END_COL));
            // A missing words key gives null here, and missing span keys read as 0.
            tableCell.setmWords(bundle.getStringArrayList(TableKey.TABLE_WORD));
            ArrayList<Parcelable> coordinates = bundle.getParcelableArrayList(TableKey.TABLE_BOX_COORDINATE);
            if (coordinates != null) {
                List<TableBoxCoordinate> listTableBoxCoordinate = new ArrayList<TableBoxCoordinate>(coordinates.size());
                for (Parcelable parcelable : coordinates) {
                    // Each element must be a Bundle as toBundle writes; a null element becomes a
                    // null coordinate, since TableBoxCoordinate.fromBundle returns null for it.
                    listTableBoxCoordinate.add(TableBoxCoordinate.fromBundle((Bundle) parcelable));
                }
                tableCell.setmTableBoxCoordinates(listTableBoxCoordinate);
            }
        }
        return tableCell;
    }
}
