/*
 * Builds rounded solid-color backgrounds and pressed-state selectors for TextViews.
 * setTrendingBgColor parses two color strings, makes a drawable for each with a 50 dp corner
 * radius, combines them in a selector and sets that as the background. setBgColorAndFontColor does
 * the same and also sets the text color.
 */
package com.melmetec.musicdownloader.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.melmetec.musicdownloader.util.DimenUtils;

public class CommonUtils {


    private static CommonUtils sCommonUtils;

    public static GradientDrawable createDrawable(int bgColor, float roundRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(roundRadius);
        return gradientDrawable;
    }

    public static StateListDrawable createSelector(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. Pressed-and-enabled must
        // therefore come before plain enabled, or the pressed drawable would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        // The empty state set matches every remaining case, such as a disabled view, which then
        // shows the normal drawable.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public static void setTrendingBgColor(TextView textView, String bgColor, String bgPressedColor) {
        //  获取到相应的颜色
        int bgColors = Color.parseColor(bgColor);
        int bgPressedColors = Color.parseColor(bgPressedColor);

        //  创建对应的GradientDrawable
        GradientDrawable normalDrawable = CommonUtils.createDrawable(bgColors,
                DimenUtils.dp2px(50.0F));
        GradientDrawable pressDrawable = CommonUtils.createDrawable(bgPressedColors,
                DimenUtils.dp2px(50.0F));
        StateListDrawable stateDrawable = CommonUtils.createSelector(normalDrawable, pressDrawable);
        textView.setBackground(stateDrawable);
    }


    public static void setBgColorAndFontColor(TextView textView,String bgColor,String bgPressedColor ,int fontColor) {
        CommonUtils.setTrendingBgColor(textView,bgColor,bgPressedColor);
        textView.setTextColor(fontColor);
    }
}
