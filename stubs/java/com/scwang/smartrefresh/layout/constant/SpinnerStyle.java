// Stand-in for SmartRefreshLayout's SpinnerStyle (SmartRefreshLayout 1.x).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
