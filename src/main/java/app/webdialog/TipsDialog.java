/*
 * Shows a tips dialog with cancel and confirm buttons. onCreate makes the window background
 * transparent, sets the width to the screen width less AppInfo.dpToPx(getContext(), 80), and wires
 * both buttons. Each click notifies the optional TipsListener and then cancels the dialog.
 */
package app.webdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.milevia.cityparking.luohe.R;

import common.AppInfo;

public class TipsDialog extends Dialog {

    /**
     * Null until setListener is called. A click then still cancels the dialog but notifies no one.
     */
    private TipsListener listener;

    public TipsDialog(Context context) {
        super(context);
    }

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_tips);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - AppInfo.dpToPx(getContext(), 80.0F);
        window.setAttributes(layoutParams);

        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);

    }

    /**
     * Runs the listener first and then cancel(), which also fires any OnCancelListener set on the
     * dialog. onConfirmClick keeps the same order.
     */
    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        cancel();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
        cancel();
    }


    public interface TipsListener {

        void onConfirm();

        void onCancel();
    }



}
