/*
 * initPresenter runs in onViewCreated, and the presenter is attached before initView, so initView
 * can already use it; EventBus registration comes last. onDestroyView unregisters and detaches, so
 * a recreated view gets a new presenter from initPresenter. Loading is shown only when the host
 * activity is a BaseActivity, and request errors appear as a toast.
 */
package com.rallavik.app.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.app.common.utils.CommonUtils;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the tab fragments with a presenter: attached before initView, detached with the view;
 * the fragment's EventBus subscribers are registered while its view lives.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends RxFragment implements IBaseView {

    private P presenter;

    protected abstract int setFragmentLayoutId();

    protected abstract P initPresenter();

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setFragmentLayoutId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = initPresenter();
        if (presenter != null) presenter.attachView(this);
        initView(view, savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethods) {
            // a fragment without @Subscribe methods has nothing to register
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Detached together with the view, so the presenter is released with each destroyed view.
        if (presenter != null) presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showLoadingDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading();
    }

    @Override
    public void hideLoadingDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }

    @Override
    public void setRequestError(int code, String msg) {
        // The code is ignored; only msg is shown.
        CommonUtils.INSTANCE.toast(getActivity(), msg);
    }
}
