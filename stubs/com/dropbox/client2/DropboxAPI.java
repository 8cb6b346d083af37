// Stand-in for the old Dropbox SDK's DropboxAPI (com.dropbox.client2), which no registry serves.
// Only the members the app calls: it holds a session and hands it back.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }
}
