/*
 * Holder of a check's measured results that offers setters and toString only. Its values leave the
 * object through toString or through reflection, as when DcReportTask hands it to Gson.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/**
 * The measured results of a check, as reported to the DC server.
 */
public class DcAddBean {
    /**
     * Gson serializes by field name, so renaming a field changes the JSON key the DC server
     * receives.
     */
    private String sdkIp;
    private String dnsInfo;
    private String pingInfo;
    private String pingDetail;
    private String delayInfo;
    private String telnetResult;
    private String telnetDetail;

    public void setSdkIp(String sdkIp) {
        this.sdkIp = sdkIp;
    }

    public void setDnsInfo(String dnsInfo) {
        this.dnsInfo = dnsInfo;
    }

    public void setPingInfo(String pingInfo) {
        this.pingInfo = pingInfo;
    }

    public void setPingDetail(String pingDetail) {
        this.pingDetail = pingDetail;
    }

    public void setDelayInfo(String delayInfo) {
        this.delayInfo = delayInfo;
    }

    public void setTelnetResult(String telnetResult) {
        this.telnetResult = telnetResult;
    }

    public void setTelnetDetail(String telnetDetail) {
        this.telnetDetail = telnetDetail;
    }

    @Override
    public String toString() {
        // Any field never set prints as null.
        return "DcAddBean{sdkIp=" + sdkIp + ", dnsInfo=" + dnsInfo + ", pingInfo=" + pingInfo
                + ", pingDetail=" + pingDetail + ", delayInfo=" + delayInfo
                + ", telnetResult=" + telnetResult + ", telnetDetail=" + telnetDetail + "}";
    }
}
