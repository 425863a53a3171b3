package com.ixveria.android.Utils;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;

/**
 * Matches the address a browser shows against the websites of the running plans.
 */
public class WebSiteBlockUtil {
    /**
     * Returns the entry of websites that the node's address is a visit to: the same host or one
     * of its subdomains, and the entry's path when it has one. Scheme and "www." are ignored.
     * Returns null when no entry matches; the "IxveRiaBlockedWebsites" marker never does.
     */
    public static String execute(Context context, AccessibilityNodeInfo info, ArrayList<String> websites) {
        if (info == null || info.getText() == null)
            return null;
        String address = strip(info.getText().toString());
        String host = address.split("[/?#]")[0];
        for (String website : websites) {
            String entry = strip(website);
            if (entry.isEmpty() || website.equals("IxveRiaBlockedWebsites"))
                continue;
            String entryHost = entry.split("[/?#]")[0];
            if ((host.equals(entryHost) || host.endsWith("." + entryHost)) && address.substring(host.length()).startsWith(entry.substring(entryHost.length())))
                return website;
        }
        return null;
    }

    private static String strip(String url) {
        String result = url.trim().toLowerCase().replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
        return result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }
}
