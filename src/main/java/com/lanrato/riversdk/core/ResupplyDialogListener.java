/*
 * Base callback for resupply dialogs, adding an abstract error hook that takes the exception.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.callback.BaseCallback;

public abstract class ResupplyDialogListener extends BaseCallback {

    /**
     * 出错时的回调
     */
    public abstract void onError(Exception e);
}
