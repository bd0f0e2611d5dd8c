/*
 * onCreate runs in a fixed order: the layout, then the status bar (white with dark icons, fitting
 * system windows), then the subclass's initView, and EventBus registration last, so subscribers
 * are registered only after initView has run. onDestroy unregisters, dismisses the loading dialog
 * and releases the ImmersionBar before super. The class also offers a lazily built, non-cancelable
 * loading dialog, a phone call behind the CALL_PHONE permission, opening a browser, and logout.
 */
package com.rallavik.app.common.base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.rallavik.app.common.R;
import com.rallavik.app.common.entity.UserInfoBean;
import com.rallavik.app.common.router.RouterService;
import com.rallavik.app.common.utils.CommonUtils;
import com.rallavik.app.common.utils.SPUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.litepal.LitePal;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

/**
 * Base of the app's screens: sets the layout, the status bar, registers the screen's EventBus
 * subscribers for its lifetime, and offers the loading dialog and the shared actions.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    private ImmersionBar immersionBar;
    private MaterialDialog loadingDialog;

    protected abstract int setLayoutId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        initView(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethods) {
            // a screen without @Subscribe methods has nothing to register
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The dialog is dismissed before the activity is destroyed, so a showing dialog isn't left
        // on a destroyed window.
        hideLoading();
        immersionBar.destroy();
        super.onDestroy();
    }

    public ImmersionBar getImmersionBar() {
        return immersionBar;
    }

    public void showLoading() {
        // The dialog is built on the first call and reused; progress(true, 0) makes it an
        // indeterminate spinner.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this).content("加载中...").progress(true, 0)
                    .cancelable(false).build();
        }
        // Nothing is shown on a finishing activity.
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Calls the number after asking for the phone permission.
     */
    public void checkPhonePermission(final String phone) {
        XXPermissions.with(this).permission(Manifest.permission.CALL_PHONE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // Only CALL_PHONE is requested, and ACTION_CALL dials straight away instead of
                // opening the dialer.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                CommonUtils.INSTANCE.toast(BaseActivity.this, "没有拨打电话的权限");
            }
        });
    }

    public void intentBrowser(String url) {
        CommonUtils.INSTANCE.intentBrowser(this, url);
    }

    /**
     * Clears the session (tokens, the cached user, the IM login) and opens the login screen.
     */
    public void logout() {
        // Local state (preferences, the cached user rows, the IM login) is cleared before the
        // login screen opens, and finish then removes this screen from the back stack.
        SPUtils.INSTANCE.clear(this);
        LitePal.deleteAll(UserInfoBean.class);
        JMessageClient.logout();
        RouterService.INSTANCE.getMineRouter().startLoginActivity(this);
        finish();
    }
}
