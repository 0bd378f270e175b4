/* Stand-in for BeeCloud's payment result (see cn.beecloud.BCPay). */
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
	public static final String RESULT_FAIL = "FAIL";
	private final String result;
	private final Integer errCode;
	private final String errMsg;
	private final String detailInfo;

	public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo) {
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.detailInfo = detailInfo;
	}

	public String getResult() {
		return result;
	}

	public Integer getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	/** The bill id: none, since nothing is paid. */
	public String getId() {
		return null;
	}
}
