// Stand-in for the Facebook sharing SDK, which cannot be had here: sharing goes through an ordinary ACTION_SEND chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // Hands the quote and the link to a chooser of the apps that take plain text.
    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
