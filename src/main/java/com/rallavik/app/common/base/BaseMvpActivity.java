package com.rallavik.app.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.rallavik.app.common.R;
import com.rallavik.app.common.utils.CommonUtils;

/**
 * Base of the screens with a presenter: the presenter is attached before initView and detached
 * when the screen is destroyed.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements IBaseView {

    private P presenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the presenter is already attached while the base class
        // sets up the screen. createPresenter may return null for a screen that has no presenter.
        presenter = createPresenter();
        if (presenter != null) presenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detach comes before super.onDestroy. A null presenter is skipped.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog() {
        showLoading();
    }

    @Override
    public void hideLoadingDialog() {
        hideLoading();
    }

    @Override
    public void setRequestError(int code, String msg) {
        // The code is ignored, and only msg is toasted.
        CommonUtils.INSTANCE.toast(this, msg);
    }

    /**
     * The "no data" view for a list's adapter.
     */
    public View createEmptyView(RecyclerView recyclerView) {
        // attachToRoot is false because the adapter adds the view itself. recyclerView only
        // supplies the layout params.
        return LayoutInflater.from(this).inflate(R.layout.empty_view, recyclerView, false);
    }
}
