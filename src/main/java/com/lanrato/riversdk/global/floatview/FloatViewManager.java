/*
 * Keeps one manager, held by a lazily loaded holder class, that adds an icon view straight into
 * the activity's content frame. show finds any earlier icon by its tag and removes it, so repeated
 * calls leave a single icon. The page address is built from the config's url only when the icon is
 * clicked.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.url.WebUrlHelper;

import org.json.JSONObject;

/**
 * The SDK's float icon, shown over the game once a role has entered a server, as the server's
 * riverSdk config says.
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";

    private Context appContext;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FloatViewManager INSTANCE = new FloatViewManager();
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Puts the icon over the activity's content, replacing one shown before; a click opens the
     * config's url with the session in an SDK page. Main thread only.
     */
    public void show(final Activity activity, RoleData roleData, JSONObject config) {
        LogHelper.d(TAG, "show server=" + roleData.getServerId() + " config=" + config);
        // optString gives an empty string when the config has no url. A click still opens
        // WebUrlHelper.build of that empty string.
        final String url = config.optString("url");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The TAG string doubles as the view tag, and that tag is how an earlier icon is found.
        View old = content.findViewWithTag(TAG);
        if (old != null) {
            content.removeView(old);
        }
        ImageView icon = new ImageView(activity);
        icon.setTag(TAG);
        icon.setImageResource(ResourceUtils.getDrawableId(activity, "tca_float_icon"));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtil.openWebView(activity, WebUrlHelper.build(url));
            }
        });
        // Converts 48 density-independent pixels to pixels, for example 96 on a screen of density
        // 2.0. The cast drops any fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Pinned to the start edge and centred vertically, drawn on top of the views already in
        // the frame.
        content.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
