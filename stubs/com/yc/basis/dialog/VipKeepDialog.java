// Stand-in for the maker's base library com.yc.basis (not served here): dialog.VipKeepDialog.
package com.yc.basis.dialog;

import android.content.Context;

/**
 * Asked when someone leaves the membership screen without being a member: OK ("残忍离开") leaves,
 * the other button stays on the screen.
 */
public class VipKeepDialog extends CommonDialog {
    public VipKeepDialog(Context context) {
        super(context);
        setDesc("会员可使用全部创作功能，确定要离开吗？");
        setOk("残忍离开");
        setcancel("再看看");
    }
}
