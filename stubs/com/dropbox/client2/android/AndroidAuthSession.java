// Stand-in for the old Dropbox SDK's AndroidAuthSession (com.dropbox.client2), which no registry serves.
// It keeps the app key pair and the tokens it is given; unlink forgets them.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.oauth2AccessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void unlink() {
        oauth2AccessToken = null;
        accessTokenPair = null;
    }
}
