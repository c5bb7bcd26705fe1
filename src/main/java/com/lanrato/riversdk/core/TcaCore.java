/*
 * Drives server-configured triggers and actions. A subclass requests a stage; the reply registers
 * triggers per event name and feeds data to the actions of that stage; later game events then fire
 * the matching action. runStage drops the stage's old triggers and hands off to the subclass's
 * handleRequest, which can build params with getRequestParams and call requestServer. A successful
 * reply is processed on a TaskExecutor task: handleData, then handleTcaData, then initActions on
 * the main thread. The action and trigger tables are static and shared by every subclass instance,
 * while the progress dialog belongs to each instance.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.Action;
import com.lanrato.riversdk.core.InterceptCallback;
import com.lanrato.riversdk.core.TcaEventCallback;
import com.lanrato.riversdk.core.ActionInterceptor;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TcaCore {

  // 定义一个映射表来保存注册的action, 全局注册，跨模块通用
  protected static final Map<String, Action> actions = new HashMap<>(8);

  // 定义一个映射表来保存事件和触发器的关系, 全局注册，跨模块通用
  // Server replies change it on the worker while games track events on their own thread, so the
  // trigger lists are read and changed only while holding the map's lock.
  protected static final Map<String, List<Trigger>> triggersByEvent = new ConcurrentHashMap<>();

  /**
   * Milliseconds after an interceptor is started before the lock dialog is closed, whether or not
   * the interceptor has answered.
   */
  private static final int DIALOG_DISMISS_DELAY = 3000;
  /**
   * Set when a lock dialog is shown and reset to null when it is dismissed, so a null check tells
   * whether this instance has one.
   */
  private SDKProgressDialog progressDialog;

  private boolean isDialogShowing() {
    return progressDialog != null && progressDialog.isShowing();
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Stage {
    /**
     * 本地
     */
    int LOCAL = 0;
    /**
     * 远程
     */
    int REMOTE = 1;
  }

  /**
   * 事件名称
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface EventName {
    String UPLOAD_LOG = "uploadLog";
    String GAME_BUTTON = "gameButton";
    String OPEN_RULE = "openRule";
    String APP_SCORE = "appScore";
    String SDK_POPUP = "sdkPopup";
    String REFRESH_RIVER_SDK = "refreshRiverSdk";
  }

  public abstract String getLogTag();

  public <T> void runStage(Context context, int stage, T callback, Map<String, String> params) {
    // Clearing under the map's lock keeps trackEvent and reply processing from seeing a list
    // mid-change; triggers of other stages stay in place.
    synchronized (triggersByEvent) {
      clearTriggers(stage);
    }
    handleRequest(context, stage, callback, params);
  }

  /**
   * 不同渠道处理自己的逻辑
   */
  protected abstract <T> void handleRequest(Context context, int stage, T callback, Map<String, String> params);

  private void trackStage(int stage) {
    if (stage == 2) {
      RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
    }
  }

  /**
   * 注册action
   */
  public static void register(String tcaActionTag, Action action) {
    // Empty tags and null actions are ignored; registering a second action under the same tag
    // replaces the first.
    if (StringUtils.isNotEmpty(tcaActionTag) && action != null) {
      actions.put(tcaActionTag, action);
    }
  }

  private <T> void handleTcaData(int stage, JSONObject obj, T callback) {
    // A missing taList becomes the string "null", which Gson parses to a null list, so
    // registerTriggers returns without changes.
    JSONArray taList = obj.optJSONArray("taList");
    Type triggerListType = new TypeToken<List<Trigger>>() {}.getType();
    List<Trigger> triggers = JsonUtils.getGson().fromJson(String.valueOf(taList), triggerListType);
    synchronized (triggersByEvent) {
      registerTriggers(triggers, stage);
    }
    for (Action action : actions.values()) {
      if (action.getStage() == stage) {
        LogHelper.i(getLogTag(), "handleTcaData action tag:" + action.getTag() + " stage:" + action.getStage());
        // Flag 1 is passed with the tca object, while handleData passes 0 with the data object, so
        // an action can tell the two calls apart.
        action.handleServerData(1, obj, callback);
      }
    }
  }

  /**
   * trigger清除
   */
  private void clearTriggers(int stage) {
    // Runs with the map lock already held by runStage.
    if (triggersByEvent.isEmpty()) {
      return;
    }
    for (List<Trigger> triggers : triggersByEvent.values()) {
      if (triggers == null || triggers.isEmpty()) {
        continue;
      }
      // Walks backwards so removing index i does not shift entries still to be visited; null
      // entries are dropped too. For example, [A stage 0, B stage 1] cleared for stage 0 leaves
      // [B]. Lists emptied this way stay in the map under their event name.
      for (int i=triggers.size()-1; i>=0; i--) {
        Trigger t = triggers.get(i);
        if (t == null || t.getStage() == stage) {
          triggers.remove(i);
        }
      }
    }
  }

  protected Map<String, String> getRequestParams(int stage, Map<String, String> requestExtParams) {
    // Merges the Bundle params of every action in this stage; on a key clash the action iterated
    // later wins, and HashMap iteration order is not fixed.
    Bundle requestParams = new Bundle();
    if (actions.size() > 0) {
      for (Action action : actions.values()) {
        if (action.getStage() != stage) {
          continue;
        }
        LogHelper.i(getLogTag(), "getRequestParams action tag:" + action.getTag() + " stage:" + action.getStage());
        Bundle actionParams = action.getRequestParams();
        if (actionParams != null && actionParams.size() > 0) {
          requestParams.putAll(actionParams);
        }
      }
    }
    Map<String, String>  params = RequestEntity.obtain(requestParams);
    // Extra params are added after the action params, so they override an action value under the
    // same key.
    if (requestExtParams != null && requestExtParams.size() > 0) {
      params.putAll(requestExtParams);
    }
    return params;
  }

  private void dismissDialog() {
    // Checked on the calling thread before posting, so nothing is queued when no dialog is up.
    if (!isDialogShowing()) {
      return;
    }
    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtils.dismissDialog(progressDialog);
        progressDialog = null;
      }
    });
  }

  /**
   * 发送请求，处理action handler
   */
  protected <T> void requestServer(final Context context, final int stage, final T callback, final String url, Map<String, String> params) {
    LogHelper.d(getLogTag(), "requestServer url:" + StringUtils.valueOf(url));
    LogHelper.d(getLogTag(), "requestServer params:" + StringUtils.valueOf(params));
    // Writes into the caller's map, so params must be modifiable.
    params.put("isMerge", "1");
    // The reply callback keeps only the application context, not the passed context.
    final Context appContext = context.getApplicationContext();
    NetworkClient.getInstance().sendRequest(context, url, params,
            new JsonCallback<JSONObject>() {
              @Override
              public void callbackSuccess(JSONObject object) {
                handleServerReturn(appContext, stage, object, callback);
              }

              @Override
              public void callbackError(String error) {
                // Errors are only logged; no action or callback is told and no retry is made.
                LogHelper.d(getLogTag(), "requestServer error!! url:" + url);
              }
            });
  }

  private <T> void handleServerReturn(final Context context, final int stage, final JSONObject object, final T callback) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        LogHelper.d(getLogTag(), "handleServerReturnSucc success, result:" + StringUtils.valueOf(object));
        int result = object.optInt("result");
        final JSONObject obj = object.optJSONObject("data");
        // Only result 1 with a non-null data object goes on; any other reply is dropped after the
        // log above.
        if (result == 1 && obj != null) {
          // Order matters. Actions first get the data object; then the tca block registers
          // triggers and feeds the actions again; only after that are the stage's actions
          // initialised on the main thread.
          handleData(stage, obj, callback);
          JSONObject tcaObj = obj.optJSONObject("tca");
          LogHelper.d(getLogTag(), "handleServerReturnSucc success, tcaData:" + StringUtils.valueOf(tcaObj));
          if (tcaObj != null) {
            handleTcaData(stage, tcaObj, callback);
          }
          initActions(context, stage);
          trackStage(stage);
        }
      }
    };
    TaskExecutor.getInstance().execute(task);
  }

  /**
   * 处理action的handleReturnSucc
   */
  private <T> void handleData(int stage, JSONObject obj, T callback) {
    LogHelper.i(getLogTag(), "handleData curr stage:" + stage);
    for (Action action : actions.values()) {
      if (action.getStage() == stage) {
        LogHelper.i(getLogTag(), "handleData action tag:" + action.getTag() + " stage:" + action.getStage());
        action.handleServerData(0, obj, callback);
      }
    }
  }

  protected void initActions(final Context context, final int stage) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        LogHelper.i(getLogTag(), "initActionInMainThread curr stage:" + stage);
        for (Action action : actions.values()) {
          if (action.getStage() == stage) {
            LogHelper.i(getLogTag(), "initActionInMainThread action tag:" + action.getTag() + " stage:" + action.getStage());
            action.init(context);
          }
        }
      }
    };
    TaskExecutor.getInstance().runOnMainThread(task);
  }

  /**
   * 注册trigger
   */
  private void registerTriggers(List<Trigger> triggers, int stage) {
    // Runs with the map lock already held by handleTcaData.
    if (triggers == null || triggers.isEmpty()) {
      return;
    }
    for (Trigger trigger : triggers) {
      if (trigger == null || !trigger.isValid()) {
        continue;
      }
      List<Trigger> eventTriggers = triggersByEvent.get(trigger.getEventName());
      // The first trigger for an event name creates its list.
      if (eventTriggers == null) {
        eventTriggers = new ArrayList<>();
        triggersByEvent.put(trigger.getEventName(), eventTriggers);
      }
      // A trigger equal under Trigger.equals is replaced rather than duplicated, so a repeated
      // reply keeps one copy and the newer object wins.
      if (eventTriggers.contains(trigger)) {
        eventTriggers.remove(trigger);
      }
      // The stage is stamped here so clearTriggers can later remove exactly this stage's triggers.
      trigger.setStage(stage);
      eventTriggers.add(trigger);
    }
  }

  public void trackEvent(String eventName, String detail) {
    trackEvent("", eventName, detail, null);
  }

  public void trackEvent(String scenes, String eventName, String detail) {
    trackEvent(scenes, eventName, detail, null);
  }

  public void trackEvent(String scenes, final String eventName, final String detail, final TcaEventCallback callback) {
    if (StringUtils.isEmpty(eventName)) {
      if (callback != null) {
        callback.onNotTriggered(scenes, eventName, detail);
      }
      return;
    }
    // The unlocked containsKey is only a quick filter. The list is then copied under the lock, so
    // matching runs on a snapshot while replies and executeTrigger change the real list.
    if (!triggersByEvent.isEmpty() && triggersByEvent.containsKey(eventName)) {
      boolean sendEvent = false;
      List<Trigger> eventTriggers;
      synchronized (triggersByEvent) {
        eventTriggers = new ArrayList<>(triggersByEvent.get(eventName));
      }
      for (final Trigger trigger : eventTriggers) {
        if (trigger == null || !trigger.match(scenes, eventName, detail)) {
          continue;
        }
        final Action action = actions.get(trigger.getTcaAction());
        // A trigger whose action tag has no registered Action is skipped, and the next trigger is
        // tried.
        if (action == null) {
          continue;
        }
        // Only the first match with a registered action counts. If that action is inactive,
        // nothing runs and onNotTriggered is called.
        if (!action.isActivated()) {
          LogHelper.i(getLogTag(), "trigger action=" + action.getTag() + " is inActivated！");
          break;
        }
        sendEvent = true;
        // The action runs later on the main thread against the current Activity, so trackEvent
        // returns first and onTriggered or onInterrupted arrives afterwards.
        Runnable task = new Runnable() {
          @Override
          public void run() {
            executeTrigger(RiverSDKApplicationProxy.getCurrentActivity(), trigger, action, callback);
          }
        };
        TaskExecutor.getInstance().runOnMainThread(task);
        break;
      }
      if (!sendEvent && callback != null) {
        callback.onNotTriggered(scenes, eventName, detail);
      }
    } else {
      if (callback != null) {
        callback.onNotTriggered(scenes, eventName, detail);
      }
    }
  }

  protected void executeTrigger(final Context context, final Trigger trigger, final Action action, final TcaEventCallback callback) {
    // Green-channel triggers bypass any interceptor. For a non-repeatable action the trigger is
    // removed first, so the same event cannot fire it again.
    if (trigger.isGreenChannel()) {
      if (!action.isRepeatable()) {
        synchronized (triggersByEvent) {
          triggersByEvent.get(trigger.getEventName()).remove(trigger);
        }
      }
      // 直接通过
      action.execute(context, trigger);
      if (callback != null) {
        callback.onTriggered(trigger);
      }
      return;
    }
    ActionInterceptor interceptor = getInterceptor(trigger);
    if (interceptor != null) {
      // The lock dialog is requested only when the trigger asks for it and none is already
      // showing.
      if (trigger.isLock() && !isDialogShowing()) {
        showProgressDialog(context);
      }
      interceptor.intercept(context, trigger, action, new InterceptCallback() {
        @Override
        public void onContinue(Trigger trigger, JSONObject params) {
          dismissDialog();
          // The trigger stays registered only when the interceptor passes params with isContinue
          // true; null params remove it, whatever the action's repeatable flag.
          if (params == null || !params.optBoolean("isContinue")) {
            synchronized (triggersByEvent) {
              triggersByEvent.get(trigger.getEventName()).remove(trigger);
            }
          }
          action.execute(context, trigger);
          if (callback != null) {
            callback.onTriggered(trigger);
          }
        }

        @Override
        public void onInterrupt(Trigger trigger, String msg) {
          dismissDialog();
          LogHelper.i(getLogTag(), "tcaAction:" + trigger.getTcaAction() + " interrupt!!");
          if (callback != null) {
            callback.onInterrupted(trigger);
          }
        }
      });
      // If a dialog is showing once intercept returns, it is closed DIALOG_DISMISS_DELAY ms later
      // even if no answer has come.
      scheduleDialogDismiss();
    } else {
      // Without an interceptor the action runs at once and the trigger stays registered.
      action.execute(context, trigger);
      if (callback != null) {
        callback.onTriggered(trigger);
      }
    }
  }

  private void showProgressDialog(Context context) {
    Activity activity;
    // A non-Activity context falls back to the current Activity; if that Activity is not valid, no
    // dialog is shown.
    if (context instanceof Activity) {
      activity = (Activity) context;
    } else {
      activity = RiverSDKApplicationProxy.getCurrentActivity();
    }
    if (!AppUtils.isActivityValid(activity)) {
      return;
    }
    final Activity dialogActivity = activity;
    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Rechecked on the main thread, so two queued show tasks create only one dialog.
        if (progressDialog == null) {
          progressDialog = new SDKProgressDialog(dialogActivity);
          progressDialog.showDialog();
        }
      }
    });
  }

  private void scheduleDialogDismiss() {
    if (!isDialogShowing()) {
      return;
    }
    TaskExecutor.getInstance().postDelayed(new Runnable() {
      @Override
      public void run() {
        AppUtils.dismissDialog(progressDialog);
        progressDialog = null;
      }
    }, DIALOG_DISMISS_DELAY);
  }

  /**
   * The default gives no interceptor, so every trigger runs directly; subclasses can override this
   * to gate triggers.
   */
  protected ActionInterceptor getInterceptor(Trigger trigger) {
    return null;
  }
}
