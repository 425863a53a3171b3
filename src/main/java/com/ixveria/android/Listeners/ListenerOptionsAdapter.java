/*
 * Host callbacks: update the next button text, or pass an Intent.
 */
package com.ixveria.android.Listeners;

import android.content.Intent;

public interface ListenerOptionsAdapter {
    void updateNextButton(String info);
    void callback(Intent onclick);
}
