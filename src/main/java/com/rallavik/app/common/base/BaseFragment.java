/*
 * onCreateView inflates the subclass's layout without attaching it. onViewCreated then calls
 * initView with that view and initData with the saved state, in that order, and registers EventBus
 * last. onDestroyView unregisters and dismisses the loading dialog, so subscriptions and the
 * dialog follow the view rather than the fragment and are set up again each time the view is
 * recreated.
 */
package com.rallavik.app.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the plain fragments: inflates the layout, then initView and initData; registers the
 * fragment's EventBus subscribers while its view lives.
 */
public abstract class BaseFragment extends RxFragment {

    private MaterialDialog loadingDialog;

    protected abstract int setFragmentLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethods) {
            // a fragment without @Subscribe methods has nothing to register
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        hideLoading();
        super.onDestroyView();
    }

    public void showLoading() {
        // Without an activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) return;
        if (loadingDialog == null) {
            // Built on the first call with the activity of that moment, then kept for reuse.
            loadingDialog = new MaterialDialog.Builder(getActivity()).content("加载中...").progress(true, 0)
                    .cancelable(false).build();
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }
}
