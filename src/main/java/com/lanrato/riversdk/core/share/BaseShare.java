/*
 * Builds one ACTION_SEND intent aimed at a single package from the content bundle and starts it.
 * Subclasses differ only in the package unless they override share.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * One share platform. The base hands the content ("title", "message", "remark", "hashtag" and the
 * "imageUri") to the platform's app with Android's share intent: it answers success once the app
 * is started, and a failure when no app takes the intent.
 */
public class BaseShare {

    private final String packageName;

    protected BaseShare(String packageName) {
        this.packageName = packageName;
    }

    public void share(Activity activity, ShareContent content, SocialListener<Bundle> listener) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "message", "remark", "hashtag"}) {
            String value = content.data.getString(key);
            if (value != null && !value.isEmpty()) {
                // Non-empty values are joined by newlines in key order: title "Hi", an empty
                // message and hashtag "#win" give "Hi", a line break, then "#win".
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        Uri image = content.data.getParcelable("imageUri");
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, text.toString()).setType(image == null ? "text/plain" : "image/*");
        if (image != null) {
            // Grants the receiving app read access to the image URI, which it could not open
            // otherwise.
            intent.putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // No activity in that package takes the intent for that type, so nothing is started.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onFailure(-1, packageName + " is not installed");
            return;
        }
        activity.startActivity(intent);
        Bundle result = new Bundle();
        result.putString("packageName", packageName);
        listener.onSuccess(result);
    }
}
