/*
 * Lists five share targets, each carrying a short lowercase label string returned by getLabel.
 */
package com.lorbetor.xiyangjing.activity;

/*分享渠道*/
public enum ShareChannel {
	WX_PY("wx_py"), WX_PYQ("wx_pyq"), WB("wb"), QZONE("qzone"), MORE("more");

	private final String label;

	ShareChannel(String str) {
		label = str;
	}

	public String getLabel() {
		return label;
	}
}
