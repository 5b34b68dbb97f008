/*
 * Carries the list of recognized tables and its count, filled from JSON through the Gson names and
 * convertible to and from a Bundle that nests one Bundle per TableContent. toBundle and fromBundle
 * use the same TableKey names, which a round trip depends on.
 */
package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for carrying the list of each table recognized in the text
 */
public class Table {
    @SerializedName("table_count")
    private int mTableCount;

    @SerializedName("table")
    private List<TableContent> mTable;

    public int getTableCount() {
        return mTableCount;
    }

    public void setmTableCount(int tableCount) {
        this.mTableCount = tableCount;
    }

    public List<TableContent> getTableContent() {
        return mTable;
    }

    public void setmTable(List<TableContent> table) {
        this.mTable = table;
    }

    /**
     * The count is written as stored and never compared with the list size; a null list writes no
     * list entry at all.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(TableKey.TABLE_TABLE_COUNT, mTableCount);
        if (mTable != null) {
            ArrayList<Bundle> tableContents = new ArrayList<Bundle>();
            for (TableContent tableContent : mTable) {
                tableContents.add(tableContent.toBundle());
            }
            bundle.putParcelableArrayList(TableKey.TABLE_TABLE, tableContents);
        }
        return bundle;
    }

    /**
     * Fill the class data according to the incoming data.
     *
     * @param table table data.
     */
    public void setTable(Table table) {
        // A null argument leaves this table unchanged; otherwise both the list reference and the
        // count are taken from the argument.
        if (table != null) {
            this.setmTable(table.getTableContent());
            this.setmTableCount(table.getTableCount());
        }
    }

    /**
     * Fill Table according to the incoming information.
     *
     * @param bundle table data in bundle format.
     * @return table data.
     */
    public static Table fromBundle(Bundle bundle) {
        Table tableData = new Table();
        if (bundle != null) {
            tableData.setmTableCount(bundle.getInt(TableKey.TABLE_TABLE_COUNT));
            // Each element is cast to Bundle, matching what toBundle writes; a missing list leaves
            // getTableContent returning null, and a missing count reads as 0.
            ArrayList<Parcelable> tables = bundle.getParcelableArrayList(TableKey.TABLE_TABLE);
            if (tables != null) {
                List<TableContent> listTableContent = new ArrayList<TableContent>(tables.size());
                for (Parcelable parcelable : tables) {
                    listTableContent.add(TableContent.fromBundle((Bundle) parcelable));
                }
                tableData.setmTable(listTableContent);
            }
        }
        return tableData;
    }
}
