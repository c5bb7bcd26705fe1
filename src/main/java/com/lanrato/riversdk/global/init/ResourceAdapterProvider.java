/*
 * Resolves each project-customizable resource adapter through ServiceRouter by a fixed route path,
 * and falls back to a default implementation when nothing is registered there. Every getter builds
 * its route and navigates again on each call. Whenever navigate yields null, it returns a newly
 * created default.
 */
package com.lanrato.riversdk.global.init;

import com.lanrato.riversdk.global.resource.BrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultBrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider;
import com.lanrato.riversdk.global.resource.DefaultUIAdapter;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.resource.UIAdapter;

import sdk.router.core.launcher.ServiceRouter;

/**
 * 获取项目相关的资源 adapter，未注册时使用默认实现
 */
public class ResourceAdapterProvider {

    public static final String BRAND_PATH = "/blanco/brand";
    public static final String UI_PATH = "/blanco/ui";
    public static final String LANGUAGE_PATH = "/blanco/language";
    public static final String PRIVACY_DIALOG_PATH = "/blanco/privacyDialog";

    public static BrandAdapter getBrandAdapter() {
        // Whatever is registered at this path must implement BrandAdapter, or this cast throws
        // ClassCastException.
        BrandAdapter adapter = (BrandAdapter) ServiceRouter.getInstance()
                .build(BRAND_PATH)
                .navigate();
        return adapter != null ? adapter : new DefaultBrandAdapter();
    }

    public static UIAdapter getUIAdapter() {
        UIAdapter adapter = (UIAdapter) ServiceRouter.getInstance()
                .build(UI_PATH)
                .navigate();
        return adapter != null ? adapter : new DefaultUIAdapter();
    }

    public static LanguageAdapter getLanguageAdapter() {
        // GlobalSDKUtils.initLanguage uses this adapter to remap a numeric configured language
        // code.
        LanguageAdapter adapter = (LanguageAdapter) ServiceRouter.getInstance()
                .build(LANGUAGE_PATH)
                .navigate();
        return null != adapter ? adapter : new DefaultLanguageAdapter();
    }

    public static PrivayDialogProvider getPrivacyDialogProvider() {
        // GlobalSDKManager's native privacy dialog uses this provider. It builds the dialog and,
        // through shouldRefuse, decides whether cancelling leads to the refusal dialog.
        PrivayDialogProvider provider = (PrivayDialogProvider) ServiceRouter.getInstance()
                .build(PRIVACY_DIALOG_PATH)
                .navigate();
        return provider != null ? provider : new DefaultPrivacyDialogProvider();
    }


}
