package com.tortatix.easdk_pay.alipay;

import java.util.Map;

/**
 * The result map payV2 returns: resultStatus ("9000" is paid) and memo. A null map gives nulls.
 */
public class PayResult {
	private String resultStatus;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
