// LOCAL SIGN-IN STAND-IN: the maker's sign-in service is not rebuilt here. This dialog signs in
// on this device only, through HttpCommon.login (com.yc.basis stand-in), which stores a non-VIP
// user in SPUtils and posts LoginEventEntity on EventBus. It never grants VIP.
package com.yc.crop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;

import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;

/** Asks for a nickname and signs in with it; closes on success, stays open on an error. */
public class LoginDialog extends Dialog {

    public LoginDialog(Context context) {
        super(context, R.style.basis_dialog);
        setContentView(R.layout.dialog_login);
        EditText name = findViewById(R.id.et_login_name);
        findViewById(R.id.tv_login_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_login_ok).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (DataUtils.isEmpty(text)) {
                Toaster.toast("请输入昵称");
                return;
            }
            HttpCommon.login(text, new BaseHttpListener() {
                @Override
                public void success(Object baseEntity) {
                    dismiss();
                }

                @Override
                public void error(String msg) {
                    Toaster.toast(msg);
                }
            });
        });
    }

    /** Shows the dialog unless its activity is already going away. */
    public void myShow() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        show();
    }
}
