/*
 * Declares two no-argument callbacks, onCancel and onYes, for implementers.
 */
package com.ixveria.android.Activities;

public interface CustomDialogListener {
    void onCancel();

    void onYes();
}
