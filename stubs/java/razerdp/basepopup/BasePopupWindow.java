/* Stand-in for BasePopup 2.x's razerdp.basepopup.BasePopupWindow (not served): a PopupWindow that
   shows the subclass's content view below an anchor, optionally over a dimmed area filling the rest
   of the screen, dismisses on a touch outside the content and runs the subclass's show animation. */
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    /** Told when the popup goes away, whether by dismiss() or by a touch outside it. */
    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }

    private final Context context;
    private final PopupWindow window;
    private final FrameLayout root;
    private final ContentHolder holder;
    private final View contentView;
    private boolean alignBackground;
    private OnDismissListener onDismissListener;

    /** Calls onCreateContentView() before returning, so subclasses may use the views it sets up. */
    public BasePopupWindow(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        holder = new ContentHolder(context);
        // A clickable holder keeps taps on the content from reaching the root, which dismisses.
        holder.setClickable(true);
        root.addView(holder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView = onCreateContentView();
        if (contentView.getParent() == null) {
            holder.addView(contentView);
        }
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    /** The popup's content; usually createPopupById(layout). */
    public abstract View onCreateContentView();

    /** Animation run on the content each time the popup shows; none by default. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** Inflates a layout for the content, keeping its root layout params. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, holder, false);
    }

    /** Caps the content's height in pixels; 0 or less means no cap. */
    public BasePopupWindow setMaxHeight(int maxHeight) {
        holder.maxHeight = maxHeight;
        return this;
    }

    /** When true, the area from the anchor's bottom to the screen's bottom is dimmed and a tap there dismisses. */
    public BasePopupWindow setAlignBackground(boolean alignBackground) {
        this.alignBackground = alignBackground;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Shows the popup just below the anchor, as wide as the screen. */
    public void showPopupWindow(View anchor) {
        if (window.isShowing()) {
            return;
        }
        if (alignBackground) {
            View screen = anchor.getRootView();
            int[] anchorAt = new int[2];
            int[] screenAt = new int[2];
            anchor.getLocationOnScreen(anchorAt);
            screen.getLocationOnScreen(screenAt);
            int below = screen.getHeight() - (anchorAt[1] - screenAt[1] + anchor.getHeight());
            root.setBackgroundColor(0x99000000);
            window.setHeight(below > 0 ? below : ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Nothing is dimmed here without alignBackground, unlike BasePopup, which dims the
            // whole screen behind the popup by default.
            root.setBackgroundColor(Color.TRANSPARENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.showAsDropDown(anchor, 0, 0);
        Animation show = onCreateShowAnimation();
        if (show != null) {
            contentView.startAnimation(show);
        }
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /** Holds the content and keeps its height within maxHeight. */
    private static class ContentHolder extends FrameLayout {
        int maxHeight;

        ContentHolder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                int size = MeasureSpec.getSize(heightMeasureSpec);
                int cap = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
