package com.rallavik.app.main.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rallavik.app.common.base.BaseActivity;
import com.rallavik.app.common.entity.RedDotEvent;
import com.rallavik.app.common.entity.event.ReloginEvent;
import com.rallavik.app.common.router.RouterService;
import com.rallavik.app.main.R;
import com.rallavik.app.main.entity.event.LocationEvent;
import com.rallavik.app.main.view.fragment.GaoKaoMvpFragment;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen after sign-in: the exam, training, community and mine tabs. It locates the
 * device and keeps the location and the province the user picked for the other screens.
 */
public class MainActivity extends BaseActivity {

    /** the last location fix; null until there is one */
    public static AMapLocation locationInfo;
    /** the province picked on the exam tab, and its id */
    public static String selectProvince = "湖北省";
    /**
     * The name and the id are set by separate setters and must be changed together, or they name
     * different provinces.
     */
    public static String selectProvinceId = "420000";

    /**
     * One slot per radio button, in the order 0 exam, 1 training, 2 community, 3 mine.
     */
    private final Fragment[] tabs = new Fragment[4];
    /**
     * -1 means no tab shown yet; the first showTab then looks for tabs kept by the fragment
     * manager.
     */
    private int currentTab = -1;
    private static final long LOCATION_TIMEOUT_MS = 3000;
    private final Handler locationHandler = new Handler();
    private AMapLocationClient locationClient;
    /** whether the LocationEvent of this screen has been posted */
    private boolean locationPosted;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static AMapLocation getLocationInfo() {
        return locationInfo;
    }

    public static void setSelectProvince(String province) {
        selectProvince = province;
    }

    public static void setSelectProvinceId(String provinceId) {
        selectProvinceId = provinceId;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        RadioGroup tabBar = findViewById(R.id.rgMainTab);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbGaoKao) showTab(0);
                else if (checkedId == R.id.rbTrain) showTab(1);
                else if (checkedId == R.id.rbCommunity) showTab(2);
                else if (checkedId == R.id.rbMine) showTab(3);
            }
        });
        // LocationEvent is posted without sticky, so only subscribers present at that moment
        // receive it.
        showTab(0);
        startLocation();
        // Unregistered in onDestroy; both calls must stay paired.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * A chat message has arrived for the signed-in user: the open chat screen shows it (not sticky:
     * a chat opened later has it in its history, and would take it as new again), and the unread
     * marks and the private conversation list are read again (sticky, so a list opened after it
     * still sees it).
     */
    public void onEventMainThread(MessageEvent event) {
        EventBus.getDefault().post(new RedDotEvent.GetNewMsgInChatEvent(event));
        EventBus.getDefault().postSticky(new RedDotEvent.RefreshMineRedDotEvent());
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return GaoKaoMvpFragment.Companion.newInstance();
            case 1:
                return RouterService.INSTANCE.getTrainRouter().obtainTrainFragment();
            case 2:
                return RouterService.INSTANCE.getCommunityRouter().obtainCommunityFragment();
            // Covers 3 and any other index.
            default:
                return RouterService.INSTANCE.getMineRouter().obtainMineFragment();
        }
    }

    private void showTab(int index) {
        // Selecting the visible tab again does nothing, so it is never added twice.
        if (index == currentTab) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first call the array is empty, but after the screen is recreated the manager may
        // still hold the old fragments; restoreTabs takes them back by tag and hides all but the
        // target, so none is added twice.
        if (currentTab >= 0) transaction.hide(tabs[currentTab]);
        else restoreTabs(transaction, index);
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            // The tag "tab" + index is what restoreTabs looks up; the two must change together.
            transaction.add(R.id.flMainContent, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        // Allowing state loss keeps a switch after onSaveInstanceState from throwing; a change
        // lost that way is taken up again by restoreTabs.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    private void restoreTabs(FragmentTransaction transaction, int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (tabs[i] != null && i != index) transaction.hide(tabs[i]);
        }
    }

    /**
     * Locates once. The exam tab loads its data on the LocationEvent, with the province located or,
     * without a fix, the default one; a device that gives no answer in time counts as no fix, and
     * its late answer posts no second event (which would reload the tab over the user's choice).
     */
    private void startLocation() {
        // noFix carries a failure error code, so receivers read it as no fix rather than a
        // location.
        final AMapLocation noFix = new AMapLocation("");
        noFix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                postLocation(noFix);
            }
        };
        // The timeout is posted before the client is built, so even when building it throws, the
        // tab still gets its event after 3000 ms.
        locationHandler.postDelayed(timeout, LOCATION_TIMEOUT_MS);
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception noLocationService) {
            return;
        }
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // The answer came, so the pending timeout must not post a second event.
                locationHandler.removeCallbacks(timeout);
                // Only a fix with error code 0 is kept; a failed answer leaves the previous
                // locationInfo in place.
                if (location != null && location.getErrorCode() == 0) locationInfo = location;
                postLocation(location != null ? location : noFix);
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        // The 8000 ms network timeout is longer than the 3000 ms wait, so a fix may arrive after
        // the timeout: it is still kept in locationInfo, but posts no event.
        option.setHttpTimeOut(8000);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    private void postLocation(AMapLocation location) {
        // The first of the answer and the timeout wins; every later call is dropped.
        if (locationPosted) return;
        locationPosted = true;
        EventBus.getDefault().post(new LocationEvent(location));
    }

    /**
     * The login has expired (a request answered 400): sign out and back to the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void relogin(ReloginEvent event) {
        logout();
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        // Drops the pending timeout, so no event is posted after the screen is gone.
        locationHandler.removeCallbacksAndMessages(null);
        // The client is null when building it threw.
        if (locationClient != null) locationClient.onDestroy();
        super.onDestroy();
    }
}
