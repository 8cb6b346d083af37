// Stand-in for the old Dropbox SDK's DropboxException (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
