package com.yc.crop.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.crop.R;
import com.yc.crop.ui.fragment.MeFragment;
import com.yc.crop.ui.fragment.OneFragment;
import com.yc.crop.ui.fragment.TwoFragment;

/**
 * Start screen: the tools (OneFragment), the saved images (TwoFragment) and the account
 * (MeFragment), switched by the bottom bar tv_main_one, tv_main_two and tv_main_me. The int extra
 * "tab" (0, 1 or 2) picks the page on create and on a new intent; after a restart the page shown
 * before is kept.
 */
public class MainActivity extends BasisBaseActivity {
    private final Fragment[] pages = new Fragment[3];
    private TextView[] tabs;
    private int current = -1;
    private int savedTab = -1;

    @Override
    protected void create(Bundle savedInstanceState) {
        if (savedInstanceState != null) savedTab = savedInstanceState.getInt("tab", -1);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tv_main_one), findViewById(R.id.tv_main_two), findViewById(R.id.tv_main_me)};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            // Pages the system restored after a restart are reused, not added twice.
            pages[i] = getFragmentManager().findFragmentByTag("tab" + i);
        }
    }

    @Override
    protected void initData() {
        select(savedTab >= 0 ? savedTab : getIntent().getIntExtra("tab", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        select(intent.getIntExtra("tab", current));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", current);
    }

    @Override
    public void baseClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) select(i);
        }
    }

    /** PermissionUtils asks through this activity; the tools page resumes its pick from the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pages[0] != null) pages[0].onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Shows page tab (0 tools, 1 saved images, 2 account) and hides the others; other values are ignored. */
    public void select(int tab) {
        if (tab < 0 || tab >= pages.length || tab == current) return;
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != tab && pages[i] != null) transaction.hide(pages[i]);
        }
        if (pages[tab] == null) {
            pages[tab] = tab == 0 ? new OneFragment() : tab == 1 ? new TwoFragment() : new MeFragment();
            transaction.add(R.id.fl_main, pages[tab], "tab" + tab);
        } else {
            transaction.show(pages[tab]);
        }
        // A new intent can arrive after the state was saved; losing only the tab choice is fine.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == tab);
        current = tab;
    }
}
