package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** A pay agent: loads its fee file on init and hands each payment's result to whoever called pay. */
public abstract class BasePayAgent {
    private static final String TAG = "BasePayAgent";
    protected FeeInfo mFeeInfo;
    private boolean mInited;

    public abstract String getFeeInfoFileName();

    public abstract int getPayType();

    public abstract int getPayAttribute();

    public abstract boolean init(Activity act);

    public abstract void pay(Activity act, PayParams args);

    public boolean isInited() {
        return mInited;
    }

    protected boolean initFeeInfo(Context context) {
        FeeInfo info = new FeeInfo();
        if (!info.loadXmlFile(context, getFeeInfoFileName())) {
            return false;
        }
        mFeeInfo = info;
        return true;
    }

    protected void onInitFinish() {
        mInited = true;
    }

    public void onPayFinish(PayParams args) {
        Log.i(TAG, getClass().getSimpleName() + " pay " + args.getPayId() + " result " + args.getPayResult());
        if (args.getListener() != null) {
            args.getListener().onPayFinish(args);
        }
    }
}
