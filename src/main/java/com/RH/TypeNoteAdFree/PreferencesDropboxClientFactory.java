package com.RH.TypeNoteAdFree;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client the settings screen uses, made from the stored access token.
 * The system property "typenote.dropbox.requestor" may name an HttpRequestor class (with a
 * no-argument constructor) that carries the client's HTTP calls; without it the SDK's own
 * requestor talks to Dropbox.
 */
public class PreferencesDropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        if (sDbxClient == null) {
            DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("TypeNote");
            String requestor = System.getProperty("typenote.dropbox.requestor");
            if (requestor != null) {
                try {
                    config.withHttpRequestor((HttpRequestor) Class.forName(requestor).newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Can't make the Dropbox requestor " + requestor, e);
                }
            }
            sDbxClient = new DbxClientV2(config.build(), accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
