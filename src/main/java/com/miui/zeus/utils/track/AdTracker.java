/*
 * Sends ad tracking events through one shared analytics instance, which is created when the class
 * loads and whose debug mode follows the app environment. Events can be built from a track type
 * and event names, optionally with third-party monitor URLs, or from a raw parameter map, or
 * passed in as a ready Action. Every path except track2 ends in send, which drops a null action or
 * an empty config key and picks the app id. track2 is the only method gated by isTrackAllowed, and
 * it queues the call on the shared task executor with a fixed package name and an id type chosen
 * by privacy consent.
 */
package com.miui.zeus.utils.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppEnv;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.PrivacyUtils;
import com.miui.zeus.utils.TaskExecutor;
import com.miui.zeus.utils.task.Task;
import com.miui.zeus.utils.net.NetworkUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class AdTracker {
   private static final String logTag = "TrackUtils";
   /**
    * Set once in the static initializer below and used by every tracking path.
    */
   static Analytics analytics;

   static {
      analytics = Analytics.getInstance(AppEnv.getContext());
      analytics.setDebugOn(AppEnv.isDebug());
   }

   private AdTracker() {
   }

   /**
    * The permission check runs on the caller's thread, while getIdType is read later, when the
    * queued task runs.
    */
   public static void track2(final String configKey, final Action action) {
      if (!isTrackAllowed()) {
         Logger.w("TrackUtils", "Track is not allowed.");
      } else {
         if (action != null && !TextUtils.isEmpty(configKey)) {
            TaskExecutor.EXECUTOR.execute(new Task("TrackUtils", "doTrack") {
               @Override
               protected void execute() throws Exception {
                  AdTracker.analytics.getTracker(configKey).track("com.miui.systemAdSolution", action, AdTracker.getIdType());
               }
            });
         } else {
            Logger.w("TrackUtils", "Empty config key or null action");
         }

      }
   }

   public static void trackForDefaultPackage(Action action, String configKey) {
      send(action, configKey, AppEnv.getContext().getPackageName());
   }

   public static void trackAll(TrackType type, String[] events, String configKey, Set<String> urls) {
      trackAllForPackage(type, events, configKey, AppEnv.getContext().getPackageName(), urls);
   }

   /**
    * Returns early on no events or an empty config key; each event is sent as its own action, and
    * empty names are dropped by trackEventForPackage.
    */
   public static void trackAllForPackage(TrackType type, String[] events, String configKey, String packageName, Set<String> urls) {
      if (CollectionUtils.isEmpty(events) || TextUtils.isEmpty(configKey)) {
         return;
      }

      for(int i = 0; i < events.length; ++i) {
         String event = events[i];
         trackEventForPackage(type, event, configKey, packageName, urls);
      }

   }

   public static void trackEvent(TrackType trackType, String eventName, String configKey, Set<String> urls) {
      trackEventForPackage(trackType, eventName, configKey, AppEnv.getContext().getPackageName(), urls);
   }

   public static void trackEventForPackage(TrackType type, String event, String configKey, String packageName, Set<String> urls) {
      if (type == null || TextUtils.isEmpty(event) || analytics == null) {
         return;
      }

      if (TextUtils.isEmpty(configKey)) {
         return;
      }
      String typeName = type.name();

      Context context = AppEnv.getContext();
      // Carries the event name under "ex", the current network type under "n" and the type name
      // under "e", which also names the action.
      Action action = Actions.newAdAction(typeName)
              .addParam("ex", event)
              .addParam("n", NetworkUtils.getNetworkType(context))
              .addParam("e", typeName);

      // Monitor URLs are attached only when the action is an AdAction; the log joins them with a
      // trailing comma, so {"a","b"} prints as "a,b," in set order.
      if (CollectionUtils.isNotEmpty(urls) && action instanceof AdAction) {
         AdAction adAction = (AdAction) action;
         adAction.addAdMonitor(new ArrayList<String>(urls));

         StringBuffer buffer = new StringBuffer();
         for (String s : urls) {
            buffer.append(s).append(",");
         }
         Logger.i("TrackUtils", "The third monitor urls is " + buffer);
      }
      Logger.d("TrackUtils", "Track " + typeName + " " + event);
      send(action, configKey, packageName);
   }

   /**
    * Reports a GUID id only after the privacy agreement is accepted, and the default type
    * otherwise.
    */
   static LogEvent.IdType getIdType() {
      return !PrivacyUtils.isAgreed() ? LogEvent.IdType.TYPE_DEFAULT : LogEvent.IdType.TYPE_GUID;
   }

   public static void trackMap(String configKey, String packageName, Map<String, String> paramMap) throws Exception {
      // Nothing to send without a package, a config key or params.
      if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(configKey) || CollectionUtils.isEmpty(paramMap)) {
         return;
      }

      // The "e" entry names the action and is also added as a parameter along with every other
      // entry.
      String eventType = paramMap.get("e");
      Action action = Actions.newAdAction(eventType);
      for (Map.Entry<String, String> entry : paramMap.entrySet()) {
         action.addParam(entry.getKey(), entry.getValue());
         Log.i(Logger.getTag("TrackUtils"), String.format("%s:%s", entry.getKey(), entry.getValue()));
      }

      Log.i(Logger.getTag("TrackUtils"), "appId:" + packageName);
      send(action, configKey, packageName);
   }

   /**
    * Config keys starting with "mimosdk_" are reported under one fixed app id, so "mimosdk_x" maps
    * to it while "other" keeps defaultAppId.
    */
   private static String resolveAppId(String configKey, String defaultAppId) {
      if (!TextUtils.isEmpty(configKey) && configKey.startsWith("mimosdk_")) {
         return "sdk.union.mimo";
      }
      return defaultAppId;
   }

   private static void send(Action action, String configKey, String packageName) {
      if (action == null || TextUtils.isEmpty(configKey)) {
         return;
      }

      String resolvedPackage = AdTracker.resolveAppId(configKey, packageName);
      Logger.i("TrackUtils", "Track, AppId: " + resolvedPackage + ", ConfigKey: " + configKey + ", Action: " + action);
      // Uses the two-argument track call, with no id type, unlike track2.
      analytics.getTracker(configKey).track(resolvedPackage, action);
   }

   /**
    * Tracking is allowed when privacy has not been agreed to, or when it has been agreed to and
    * tracking is enabled.
    */
   private static boolean isTrackAllowed() {
      return !PrivacyUtils.isAgreed() || PrivacyUtils.isTrackEnabled(AppEnv.getContext());
   }
}
