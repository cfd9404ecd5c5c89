/*
 * Login provider contract: set up with a context, then login, logout and status checks.
 */
package com.fenvira.util;

import android.content.Context;

public interface NLogin {
    void Init(Context activity);
    void login();
    void logout();
    boolean isLoggedIn();
}
