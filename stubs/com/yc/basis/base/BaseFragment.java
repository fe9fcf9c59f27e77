// Stand-in for the maker's base library com.yc.basis (not served here): base.BaseFragment.
package com.yc.basis.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base page. onCreateView inflates setLayout(), then runs initView() and initData() on it.
 * findViewById searches that view; the fragment is a click listener whose clicks reach
 * baseClick. showNoMessage lays a "no data" note over the page.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private FrameLayout root;
    private TextView noMessage;

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        inflater.inflate(setLayout(), root, true);
        initView();
        initData();
        return root;
    }

    public View findViewById(int id) {
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    public void showNoMessage() {
        if (root == null) return;
        if (noMessage == null) {
            noMessage = new TextView(root.getContext());
            noMessage.setText("暂无数据哦~");
            noMessage.setTextColor(0xff999999);
            noMessage.setGravity(Gravity.CENTER);
            root.addView(noMessage, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        }
        noMessage.setVisibility(View.VISIBLE);
    }

    public void removeNoMessage() {
        if (noMessage != null) noMessage.setVisibility(View.GONE);
    }
}
