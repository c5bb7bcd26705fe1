/*
 * Adds no members to SDKJSMethod; GlobalWebContentView registers it under the name sdkCtrl.
 */
package com.lanrato.riversdk.global.webview.model;

import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * The JavaScript bridge object of the global platform's pages.
 */
public class GlobalJSMethod extends SDKJSMethod {

    public GlobalJSMethod() {
    }
}
