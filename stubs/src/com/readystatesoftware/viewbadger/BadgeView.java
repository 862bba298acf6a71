// Stand-in for ViewBadger's com.readystatesoftware.viewbadger.BadgeView (the library is not served
// by any registry): a small text badge laid over a corner of another view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private int badgePosition = POSITION_TOP_RIGHT;

    /**
     * Puts the target and this badge (hidden until show()) into a FrameLayout that takes the
     * target's place and layout params in its parent. A target without a parent is left as is.
     */
    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(frame, index, params);
        }
    }

    public void setBadgeBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * One of the POSITION_ constants.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void show() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.gravity = (badgePosition <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM)
                    | (badgePosition % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
            setLayoutParams(params);
        }
        setVisibility(VISIBLE);
    }
}
