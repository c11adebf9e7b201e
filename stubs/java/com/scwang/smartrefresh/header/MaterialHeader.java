// Stand-in for SmartRefreshLayout's MaterialHeader (SmartRefreshLayout 1.x): a spinner.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

public class MaterialHeader extends ProgressBar {

    public MaterialHeader(Context context) {
        super(context);
    }
}
