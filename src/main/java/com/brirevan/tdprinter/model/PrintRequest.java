package com.brirevan.tdprinter.model;

public class PrintRequest {
    /**
     * Takes a recorded flag, print item, file entry, local flag and file count.
     */
    public PrintRequest(boolean isRecorded, PrintItem history, FileEntry fileFromLocation, boolean local, int localFileCount) {

    }
}
