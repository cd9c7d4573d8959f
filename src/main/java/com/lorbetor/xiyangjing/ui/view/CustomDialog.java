/*
 * Themed dialog that neither the back key nor a touch outside it can cancel.
 */
package com.lorbetor.xiyangjing.ui.view;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
    
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    
}
