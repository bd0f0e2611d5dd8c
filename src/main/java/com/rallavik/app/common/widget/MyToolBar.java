/*
 * Inflates a fixed title-header layout into this AppBarLayout and sets up its children from XML
 * attributes: title text and color, an optional right text with a left drawable, a pair of right
 * images, and a back image. All of this happens once, in init, which only the two-argument
 * constructor calls. Callers then reach the child views through the getters to attach listeners or
 * change content. The drawable, color, string and flag fields hold attribute values read during
 * init and are not read again afterwards.
 */
package com.rallavik.app.common.widget;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.app.common.R;

/**
 * @desc 自定义Toolbar
 */
public class MyToolBar extends AppBarLayout {
    private Drawable rightTextDrawable;
    private Drawable rightIvDrawable;
    private Drawable rightIv2Drawable;
    /**
     * Same shade that init passes to getColor as the fallback when the color attribute is absent.
     */
    private int titleColor = Color.parseColor("#4C4B4B");
    private int rightTextColor = Color.parseColor("#4C4B4B");

    private String tvTitleString = "";
    private String tvRightString = "";

    private boolean isShowRightIv;
    private boolean isShowRightTv;
    private boolean isShowBackIv;

    /**
     * Does not call init, so nothing is inflated and every view getter returns null for a toolbar
     * built this way.
     */
    public MyToolBar(Context context) {
        super(context);
    }

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private TextView tvTitle;

    private TextView tvRight;

    private ImageView ivBack;

    private ImageView ivRight;

    private ImageView ivRight2;

    private TextView tvCancel;

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the header's views as children, and the returned
        // view is this toolbar itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_title_header, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyToolBar);
        rightTextDrawable = ta.getDrawable(R.styleable.MyToolBar_toolbarRightTextImg);
        rightIvDrawable = ta.getDrawable(R.styleable.MyToolBar_toolbarRightIvImg);
        rightIv2Drawable = ta.getDrawable(R.styleable.MyToolBar_toolbarRightIv2Img);
        titleColor = ta.getColor(R.styleable.MyToolBar_toolbarTitleColor,
                Color.parseColor("#4C4B4B"));
        rightTextColor = ta.getColor(R.styleable.MyToolBar_toolbarRightTextColor,
                Color.parseColor("#4C4B4B"));
        // getString returns null when the attribute is unset, which overwrites the empty-string
        // field defaults.
        tvTitleString = ta.getString(R.styleable.MyToolBar_toolbarTitleSting);
        tvRightString = ta.getString(R.styleable.MyToolBar_toolbarRightTextString);
        // Right-side items default to hidden, while the back image defaults to shown.
        isShowRightIv = ta.getBoolean(R.styleable.MyToolBar_isShowRightIv, false);
        isShowRightTv = ta.getBoolean(R.styleable.MyToolBar_isShowRightText, false);
        isShowBackIv = ta.getBoolean(R.styleable.MyToolBar_isShowBackIv, true);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivRight = (ImageView) view.findViewById(R.id.iv_right);
        ivRight2 = (ImageView) view.findViewById(R.id.iv_right_2);
        // The cancel view is looked up but not configured here, so it keeps whatever state the
        // layout gives it.
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        //标题
        tvTitle.setText(tvTitleString);
        tvTitle.setTextColor(titleColor);

        // Text, color and drawable are applied only when the right text is shown; otherwise it is
        // GONE and takes no space.
        if (isShowRightTv) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setText(tvRightString);
            tvRight.setTextColor(rightTextColor);
            tvRight.setCompoundDrawablesWithIntrinsicBounds(rightTextDrawable, null, null, null);
        } else {
            tvRight.setVisibility(GONE);
        }
        // One flag controls both right images together, and a missing drawable attribute leaves
        // that image empty.
        if (isShowRightIv) {
            ivRight.setVisibility(VISIBLE);
            ivRight2.setVisibility(VISIBLE);
            ivRight.setImageDrawable(rightIvDrawable);
            ivRight2.setImageDrawable(rightIv2Drawable);
        } else {
            ivRight.setVisibility(GONE);
            ivRight2.setVisibility(GONE);
        }
        //隐藏Toolbar一个控件
        if (isShowBackIv) {
            ivBack.setVisibility(VISIBLE);
        } else {
            ivBack.setVisibility(GONE);
        }
        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this.
        ta.recycle();
        // Replaces AppBarLayout's default state animator with one loaded from resources.
        setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.appbar_elevation));
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * Setters only swap the stored reference; the new view is not added to the layout, and the old
     * one stays on screen.
     */
    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setTvRight(TextView tvRight) {
        this.tvRight = tvRight;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public void setIvBack(ImageView ivBack) {
        this.ivBack = ivBack;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public void setIvRight(ImageView ivRight) {
        this.ivRight = ivRight;
    }

    public ImageView getIvRight2() {
        return ivRight2;
    }

    public void setIvRight2(ImageView ivRight2) {
        this.ivRight2 = ivRight2;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public void setTvCancel(TextView tvCancel) {
        this.tvCancel = tvCancel;
    }
}
