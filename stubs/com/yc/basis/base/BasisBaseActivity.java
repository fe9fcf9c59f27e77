// Stand-in for the maker's base library com.yc.basis (not served here): base.BasisBaseActivity.
package com.yc.basis.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.crop.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen. onCreate runs create(savedState), then initView() (which sets the content view),
 * then initData(). The project's title bar (R.layout.g_title2) is looked up in the content view:
 * title is tv_title_title, rightText tv_title_right, backLayout iv_title_back (back press). Any
 * view that gets this activity as click listener, or names onClick in its layout
 * (android:onClick="onClick"), reaches baseClick. Subclasses with @Subscribe methods are
 * registered with EventBus from create to destroy. Back presses go through
 * getOnBackPressedDispatcher(); with no enabled callback the screen finishes.
 */
public abstract class BasisBaseActivity extends Activity implements View.OnClickListener, LifecycleOwner {
    protected TextView title;
    protected TextView rightText;
    protected View backLayout;
    private View loadLayout;
    private boolean eventBus;
    private final SimpleLifecycle lifecycle = new SimpleLifecycle(this);
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View view);

    /** Runs first in onCreate with the saved state, before initView. */
    protected void create(Bundle savedInstanceState) {
    }

    /**
     * False keeps text at the designed size whatever the system font scale; a screen returns true
     * to follow the user's font size.
     */
    protected boolean followsSystemFontScale() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = base.getResources().getConfiguration();
        if (!followsSystemFontScale() && config.fontScale != 1f) {
            Configuration fixed = new Configuration(config);
            fixed.fontScale = 1f;
            base = base.createConfigurationContext(fixed);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
        create(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
            eventBus = true;
        } catch (RuntimeException noSubscriberMethods) {
            eventBus = false;
        }
        initView();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findTitle();
    }

    private void findTitle() {
        title = findViewById(R.id.tv_title_title);
        rightText = findViewById(R.id.tv_title_right);
        backLayout = findViewById(R.id.iv_title_back);
        if (backLayout != null) backLayout.setOnClickListener(v -> onBackPressed());
        if (rightText != null) rightText.setOnClickListener(this);
    }

    public void setTitleText(String text) {
        if (title != null) title.setText(text);
    }

    /** Dark status bar icons when true, light ones when false. */
    public void setTextBlack(boolean black) {
        StatusBarUtil.setTextBlack(this, black);
    }

    /** Covers the screen with a progress spinner that swallows touches; safe from any thread. */
    public void showLoadLayout() {
        runOnUiThread(() -> {
            if (loadLayout != null || isFinishing()) return;
            FrameLayout cover = new FrameLayout(this);
            cover.setClickable(true);
            cover.setBackgroundColor(0x33000000);
            cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(cover, new FrameLayout.LayoutParams(-1, -1));
            loadLayout = cover;
        });
    }

    /** Removes the spinner of showLoadLayout; safe from any thread. */
    public void removeLoadLayout() {
        runOnUiThread(() -> {
            if (loadLayout == null) return;
            ((ViewGroup) loadLayout.getParent()).removeView(loadLayout);
            loadLayout = null;
        });
    }

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handle(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handle(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handle(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handle(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (eventBus) EventBus.getDefault().unregister(this);
        lifecycle.handle(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
