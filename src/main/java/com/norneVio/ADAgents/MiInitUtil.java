package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.Log;

import com.norneVio.ADSourceParam;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MiInitUtil {
    /**
     * Process-wide guard: MimoSdk.init is attempted only by the first caller. It is reset when init
     * fails, so a later call tries again.
     */
    private static boolean canInitSdk=true;

    /**
     * Set only on init success. Later callers see it and are told success immediately.
     */
    static boolean successFlag;
    public static void initMiSdk(ADSourceParam adSourceParam, final Activity activity, final MiInitListener listener){

        try {
            String appId = adSourceParam.getAppId();
            Log.d("MiInitUtil","appId="+appId);
            // This check-then-set is not synchronized. It relies on being called from one thread
            // at a time.
            if(canInitSdk){
                canInitSdk=false;

                //调用SDK初始化方法
                MimoSdk.init(activity, appId, "fake_app_key","fake_app_token",
                        new IMimoSdkListener() {
                            @Override
                            public void onSdkInitSuccess() {
                                Log.d("MiInitUtil","mimo init success");
                                successFlag=true;
                                listener.initSuccess();
                            }

                            @Override
                            public void onSdkInitFailed() {
                                Log.d("MiInitUtil","mimo init fail");
                                // The next call starts init again instead of taking the delayed
                                // "initing" path.
                                canInitSdk=true;
                                listener.initFail("mimo init fail");
                            }

                        });

            }else{
                if(successFlag){
                    listener.initSuccess();
                }else{
                    // While the first init is pending, later callers are answered after a 1s
                    // delay on the UI thread. The message contains "initing", which MiAgent
                    // treats as a reason to retry.
                    new Thread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        //休眠1秒
                                        Thread.sleep(1000);
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    public void run() {
                                                        listener.initFail("mimo initing");
                                                    }
                                                });
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                }

            }

        } catch (Exception e) {
            Log.d("MiInitUtil","init error="+e.getMessage());
            // Exceptions thrown by the listener's own callbacks are also caught here and reported
            // as an init failure.
            listener.initFail("init error="+e.getMessage());
        }
    }
}
