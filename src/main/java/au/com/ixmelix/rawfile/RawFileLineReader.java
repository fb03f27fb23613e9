package au.com.ixmelix.rawfile;

import android.content.Context;
import android.util.Log;

import au.com.ixmelix.android.common.encryption.Shuffler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a shuffled raw resource and hands its lines, one at a time, to a {@link LineReader}.
 */
public class RawFileLineReader {

    private static final String TAG = RawFileLineReader.class.getSimpleName();

    private Context context;

    public RawFileLineReader(Context context) {
        this.context = context;
    }

    /**
     * Un-shuffles the whole file with {@link Shuffler} (its own inverse), then passes each
     * non-blank line to the reader. A file that cannot be read is logged and skipped.
     */
    public void readShuffledRawFile(int rawResId, LineReader lineReader) {
        StringBuilder shuffled = new StringBuilder();
        try {
            // UTF-8 is given explicitly, so decoding does not depend on the device's default
            // charset.
            Reader in = new InputStreamReader(context.getResources().openRawResource(rawResId), "UTF-8");
            try {
                char[] buffer = new char[4096];
                int read;
                // The whole file is read before anything is passed on, because un-shuffling works
                // on the complete text.
                while ((read = in.read(buffer)) != -1) {
                    shuffled.append(buffer, 0, read);
                }
            } finally {
                // In finally, so a failed read still closes the resource.
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, String.format("Error while reading raw file [%s]", rawResId), e);
            // After a read error no line is passed on, not even the lines read before it.
            return;
        }

        // Split only after un-shuffling. The shuffle swaps '\n' and '|', so the line breaks of the
        // stored file are not those of the text.
        for (String line : Shuffler.shuffle(shuffled.toString()).split("\n")) {
            // Skips empty and whitespace-only lines. A trailing "\r" stays on a kept line.
            if (line.trim().length() > 0) {
                lineReader.read(line);
            }
        }
    }

}
