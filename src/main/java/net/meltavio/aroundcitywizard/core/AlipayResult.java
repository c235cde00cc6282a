package net.meltavio.aroundcitywizard.core;

import java.util.Map;

/**
 * The map that Alipay's PayTask.payV2 returns: resultStatus ("9000" is paid), result and memo.
 */
public class AlipayResult {
	private String resultStatus = "";
	private String result = "";

	public AlipayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		if (rawResult.get("resultStatus") != null) {
			resultStatus = rawResult.get("resultStatus");
		}
		if (rawResult.get("result") != null) {
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
