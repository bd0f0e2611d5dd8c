/*
 * Bottom-anchored dialog that lists coupons in a RecyclerView and reports a tapped coupon's
 * position and id to a registered listener. The constructor builds everything: a transparent,
 * half-dimmed, full-width window at the bottom, a CouponAdapter over the given list with an empty
 * view, and a commit button that only dismisses. Once the caller has acted on a tap, it calls
 * setGetSuccess with the same position to mark that row as got and redraw it. The lifecycle
 * overrides only log.
 */
package com.rallavik.app.train.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallavik.app.common.entity.CouponsBean;
import com.rallavik.app.train.R;
import com.rallavik.app.train.adapter.CouponAdapter;

import java.util.ArrayList;

public class BottomSelectCouponDialog extends Dialog {
    private RecyclerView rcCoupon;
    private TextView btnCommit;
    private CouponAdapter couponAdapter;
    /**
     * Set after construction; taps that arrive before a listener is registered are ignored.
     */
    private IClickListener listener;

    public void setOnItemClickListener(IClickListener clickListener) {
        this.listener = clickListener;
    }

    public BottomSelectCouponDialog(Context context, ArrayList<CouponsBean> coupons) {
        super(context);
        Log.e("构造函数", "-------");
        setContentView(R.layout.dialog_select_coupon);
        // 设置dialog透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.AnimBottom);
        //设置dialog宽度及其位置（下）
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the screen behind to half; MATCH_PARENT width with BOTTOM gravity makes the dialog
        // span the full bottom edge.
        layoutParams.dimAmount = (float) 0.5;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        btnCommit = findViewById(R.id.btn_coupon_commit);
        rcCoupon = findViewById(R.id.rc_dialog_coupon);
        rcCoupon.setLayoutManager(new LinearLayoutManager(context));
        couponAdapter = new CouponAdapter(coupons);
        rcCoupon.setAdapter(couponAdapter);
        // Shown instead of rows when the coupon list is empty.
        couponAdapter.setEmptyView(R.layout.empty_coupon_view,rcCoupon);
        couponAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    // The id is read from the adapter's current data at the tapped index, so it
                    // matches the row the user sees.
                    listener.onClickSure(position,couponAdapter.getData().get(position).getId());
                }

            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit button reports nothing itself; choices reach the listener only
                // through item taps.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","-------");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("onStart","-------");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop","-------");
    }
    @Override
    public void show() {
        super.show();
        Log.e("show","-------");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.e("dismiss","-------");

    }


    public interface IClickListener {
        void onClickSure(int position,int id);
    }

    /**
     * position must be a valid index into the adapter data, or get throws; sets got to "1" and
     * refreshes only that one row.
     */
    public void setGetSuccess(int position) {
        if (couponAdapter!=null){
            couponAdapter.getData().get(position).setGot("1");
            couponAdapter.notifyItemChanged(position);
        }
    }



}
