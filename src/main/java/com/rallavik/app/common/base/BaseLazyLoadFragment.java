/*
 * Two flags decide when initData runs: viewCreated is set once the view exists, and loaded once
 * initData has run. lazyLoad is tried from onViewCreated and from setUserVisibleHint, because
 * visibility can be reported before or after the view exists. onDestroyView clears both flags, so
 * a recreated view loads again. Loading and errors are shown through the host activity when it is
 * a BaseActivity.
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

/**
 * Base of the fragments in pagers that load their data the first time they are visible.
 */
public abstract class BaseLazyLoadFragment<P extends BasePresenter> extends RxFragment implements IBaseView {

    private P presenter;
    private boolean viewCreated;
    private boolean loaded;

    protected abstract int setFragmentLayoutId();

    protected abstract P initPresenter();

    /**
     * Runs once, when the view exists and the fragment is first visible.
     */
    protected abstract void initData();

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
        viewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // If a page is made visible before its view exists, the hint call returns without loading,
        // and onViewCreated loads it later.
        if (viewCreated && getUserVisibleHint() && !loaded) {
            loaded = true;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the flags are reset and the view is destroyed.
        if (presenter != null) presenter.detachView();
        viewCreated = false;
        loaded = false;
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
        // Only the message is shown; the code is ignored.
        CommonUtils.INSTANCE.toast(getActivity(), msg);
    }
}
