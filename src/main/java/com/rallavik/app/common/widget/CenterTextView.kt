/*
 * A FrameLayout that inflates a fixed layout holding a centered label and a right-hand icon, then
 * styles both from the CenterTextView XML attributes in init. The normal and selected text colors
 * are kept in fields. That lets setSelectState switch the label color and the icon between the two
 * states at any time, while setCenterTextColor keeps the normal color in step with what is shown.
 * Callers can reach the inner views through getTextView and getRightIv.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.rallavik.app.common.R

class CenterTextView : FrameLayout {

    private lateinit var tvText: TextView
    private lateinit var ivRight: ImageView


    /**
     * These are fallback colors, and init overwrites both with the XML attribute or the matching
     * color resource.
     */
    private var centerTextNormalColor = Color.parseColor("#888888")
    private var centerTextSelectColor = Color.parseColor("#FF6A53")

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, def: Int) : super(
        context,
        attributeSet,
        def
    ) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet) {
        // Passing this as the root attaches the inflated children to this view, so the returned
        // view is this layout and the lookups below search its children.
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_center_textview, this)
        tvText = view.findViewById(R.id.tv_center_text)
        ivRight = view.findViewById(R.id.iv_right_img)

        val typeArray: TypedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.CenterTextView)
        val centerTextString = typeArray.getString(R.styleable.CenterTextView_centerTextString)
        val rightIvSrc = typeArray.getResourceId(
            R.styleable.CenterTextView_rightIvSrc,
            R.mipmap.icon_down_gray
        )
        // getDimension yields pixels, which is why the size is applied below with COMPLEX_UNIT_PX;
        // the 15F fallback is therefore 15 raw pixels, not scaled by density.
        val centerTextSize =
            typeArray.getDimension(R.styleable.CenterTextView_centerTextSize, 15F)
        centerTextNormalColor = typeArray.getColor(
            R.styleable.CenterTextView_centerTextColor,
            ContextCompat.getColor(context, R.color.color_888888)
        )
        typeArray.getDimension(
            R.styleable.CenterTextView_rightIvMargin,
            resources.getDimension(R.dimen.qb_px_8)
        )
        centerTextSelectColor =
            typeArray.getColor(R.styleable.CenterTextView_centerTextSelectColor, ContextCompat.getColor(context, R.color.color_FF6A53))

        tvText.text = centerTextString
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize)
        tvText.setTextColor(centerTextNormalColor)
        ivRight.setImageResource(rightIvSrc)
        // Recycling comes only after every attribute has been read, since the array must not be
        // used afterwards.
        typeArray.recycle()
    }

    fun getTextView(): TextView {
        return tvText
    }

    fun setCenterTextString(text: String) {
        tvText.text = text
    }

    /**
     * Storing the color as well as applying it means a later setSelectState(false) restores this
     * color rather than the XML one.
     */
    fun setCenterTextColor(centerTextNormalColor: Int) {
        this.centerTextNormalColor = centerTextNormalColor
        tvText.setTextColor(centerTextNormalColor)
    }

    fun getRightIv(): ImageView {
        return ivRight
    }

    /**
     * The fixed up and down icons are used here, so an icon set through rightIvSrc is replaced on
     * the first call.
     */
    fun setSelectState(isSelect: Boolean) {
        if (isSelect) {
            tvText.setTextColor(centerTextSelectColor)
            ivRight.setImageResource(R.mipmap.icon_up_red)
        } else {
            tvText.setTextColor(centerTextNormalColor)
            ivRight.setImageResource(R.mipmap.icon_down_gray)
        }
    }

    /**
     * A null drawable leaves the icon empty for that state.
     */
    fun setSelectState(isSelect: Boolean, selectDrawable: Drawable?, unSelectDrawable: Drawable?) {
        if (isSelect) {
            tvText.setTextColor(centerTextSelectColor)
            ivRight.setImageDrawable(selectDrawable)
        } else {
            tvText.setTextColor(centerTextNormalColor)
            ivRight.setImageDrawable(unSelectDrawable)
        }
    }

}
