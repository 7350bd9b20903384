/*
 * Builds the title bar in code as a FrameLayout holding three TextViews placed by layout gravity
 * at the left, centre and right. Taps on the back and close texts go to the one ClickHeadListener
 * and are ignored while none is set. setTitleText and setLeftVisibility change the bar after
 * construction.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar of the SDK's screens: a back arrow on the left (hidden until setLeftVisibility shows
 * it), the title in the middle and a close cross on the right.
 */
public class SdkHeadTitleView extends FrameLayout {

    private final TextView backView;
    private final TextView titleView;
    private final TextView closeView;
    private ClickHeadListener clickHeadListener;

    public SdkHeadTitleView(Context context) {
        // Delegates to the attribute constructor so both paths build the same children.
        this(context, null);
    }

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView = addText("<", Gravity.START | Gravity.CENTER_VERTICAL);
        // INVISIBLE keeps the arrow laid out but unseen and untappable until setLeftVisibility
        // changes it.
        backView.setVisibility(View.INVISIBLE);
        titleView = addText("", Gravity.CENTER);
        closeView = addText("\u00d7", Gravity.END | Gravity.CENTER_VERTICAL);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHeadListener != null) {
                    clickHeadListener.clickNavBack();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHeadListener != null) {
                    clickHeadListener.clickNavClose();
                }
            }
        });
    }

    /**
     * Creates one black 18 sp text with fixed pixel padding, adds it wrap-sized at the given
     * gravity and returns it so the constructor can keep the reference.
     */
    private TextView addText(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setPadding(24, 12, 24, 12);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLeftVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        this.clickHeadListener = listener;
    }

    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }
}
