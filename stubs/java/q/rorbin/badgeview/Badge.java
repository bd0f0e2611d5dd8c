/* Stand-in for q.rorbin BadgeView's q.rorbin.badgeview.Badge (not served): a number badge's settings. */
package q.rorbin.badgeview;

public interface Badge {
    /** 0 hides the badge; more than 99 shows "99+". */
    Badge setBadgeNumber(int number);

    Badge setShowShadow(boolean show);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge stroke(int color, float width, boolean isDpValue);
}
