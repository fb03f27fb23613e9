/*
 * Lists a directory in a dialog and lets the user walk the tree to pick a directory or a file,
 * depending on the mode fixed at construction. loadFileList sets currentPath, the title and a new
 * adapter. The click handler reads a row's name and type tag, resolves the name against
 * currentPath, then either reloads the list or notifies listeners through fireSelection. Listeners
 * get only events raised after they are added. setFileEndsWith narrows file rows by suffix and
 * lists the current directory again.
 */
package au.com.ixmelix.android.choosefile;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import au.com.ixmelix.android.common.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *         <p>
 *         Simple file chooser
 */
public class ChooseFileDialog extends Dialog {
    private static final String TAG = "ChooseFileDialog";

    private static final String PARENT_DIR = "..";

    private final ListView listView;

    private final FileSelectionTypeEnum fileSelectionType;
    private File currentPath;
    private String fileEndsWith;

    private final List<FileSelectionListener> listeners = new ArrayList<FileSelectionListener>();

    public ChooseFileDialog(Context context, File path, final FileSelectionTypeEnum fileSelectionType) {
        super(context);

        // A missing path falls back to the external storage directory, so the first listing has a
        // directory to show.
        this.currentPath = path.exists() ? path : Environment.getExternalStorageDirectory();
        this.fileSelectionType = fileSelectionType;

        this.setContentView(R.layout.choose_file_dialog);
        TextView title = (TextView) this.findViewById(android.R.id.title);
        title.setSingleLine(false);
        listView = (ListView) this.findViewById(android.R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fileChosen = ((TextView) view.findViewById(R.id.name)).getText().toString();
                String fileSelectionTypeStr = ((TextView) view.findViewById(R.id.file_selection_type)).getText().toString();
                // The hidden type column holds the enum name written by createMap, so valueOf
                // turns it back into the row's tag.
                FileSelectionTypeEnum fileSelectionTypeEnum = FileSelectionTypeEnum.valueOf(fileSelectionTypeStr);
                File chosenFile = new File(currentPath, fileChosen);
                switch (fileSelectionTypeEnum) {
                    case DIRECTORY:
                        // The ".." row goes up one directory. Any other directory row is resolved
                        // against currentPath, opened and reported as selected (only DIRECTORY mode
                        // tags other rows so).
                        if (PARENT_DIR.equals(fileChosen)) {
                            loadFileList(currentPath.getParentFile());
                        } else {
                            loadFileList(chosenFile);
                            fireSelection(chosenFile);
                        }
                        break;
                    // The ".." row is tagged DIRECTORY in both modes, so it always takes the
                    // branch above. Here subdirectories are opened and any other entry is
                    // reported.
                    case FILE:
                        if (chosenFile.isDirectory()) {
                            loadFileList(chosenFile);
                        } else {
                            fireSelection(chosenFile);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        loadFileList(currentPath);
    }

    public void addListener(FileSelectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Suffixes are matched against the lowercased name, so ".csv" matches "DATA.CSV" while ".CSV"
     * matches nothing. The current directory is listed again at once.
     */
    public void setFileEndsWith(String fileEndsWith) {
        this.fileEndsWith = fileEndsWith;
        loadFileList(currentPath);
    }

    private void fireEvent(FileSelectionEvent event) {
        for (FileSelectionListener listener : listeners) {
            listener.onSelection(event);
        }
    }

    /**
     * The event carries the dialog's mode, not the clicked row's tag.
     */
    private void fireSelection(File selectedFile) {
        FileSelectionEvent event = new FileSelectionEvent();
        event.setSelectedFile(selectedFile);
        event.setFileSelectionType(fileSelectionType);
        fireEvent(event);
    }

    private void loadFileList(File path) {
        Log.d(TAG, String.format("Loading files for [%s]", path));
        // currentPath changes even when the path does not exist. That listing is then empty, with
        // no ".." row to leave it.
        this.currentPath = path;
        setTitle(currentPath.getPath());

        String[] from = new String[] { "name", "file_selection_type" };
        int[] to = new int[] { R.id.name, R.id.file_selection_type };
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (path.exists()) {
            // The root has no parent, so it gets no ".." row. This also keeps getParentFile
            // non-null in the click handler.
            if (path.getParentFile() != null) {
                data.add(createMap(PARENT_DIR, FileSelectionTypeEnum.DIRECTORY));
            }

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File entry = new File(dir, filename);
                    if (!entry.canRead()) {
                        return false;
                    }
                    boolean show;
                    if (FileSelectionTypeEnum.DIRECTORY.equals(fileSelectionType)) {
                        show = entry.isDirectory();
                    } else {
                        // A null suffix shows every readable entry. Directories always stay in
                        // FILE mode so the user can still navigate into them.
                        show = fileEndsWith != null ? filename.toLowerCase().endsWith(fileEndsWith) : true;
                        show |= entry.isDirectory();
                    }
                    return show;
                }
            };

            // list returns null when the path cannot be listed, for example on an I/O error, and
            // gives names in no guaranteed order.
            String[] files = path.list(filter);
            if (files != null) {
                for (String file : files) {
                    // Entries get the dialog's mode as their tag, so in FILE mode subdirectories
                    // are tagged FILE and are told apart by isDirectory on click.
                    data.add(createMap(file, fileSelectionType));
                }
            }
        }

        final ListAdapter adapter = new SimpleAdapter(getContext(),
                                                      data,
                                                      R.layout.choose_file_dialog_row,
                                                      from,
                                                      to);
        listView.setAdapter(adapter);
    }

    private Map<String, Object> createMap(String file, FileSelectionTypeEnum type) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", file);
        map.put("file_selection_type", type.name());
        return map;
    }
}
