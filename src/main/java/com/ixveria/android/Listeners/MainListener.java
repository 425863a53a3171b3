/*
 * Lets a page ask its host for a password check, tagged START or REMOVE.
 */
package com.ixveria.android.Listeners;

import android.content.Intent;

public interface MainListener {
    enum CHECK_CODE {START, REMOVE};
    void checkPassword(Intent data, CHECK_CODE code);
}
