package com.lanreLio;

/** One payment: what the caller asks for, and the result that comes back to it. */
public class PayParams {
    /** Receives the result of a payment. */
    public interface PayResultListener {
        void onPayFinish(PayParams params);
    }

    private final int payId;
    private final int payPrice;
    private final String userdata;
    private final PayResultListener listener;
    private String payCode;
    private String payDesc;
    private int payResult;

    /** {@code payPrice} is in fen (a hundredth of a yuan); {@code listener} gets the result. */
    public PayParams(int payId, int payPrice, String userdata, PayResultListener listener) {
        this.payId = payId;
        this.payPrice = payPrice;
        this.userdata = userdata;
        this.listener = listener;
    }

    public int getPayId() {
        return payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public String getUserdata() {
        return userdata;
    }

    PayResultListener getListener() {
        return listener;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    /** 0 paid, 1 not paid, -2 the agent was not initialised, -3 no such fee item. */
    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }
}
