package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): nobody is
 * ever signed in, so logging out has nothing to forget.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
