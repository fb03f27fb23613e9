/*
 * Carries the result of a file-chooser selection: the chosen file and the selection mode it was
 * chosen under. ChooseFileDialog fills it through the no-argument constructor and setters before
 * passing it to each listener. The two-argument constructor sets both values at once.
 */
package au.com.ixmelix.android.choosefile;

import java.io.File;

public class FileSelectionEvent {

    private File selectedFile;

    private FileSelectionTypeEnum fileSelectionType;

    public FileSelectionEvent() {
    }

    public FileSelectionEvent(File selectedFile, FileSelectionTypeEnum fileSelectionType) {
        this.selectedFile = selectedFile;
        this.fileSelectionType = fileSelectionType;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }

    public FileSelectionTypeEnum getFileSelectionType() {
        return fileSelectionType;
    }

    public void setFileSelectionType(FileSelectionTypeEnum fileSelectionType) {
        this.fileSelectionType = fileSelectionType;
    }

}
