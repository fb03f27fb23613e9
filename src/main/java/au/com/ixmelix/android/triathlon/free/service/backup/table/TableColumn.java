package au.com.ixmelix.android.triathlon.free.service.backup.table;

/**
 * One column of a backed up table: its name and the type its values are written and read as.
 */
public class TableColumn {

    public enum TableColumnType {
        TEXT, INTEGER, REAL, DATE, BOOLEAN
    }

    private String name;

    private TableColumnType type;

    /**
     * The type decides how each value of the column is written and read, so it must match the data
     * the column holds.
     */
    public TableColumn(String name, TableColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public TableColumnType getType() {
        return type;
    }

}
