/* Stand-in for q.rorbin BadgeView's q.rorbin.badgeview.QBadgeView (not served): a red circle with a
 * number, drawn over the top-right corner of its target view. The badge lives in the overlay of the
 * target's parent (or of the target itself if it has no parent ViewGroup) and follows the target's
 * layout. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;
    private View target;
    private int number;

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        fill.setColor(0xFFE84E40);
        fill.setShadowLayer(1 * density, 0, 1 * density, 0x33000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    /** Shows this badge over target. */
    public Badge bindTarget(final View target) {
        // The real QBadgeView moves an already bound badge to the new target instead of throwing.
        if (this.target != null) {
            throw new IllegalStateException("this badge is already bound to a view");
        }
        this.target = target;
        // QBadgeView instead wraps the target in a container inside its parent and throws if the
        // target has no parent; here a parentless ViewGroup target draws the badge in its own
        // overlay.
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
        } else if (target instanceof ViewGroup) {
            ((ViewGroup) target).getOverlay().add(this);
        } else {
            throw new IllegalArgumentException("target has no ViewGroup to draw the badge in");
        }
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
        place();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        place();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean show) {
        if (show) {
            fill.setShadowLayer(1 * density, 0, 1 * density, 0x33000000);
        } else {
            fill.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(isDpValue ? size * density : size);
        place();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(isDpValue ? width * density : width);
        place();
        return this;
    }

    private String text() {
        // QBadgeView draws a plain dot for a negative number; here it is shown as text, e.g. -3.
        return number > 99 ? "99+" : String.valueOf(number);
    }

    /** Sizes the badge to its text and puts it on the target's top-right corner. */
    private void place() {
        if (target == null) {
            return;
        }
        if (number == 0) {
            setVisibility(GONE);
            invalidate();
            return;
        }
        setVisibility(VISIBLE);
        float textSize = textPaint.getTextSize();
        float pad = textSize * 0.3f + strokePaint.getStrokeWidth();
        int h = (int) Math.ceil(textSize + 2 * pad);
        int w = Math.max(h, (int) Math.ceil(textPaint.measureText(text()) + 2 * pad + textSize * 0.3f));
        int left;
        int badgeTop;
        if (target.getParent() instanceof ViewGroup) {
            // centred on the target's top-right corner, kept inside the parent
            ViewGroup parent = (ViewGroup) target.getParent();
            left = Math.max(0, Math.min(target.getRight() - w / 2, parent.getWidth() - w));
            badgeTop = Math.max(0, target.getTop() - h / 2);
        } else {
            // in the target's own overlay: inside its top-right corner
            left = Math.max(0, target.getWidth() - w);
            badgeTop = 0;
        }
        layout(left, badgeTop, left + w, badgeTop + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) {
            return;
        }
        float half = strokePaint.getStrokeWidth() / 2;
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2 - half;
        bounds.set(half, half, w - half, h - half);
        canvas.drawRoundRect(bounds, radius, radius, fill);
        if (strokePaint.getStrokeWidth() > 0) {
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = h / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text(), w / 2, baseline, textPaint);
    }
}
