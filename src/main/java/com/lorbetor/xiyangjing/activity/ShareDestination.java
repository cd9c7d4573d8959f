/*
 * Holds the same five share targets and labels as ShareChannel, each label read through getLabel.
 */
package com.lorbetor.xiyangjing.activity;

/*分享渠道*/
public enum ShareDestination {
    WX_PY("wx_py"), WX_PYQ("wx_pyq"), WB("wb"), QZONE("qzone"), MORE("more");

    private final String label;

    ShareDestination(String str) {
        label = str;
    }

    public String getLabel() {
        return label;
    }
}
