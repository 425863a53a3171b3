/*
 * Callbacks from a list adapter into FragmentPageMain: open a summary or editor, check a password,
 * reload a page.
 */
package com.ixveria.android.Adapters;

import android.content.Intent;

import com.ixveria.android.Listeners.MainListener;

interface ListenerPageMainFragment {
    void callback(Intent data);
    void editCallback(Intent data);
    void checkPassword(Intent data, MainListener.CHECK_CODE code);
    void reloadData(int pos);
}
