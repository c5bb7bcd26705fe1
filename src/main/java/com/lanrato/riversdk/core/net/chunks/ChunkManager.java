package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;

/**
 * Keeps the folder where request bodies are cut into chunks for upload. At start the chunks an
 * earlier run left behind are removed.
 */
public class ChunkManager {
    private static final String TAG = "ChunkManager";
    private static final String CHUNK_DIR = "riversdk_chunks";

    private ChunkManager() {
    }

    public static void init(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), CHUNK_DIR);
        File[] leftovers = dir.listFiles();
        if (leftovers != null) {
            for (File file : leftovers) {
                if (!file.delete()) {
                    LogHelper.w(TAG, "init cannot delete " + file.getName());
                }
            }
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogHelper.w(TAG, "init cannot create " + dir.getPath());
        }
    }
}
