/*
 * Builds a styled dialog from the dialog_common layout, fills in its title, message and two button
 * labels, and attaches the given listeners to the cancel and confirm buttons. The dialog is
 * returned without being shown, so the caller must show it. Neither listener is wrapped, so
 * closing the dialog is left to the listeners or the caller.
 */
package com.lorbetor.xiyangjing.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.ui.view.CustomDialog;

public class CommonDialog {
    public static Dialog createCommonDialog(Context context, String title, String content, 
            String cancelText, String confirmText, CancelListener cancelListener, ConfirmListener confirmListener) {
        Dialog dialog = new CustomDialog(context, R.style.XYJ_Dialog);
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getAppContext());
        // The view is inflated with no parent, and setContentView below attaches it to the dialog.
        View view = inflater.inflate(R.layout.dialog_common, null);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_common_title);
        TextView contentTv = (TextView) view.findViewById(R.id.dialog_common_content);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_common_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_common_confirm_btn);
        
        titleTv.setText(title);
        contentTv.setText(content);
        cancelBtn.setText(cancelText);
        confirmBtn.setText(confirmText);
        cancelBtn.setOnClickListener(cancelListener);
        confirmBtn.setOnClickListener(confirmListener);
        
        dialog.setContentView(view);
        return dialog;
    }
}
