package au.com.ixmelix.rawfile;

/**
 * Reading a raw file line by line.
 */
public interface LineReader {

    /**
     * Interface for implementing when reading a file line by line.
     * 
     * @param line {@code String}
     */
    void read(String line);
    
}
