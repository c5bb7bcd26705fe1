/*
 * Turns a store purchase result into a notification for the caller's ResultCallback.
 * handlePurchaseResult wraps that callback in a PurchaseCallback and sends it to
 * PurchaseDispatcher with the result; createCallback returns the same wrapper to callers. When
 * PurchaseCallback.onResult runs, it builds a chain of purchase handlers and hands them a
 * CallbackEvent carrying the store platform, purchase info, status code, params and the caller's
 * callback. The static disabled flag, set by setDisabled, is shared by every callback and
 * suppresses result dialogs. The deprecated onResult_Old path maps store codes through errorKeys
 * and shows its dialogs itself.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.chain.CallbackEvent;
import com.lanrato.riversdk.core.callback.chain.EventHandler;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.dispatch.PurchaseDispatcher;
import com.lanrato.riversdk.core.purchase.flow.handler.BasePurchaseHandler;
import com.lanrato.riversdk.core.purchase.flow.handler.DialogPurchaseHandler;
import com.lanrato.riversdk.core.purchase.flow.handler.UploadPurchaseHandler;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseResultHandler {
    public static final String DATA_NULL_MESSAGE = "data is null";

	/**
	 * Shared by all PurchaseCallback instances through isDisabled. It is passed to
	 * BasePurchaseHandler and checked by showTip and showLackPermissionDialog.
	 */
	private static boolean disabled = false;

    /**
     * Maps a store code to the name of a string resource; only onResult_Old reads it. Several
     * codes share one name: -3, -1 and 2 all map to r1_gp_service_disconnect.
     */
    @Deprecated
    public static SparseArray<String> errorKeys = new SparseArray<String>(16);

	static {
		errorKeys.put(-3, "r1_gp_service_disconnect");
		errorKeys.put(-2, "r1_gp_purchase_error");
		errorKeys.put(-1, "r1_gp_service_disconnect");
		errorKeys.put(1, "r1_gp_user_canceled");
		errorKeys.put(2, "r1_gp_service_disconnect");
		errorKeys.put(3, "r1_gp_service_unavailable");
		errorKeys.put(4, "r1_gp_item_unavailable");
		errorKeys.put(5, "r1_gp_purchase_error");
		errorKeys.put(6, "r1_gp_purchase_error");
		errorKeys.put(7, "r1_gp_item_already_owned");
		errorKeys.put(8, "r1_gp_item_not_owned");
	}

    /**
     * 解析形如 [x][y]z 的字符串
     *
     * @param tripleStr
     *            待解析的字符串
     * @return List 依次为三个分组的值，不匹配时返回null
     */
    public static List<String> parseTriple(String tripleStr) {
        try {
            // The groups are greedy. With extra bracket pairs, the first group runs to the
            // last-but-one closing bracket: "[a][b][c]d" gives "a][b", "c", "d". Because find() is
            // used, leading text before the first bracket is skipped.
            String reg = "\\[(.*)\\]\\[(.*)\\](.*)";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(tripleStr);
            if (matcher.find()) {
                List<String> tripleList = new ArrayList<String>();
                tripleList.add(matcher.group(1));
                tripleList.add(matcher.group(2));
                tripleList.add(matcher.group(3));
                return tripleList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 禁用google支付结果的UI提示
     *
     * @param disableGPDialog
     */
    public static void setDisabled(boolean disableGPDialog) {
        disabled = disableGPDialog;
    }

    public static SDKCallback createCallback(Activity activity, PurchaseInfo info, int dialogThemeColor,
                                             SDKCallback callback) {
        return createCallback(activity, info, dialogThemeColor, true, callback);
    }

    /**
     * Returns null instead of a wrapper when callback is null.
     */
    public static SDKCallback createCallback(Activity activity, PurchaseInfo info, int dialogThemeColor, boolean uploadMsg,
                                             SDKCallback callback) {
        if (callback == null) {
            return null;
        } else {
            return new PurchaseCallback(activity, info, dialogThemeColor, uploadMsg, callback);
        }
    }

    public static void handlePurchaseResult(Activity activity, int dialogThemeColor,
                                            PurchaseInfo purchaseInfo, int resultCode, String resultMsg, ResultCallback callback) {
        handlePurchaseResult(activity, dialogThemeColor, true, purchaseInfo, resultCode, resultMsg, callback);
    }

    public static void handlePurchaseResult(Activity activity, int dialogThemeColor, boolean uploadMsg,
                                            PurchaseInfo purchaseInfo, int resultCode, String resultMsg, ResultCallback callback) {
        // With a null callback nothing is dispatched at all.
        if (callback == null) {
            return;
        }

        PurchaseDispatcher.dispatch(purchaseInfo, resultCode, resultMsg, null,
                new PurchaseResultHandler.PurchaseCallback(activity, purchaseInfo, dialogThemeColor, uploadMsg, callback));
    }

    public static Pair<String, String> parsePair(String pairStr) {
        try {
            // Greedy like parseTriple. "[6]data is null" gives ("6", "data is null"), while
            // "[1]x[2]y" gives ("1]x[2", "y").
            String reg = "\\[(.*)\\](.*)";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(pairStr);
            if (matcher.find()) {
                return new Pair<String, String>(matcher.group(1), matcher.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries one purchase's info, dialog settings and the caller's ResultCallback. The activity
     * sits behind a SoftReference, so activityRef.get() can return null after memory pressure;
     * that value is passed on as is to the handlers and to the resource lookups.
     */
    public static class PurchaseCallback extends SDKCallback {
        private PurchaseInfo purchaseInfo;
        private SoftReference<Activity> activityRef;
        /**
         * A value of -1 also turns dialogs off for this callback; see isDisabled.
         */
        private int dialogThemeColor;
        /**
         * Stays true when the constructor without uploadMsg is used.
         */
        private boolean uploadMsg = true;
        private ResultCallback callback;

        public PurchaseCallback(Activity activity, PurchaseInfo purchaseInfo, int dialogThemeColor,
                                ResultCallback callback) {
            this.activityRef = new SoftReference<Activity>(activity);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.callback = callback;
        }

        public PurchaseCallback(Activity activity, PurchaseInfo purchaseInfo, int dialogThemeColor,
                                boolean uploadMsg, ResultCallback callback) {
            this.activityRef = new SoftReference<Activity>(activity);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.uploadMsg = uploadMsg;
            this.callback = callback;
        }

        /**
         * Only fills in a default when params has no non-empty msg. It writes the default back
         * into params so later steps and the caller see it. Code -1 selects r1_user_cancel; any
         * other code selects r1_gp_purchase_error.
         */
        @Deprecated
        private String resolveMessage(int code, Map<String, String> params) {
            String general_errMsg = params.get("msg");
            if (StringUtils.isEmpty(general_errMsg)) {
                general_errMsg = code == -1 ? ResourceUtils.getString(activityRef.get(), "r1_user_cancel")
                        : ResourceUtils.getString(activityRef.get(), "r1_gp_purchase_error");
                params.put("msg", general_errMsg);
            }
            return general_errMsg;
        }

        /**
         * When dialogs are disabled it returns before touching params, so msg keeps its earlier
         * value. Otherwise msg becomes "[6]" (for code 6) followed by the lack-of-permission text,
         * and that text is shown with the r1_goto_activate button label.
         */
        @Deprecated
        private void showLackPermissionDialog(int code, Map<String, String> params) {
            if (isDisabled()) {
                return;
            }

            String str_lack_perm = ResourceUtils.getString(activityRef.get(), "r1_gp_store_lack_of_perm");
            String str_goto_activate = ResourceUtils.getString(activityRef.get(), "r1_goto_activate");
            String text = "[" + code + "]" + str_lack_perm;
            params.put("msg", text);
            PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor,
                    PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM);
            dialog.setText(text).setButtonText(str_goto_activate).show();
        }

        @Override
        public void onResult(int resultCode, Map<String, String> payResultData) {
            // The chain is built per result, innermost first. BasePurchaseHandler gets the
            // disabled state and no next handler. UploadPurchaseHandler wraps it only when
            // uploadMsg is true. DialogPurchaseHandler wraps whatever came before, so the event
            // enters at the dialog handler.
            EventHandler eventHandler = new BasePurchaseHandler(activityRef.get(), dialogThemeColor, isDisabled(), null);
            if (uploadMsg) {
                eventHandler = new UploadPurchaseHandler(activityRef.get(), eventHandler);
            }
            eventHandler = new DialogPurchaseHandler(activityRef.get(), eventHandler);


            CallbackEvent.EventData eventData = new CallbackEvent.EventData();
            // The platform is the RiverSDK.Store setting, read when the result arrives rather than
            // when the wrapper was built.
            eventData.setPlatform(GameConfig.getInstance().getSdkConfig().getStringData("RiverSDK.Store"));
            eventData.setPurchaseInfo(purchaseInfo);
            eventData.setStatusCode(resultCode);
            eventData.setParams(payResultData);
            // The caller's callback travels inside the event; this method never calls it directly,
            // so notifying it is left to the handler chain.
            eventData.setCallback(callback);

            CallbackEvent event = new CallbackEvent(eventData);
            eventHandler.handle(event);
        }

        @Deprecated
        public void onResult_Old(int resultCode, Map<String, String> payResultData) {
            // A null map is replaced so that the error fields and msg can be written into it.
            if (payResultData == null) {
                payResultData = new HashMap<>(8);
            }

            // Code 1 goes straight to the callback with no message handling; any other code gets
            // errorCode, errorMsg and a resolved msg first.
            if (resultCode == 1) {
                notifyCallback(resultCode, payResultData, callback);
            } else {
                String message = resolveMessage(resultCode, payResultData);
                payResultData.put("errorCode", String.valueOf(resultCode));
                payResultData.put("errorMsg", message);
                String code = null;
                // Worked cases: a message with no leading bracket is shown unchanged. "[abc]..."
                // fails parseInt and is shown unchanged. "[6]data is null" opens the permission
                // dialog. "[3]..." is rewritten to "[3]" followed by the r1_gp_service_unavailable
                // text.
                Pair<String, String> pair = PurchaseResultHandler.parsePair(message);
                if (null == pair) {
                    showTip(message);
                    notifyCallback(resultCode, payResultData, callback);
                    return;
                }

                code = pair.first;
                String detailMessage = pair.second;

                // -127 marks a bracket value that is not an integer, so a message that literally
                // starts with "[-127]" is handled the same way.
                int storeCode = -127;
                try {
                    storeCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (storeCode == -127) {
                    showTip(message);
                    notifyCallback(resultCode, payResultData, callback);
                    return;
                }

                if (storeCode == 6 && PurchaseResultHandler.DATA_NULL_MESSAGE.equals(detailMessage)) {
                    showLackPermissionDialog(storeCode, payResultData);
                    notifyCallback(resultCode, payResultData, callback);
                    return;
                }

                String errorKey = errorKeys.get(storeCode);
                if (StringUtils.isEmpty(errorKey)) {
                    showTip(message);
                    notifyCallback(resultCode, payResultData, callback);
                } else {
                    String defaultMsg = ResourceUtils.getString(activityRef.get(), errorKey);
                    String text = "[" + storeCode + "]";
                    // When the resource text is empty, the store's own detail text follows the
                    // bracketed code instead.
                    if (TextUtils.isEmpty(defaultMsg)) {
                        text += detailMessage;
                    } else {
                        text += defaultMsg;
                    }

                    // Only msg is rewritten; errorMsg keeps the message as it was before mapping.
                    payResultData.put("msg", text);
                    showTip(text);
                    notifyCallback(resultCode, payResultData, callback);
                }
            }

        }

        @Deprecated
        private void notifyCallback(int resultCode, Map<String, String> payResultData, ResultCallback callback) {
            callback.onResult(resultCode, payResultData);
        }

        @Deprecated
        private void showTip(String text) {
            if (isDisabled()) {
                return;
            }
            PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor);
            dialog.setText(text).show();
        }

        /**
         * True when the global flag is set or this callback was built with theme colour -1.
         */
        private boolean isDisabled() {
            return disabled || dialogThemeColor == -1;
        }
    }
}
