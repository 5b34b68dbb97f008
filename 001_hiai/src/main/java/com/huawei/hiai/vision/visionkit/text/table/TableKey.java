/*
 * Names the Bundle keys that the table classes use in toBundle and fromBundle, so writer and
 * reader share one spelling for each value.
 */
package com.huawei.hiai.vision.visionkit.text.table;

/**
 * All table result keys
 */
public class TableKey {
    /**
     * Corner keys pair with the TableBoxCoordinate fields; changing any string stops fromBundle
     * from finding values in bundles written under the old name.
     */
    public final static String TABLE_TL_X = "table_tl_x";
    public final static String TABLE_TL_Y = "table_tl_y";

    public final static String TABLE_TR_X = "table_tr_x";
    public final static String TABLE_TR_Y = "table_tr_y";

    public final static String TABLE_BR_X = "table_br_x";
    public final static String TABLE_BR_Y = "table_br_y";

    public final static String TABLE_BL_X = "table_bl_x";
    public final static String TABLE_BL_Y = "table_bl_y";

    public final static String TABLE_START_ROW = "table_start_row";
    public final static String TABLE_END_ROW = "table_end_row";
    public final static String TABLE_START_COL = "table_start_col";
    public final static String TABLE_END_COL = "table_end_col";
    public final static String TABLE_WORD = "table_word";
    public final static String TABLE_BOX_COORDINATE = "table_box_coordinate";

    public final static String TABLE_ID = "table_id";
    public final static String TABLE_HEADER = "table_header";
    public final static String TABLE_FOOTER = "table_footer";
    public final static String TABLE_BODY = "table_body";

    public final static String TABLE_TABLE_COUNT = "table_table_count";
    public final static String TABLE_TABLE = "table_table";
}
