// Stand-in for QMUI's QMUITipDialog (QMUI Android 1.x): a dialog with an optional spinner and a
// text, the tip word or what setTitle gives.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {
    private final TextView textView;

    private QMUITipDialog(Context context, int iconType, String tipWord) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        // Only the loading type adds anything in this stub, while QMUI's builder also draws
        // success, fail and info icons for its other icon types.
        if (iconType == Builder.ICON_TYPE_LOADING) {
            layout.addView(new ProgressBar(context));
        }
        textView = new TextView(context);
        textView.setText(tipWord);
        layout.addView(textView);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        textView.setText(title);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private String tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(String tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            return new QMUITipDialog(context, iconType, tipWord);
        }
    }
}
