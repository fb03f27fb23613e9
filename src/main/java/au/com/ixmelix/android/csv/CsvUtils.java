package au.com.ixmelix.android.csv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for handling CSV files.
 * <b>Note:</b> this file is rudimentary to say the least and <b>only supports the creation of CSV files</b>.
 */
public final class CsvUtils {

    /**
     * Static helpers only.
     */
    private CsvUtils() {
    }

    /**
     * Writes to the file the values of the CSV rows, a row is a List of Objects.
     * @param csvFile The file to write the CSV file to.
     * @param csv A List of rows.
     * @throws CsvGenerationException
     */
    public static final void generateCsvFile(File csvFile, List<List<Object>> csv) throws CsvGenerationException {
        // The file is created or truncated, never appended to, and closed on failure too.
        try (FileWriter writer = new FileWriter(csvFile)) {

            // Each value is followed by a comma, including the last, so a row of two values writes
            // "a,b,".
            for (List<Object> row: csv) {
                for (Object value: row) {
                    // Values of any other type, including null, write an empty field; nothing is
                    // quoted or escaped.
                    if (value instanceof BigDecimal) {
                        writer.append(((BigDecimal)value).toString());
                    } else if (value instanceof String) {
                        writer.append(((String)value).toString());
                    } else if (value instanceof Integer) {
                        writer.append(((Integer)value).toString());
                    } else if (value instanceof Double) {
                        writer.append(((Double)value).toString());
                    }
                    writer.append(",");
                }
                writer.append("\n");
            }

            writer.flush();
            writer.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            throw new CsvGenerationException("Exception while trying to write to [" + csvFile.getPath() + "].");
        }
    }

    /**
     * Each argument becomes one field, in order.
     */
    public static List<Object> row(Object... args) {
        List<Object> fields = new ArrayList<Object>();
        for (Object arg: args) {
            fields.add(arg);
        }

        return fields;
    }

    public static List<Object> emptyRow() {
        // A single empty field, written as "," and a newline.
        return row("");
    }

}
