package com.tortatix.dfga.sdk.netcheck.bean;

/**
 * Limits of a game server's ping: packet loss in percent, average and maximum delay in ms.
 */
public class ThresholdBean {
    private int packetLoss;
    private int delayAvg;
    private int delayMax;

    public int getPacketLossThreshold() {
        return packetLoss;
    }

    public int getDelayAvgThreshold() {
        return delayAvg;
    }

    public int getDelayMaxThreshold() {
        return delayMax;
    }

    @Override
    public String toString() {
        return "ThresholdBean{packetLoss=" + packetLoss + ", delayAvg=" + delayAvg + ", delayMax=" + delayMax + "}";
    }
}
