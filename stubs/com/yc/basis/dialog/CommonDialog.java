// Stand-in for the maker's base library com.yc.basis (not served here): dialog.CommonDialog.
package com.yc.basis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.yc.crop.R;

/**
 * Confirm dialog (layout basis_dialog_common): a message with a cancel and an OK button. Either
 * button closes it; OK calls the listener's ok(null), cancel its cancel().
 */
public class CommonDialog extends Dialog {
    protected TextView desc, ok, cancel;
    protected BaseDialogListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.basis_dialog);
        setContentView(R.layout.basis_dialog_common);
        desc = findViewById(R.id.basis_dialog_desc);
        ok = findViewById(R.id.basis_dialog_ok);
        cancel = findViewById(R.id.basis_dialog_cancel);
        ok.setOnClickListener(this::onOk);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.cancel();
        });
    }

    private void onOk(View v) {
        dismiss();
        if (listener != null) listener.ok(null);
    }

    public void setDesc(String text) {
        desc.setText(text);
    }

    public void setOk(String text) {
        ok.setText(text);
    }

    public void setcancel(String text) {
        cancel.setText(text);
    }

    public void setBaseDialogListener(BaseDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog unless its activity is already going away. */
    public void myShow() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) return;
        show();
    }
}
