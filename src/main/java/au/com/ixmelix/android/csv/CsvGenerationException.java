package au.com.ixmelix.android.csv;

/**
 * Exception used when Generating Csv files.
 */
public class CsvGenerationException extends Exception {
    /**
     * Fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7079589000594368982L;

    public CsvGenerationException(String msg) {
        super(msg);
    }

}
