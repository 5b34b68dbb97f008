/*
 * Holds one recognized table: its id, header and footer text and the list of body cells, with Gson
 * names for JSON input. Bundle conversion nests each TableCell as its own Bundle under TABLE_BODY
 * and reads them back in the same order.
 */
package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for carrying the contents of each table in the text
 */
public class TableContent {
    @SerializedName("id")
    private int mId;

    /**
     * The single-string header and footer are neither written by toBundle nor read by fromBundle,
     * so they do not survive a Bundle round trip; only the arrays do.
     */
    @SerializedName("header")
    @Deprecated
    private String mHeader;

    @SerializedName("footer")
    @Deprecated
    private String mFooter;

    @SerializedName("headers")
    private String[] headers;

    @SerializedName("footers")
    private String[] footers;

    @SerializedName("body")
    private List<TableCell> mBody;

    public int getId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    @Deprecated
    public String getHeader() {
        return mHeader;
    }

    @Deprecated
    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    @Deprecated
    public String getFooter() {
        return mFooter;
    }

    @Deprecated
    public void setmFooter(String mFooter) {
        this.mFooter = mFooter;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] header) {
        this.headers = header;
    }

    public String[] getFooters() {
        return footers;
    }

    public void setFooters(String[] footer) {
        this.footers = footer;
    }

    public List<TableCell> getBody() {
        return mBody;
    }

    public void setmBody(List<TableCell> mBody) {
        this.mBody = mBody;
    }

    /**
     * Convert TableContent to bundle data.
     * @return bundle data.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(TableKey.TABLE_ID, mId);
        // The header and footer arrays are stored even when null, while the body list is written
        // only when present.
        bundle.putStringArray(TableKey.TABLE_HEADER, headers);
        bundle.putStringArray(TableKey.TABLE_FOOTER, footers);
        if (mBody != null) {
            ArrayList<Bundle> bodys = new ArrayList<Bundle>();
            for (TableCell tablecell : mBody) {
                bodys.add(tablecell.toBundle());
            }
            bundle.putParcelableArrayList(TableKey.TABLE_BODY, bodys);
        }
        return bundle;
    }

    /**
     * get TableContent according bundle data.
     * @param bundle bundle data.
     * @return TableContent data.
     */
    public static TableContent fromBundle(Bundle bundle) {
        TableContent tableContent = new TableContent();
        if (bundle != null) {
            tableContent.setmId(bundle.getInt(TableKey.TABLE_ID));
            // Arrays missing from the bundle read back as null and a missing id as 0; a missing
            // body list leaves getBody returning null.
            tableContent.setHeaders(bundle.getStringArray(TableKey.TABLE_HEADER));
            tableContent.setFooters(bundle.getStringArray(TableKey.TABLE_FOOTER));
            ArrayList<Parcelable> bodys = bundle.getParcelableArrayList(TableKey.TABLE_BODY);
            if (bodys != null) {
                List<TableCell> listTableCell = new ArrayList<TableCell>(bodys.size());
                // Each element is cast to Bundle, matching the nested bundles that toBundle
                // writes.
                for (Parcelable parcelable : bodys) {
                    listTableCell.add(TableCell.fromBundle((Bundle) parcelable));
                }
                tableContent.setmBody(listTableCell);
            }
        }
        return tableContent;
    }
}
