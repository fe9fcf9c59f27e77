// LOCAL STAND-IN for the membership screen of the maker's base library com.yc.basis (billing is
// not rebuilt here): ui.BasisVipActivity. Payments go through HttpVip, which always answers
// unpaid, so nothing here can make a user VIP.
package com.yc.basis.ui;

import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan list and payment buttons. The subclass sets the views and typeListener in initView and
 * calls super.initData(), which loads the plans and wires the Alipay (zfbZf) and WeChat (wxZf)
 * buttons: signed out, they call login() instead of paying.
 */
public abstract class BasisVipActivity extends BasisBaseActivity {
    protected HttpVip.PayTypeListener typeListener;
    protected TextView zfbZf, wxZf;
    protected View zfbZfLayout, wxZfLayout;
    protected CommonAdapter<VipEntity> adapter;
    protected final List<VipEntity> mData = new ArrayList<>();
    protected HttpVip.PayType payType = HttpVip.getPayType();
    /** Position of the chosen plan. */
    protected int index;

    /** Asked to sign the user in before a payment. */
    protected abstract void login();

    @Override
    protected void initData() {
        mData.clear();
        mData.addAll(HttpVip.getVipList());
        if (adapter != null) adapter.notifyDataSetChanged();
        if (zfbZfLayout != null) zfbZfLayout.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
        if (wxZfLayout != null) wxZfLayout.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
        if (zfbZf != null) zfbZf.setOnClickListener(v -> pay("zfb"));
        if (wxZf != null) wxZf.setOnClickListener(v -> pay("wx"));
    }

    private void pay(String way) {
        if (!SPUtils.isLogin()) {
            Toaster.toast("请先登录");
            login();
            return;
        }
        if (index < 0 || index >= mData.size() || typeListener == null) return;
        showLoadLayout();
        HttpVip.pay(mData.get(index), way, typeListener);
    }

    /** Chooses the plan at position and redraws the list. */
    protected void setIndex(int position) {
        index = position;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /** Writes the membership state of user into tv. */
    protected void setTimeText(User user, TextView tv) {
        if (tv == null) return;
        if (!SPUtils.isLogin() || user == null) tv.setText("未登录");
        else if (!SPUtils.isVip()) tv.setText("未开通会员");
        else if (user.time > 1000) tv.setText("到期时间:" + DataUtils.timeToData(user.time, "yyyy-MM-dd"));
        else tv.setText("会员已开通");
    }
}
