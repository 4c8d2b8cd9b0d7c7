/*
 * Builds a horizontal bar in code from three white, centered text views, added in the order back,
 * title, more. Only the title gets a layout weight, so it fills the space between the other two.
 * Callers reach the views through getters to fill them or wire them up.
 */
package com.zxy.studentapp.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zxy.studentapp.R;

/**
 * Des: 标题栏：返回、标题、更多
 */
public class TitleView extends LinearLayout {
    private final TextView backView;
    private final TextView titleTv;
    private final TextView moreView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        backView = addText(R.string.back, 0);
        backView.setBackgroundResource(android.R.drawable.list_selector_background);
        titleTv = addText(0, 1);
        moreView = addText(R.string.more, 0);
    }

    /**
     * A text of 0 means no string resource is set. A weight of 0 gives wrap-content width; any
     * other weight gives width 0, so the weight shares the free space. For example, the title's
     * weight of 1 takes all the width that back and more leave.
     */
    private TextView addText(int text, float weight) {
        TextView textView = new TextView(getContext());
        if (text != 0) textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(24, 0, 24, 0);
        addView(textView, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.MATCH_PARENT, weight));
        return textView;
    }

    public TextView getBackView() {
        return backView;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getMoreView() {
        return moreView;
    }
}
