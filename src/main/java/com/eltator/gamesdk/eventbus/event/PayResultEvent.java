package com.eltator.gamesdk.eventbus.event;

/**
 * Posted on the EventBus when a payment outside the pay dialog ends (a pay activity's result, the
 * native pay stand-in); PayDialog receives it. Codes: 10 success, 11 failure, 33 cancelled,
 * 10033 another outcome whose message is shown as given.
 */
public class PayResultEvent {

    private final int payCode;
    private final String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
