/*
 * Arranges child TextViews in rows from left to right. A new row starts when the next child would
 * overflow the width or the row already holds three views, and filling stops at a row limit of 4
 * by default. onMeasure groups the visible children into Line objects and sizes the view from
 * their heights. onLayout places each row and spreads its spare width evenly over its views. On
 * the first layout pass, one random view in each row of two or three takes its colors from a
 * rotating queue.
 */
package com.melmetec.musicdownloader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetec.musicdownloader.util.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FlowLayout extends ViewGroup {

    /**
     * Gap in px between views in a row; it is also counted after each view while a row is filled.
     * Default 3.
     */
    private int mHorizontalSpacing = 3;
    private int mVerticalSpacing = 3;
    private LayoutResultListener mListener;

    /**
     * Queues read by getColor and getPressedColor. Each is refilled from its array when empty, so
     * colors cycle in array order.
     */
    private LinkedList<String> mColorList = new LinkedList<>();
    private LinkedList<String> mPressedColorList = new LinkedList<>();

    /**
     * 热门推荐 背景色
     */
    private static final String[] SEARCH_TRENDING_COLORS = new String[]{
            "#e3ebf5", "#e3ebf5","#e3ebf5", "#e3ebf5"
    };

    /**
     * 热门推荐 选中背景色
     */
    private static final String[] SEARCH_TRENDING_PRESSED_COLORS = new String[]{
            "#d9e1eb", "#d9e1eb","#d9e1eb","#d9e1eb"
    };


    /**
     * 测量时，数据是否需要重新布局，
     * 布局完成后，会置为false
     */
    boolean mNeedLayout = true;

    /**
     * Running width of the row being filled, including one spacing after each placed view.
     */
    private int mUsedWidth = 0;

    /**
     * Rows built by the last onMeasure, in display order; onLayout, setBgColor and
     * getShowTotalCount read them.
     */
    public final List<Line> mLines = new ArrayList<Line>();
    public Line mLine = null;
    /**
     * Children that would start a row past this limit are neither measured nor placed.
     */
    private int mMaxLinesCount = 4;
    public FlowLayout(Context context) {
        super(context);
        mLine = new Line();
    }

    /**
     * 水平间距
     *
     * @param horizontalSpacing
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (mHorizontalSpacing != horizontalSpacing) {
            mHorizontalSpacing = horizontalSpacing;
            requestLayoutInner();
        }
    }

    /**
     * 垂直间距
     *
     * @param verticalSpacing
     */
    public void setVerticalSpacing(int verticalSpacing) {
        if (mVerticalSpacing != verticalSpacing) {
            mVerticalSpacing = verticalSpacing;
            requestLayoutInner();
        }
    }

    /**
     * 最大行数
     *
     * @param maxLines
     */
    public void setMaxLines(int maxLines) {
        if(mMaxLinesCount != maxLines){
            mMaxLinesCount = maxLines;
            requestLayoutInner();
        }
    }

    /**
     * 更新
     */
    private void requestLayoutInner() {
        // The setters request layout only when their value changes, and they route it through
        // ThreadUtils.runOnUiThread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int emptyVerticalSpace = getPaddingTop() + getPaddingBottom();
        int emptyHorizontalSpace = getPaddingRight() + getPaddingLeft();
        int lineWidth = MeasureSpec.getSize(widthMeasureSpec) - emptyHorizontalSpace;
        int lineHeight = MeasureSpec.getSize(heightMeasureSpec) - emptyVerticalSpace;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightMeasureSpec;
        int childWidthMeasureSpec;

        // An exact width becomes AT_MOST, so each child takes its own width up to the row width
        // instead of filling the row.
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lineWidth,
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode);

        restoreLine();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight,
                    heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int childMeasuredWidth = child.getMeasuredWidth();
            mUsedWidth += childMeasuredWidth;

            // E.g. row width 300, spacing 3 and children of 120, 120 and 100: the first fits (used
            // 123) and the second fits (246). With the third, used becomes 346, so it starts a new
            // row with used at 103.
            if (mUsedWidth <= lineWidth) {
                mLine.addView(child); // 如果整个宽度小于自定义当前view的宽度时，向当前行添加该view
                mUsedWidth += mHorizontalSpacing;

                // && binds tighter than ||, and short-circuiting runs newLine at most once here,
                // either when the row is full by width or when it now holds three views. A false
                // result means the row limit is reached, so measuring stops.
                if ((mUsedWidth >= lineWidth && !newLine()) || mLine.getViewCount() == 3 && (!newLine())) {
                    break;
                }
            } else {
                // 宽度超出当前行，进行换行摆放
                if (mLine.getViewCount() == 0) {
                    // A child wider than an empty row gets a row of its own, and layoutView places
                    // it at its measured width.
                    mLine.addView(child);
                    if (!newLine()) {
                        break;
                    }
                } else {
                    // Otherwise the current row is closed first, and the child opens the next row.
                    if (!newLine()) {
                        break;
                    }
                    mLine.addView(child);
                    mUsedWidth += childMeasuredWidth + mHorizontalSpacing;
                }
            }
        }

        // The last, partly filled row is added here. It is already in mLines when newLine refused
        // to open a row, hence the contains check.
        if (mLine != null && (mLine.getViewCount() > 0) && !mLines.contains(mLine)) {
            mLines.add(mLine);
        }

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = 0;

        for (int i = 0, size = mLines.size(); i < size; i++) {
            selfHeight += mLines.get(i).mHeight;
        }
        // E.g. two rows 40 px high, spacing 3, padding 10 and 10: 40 + 40 + 3 + 20 = 103. With no
        // rows no spacing is added.
        selfHeight += mVerticalSpacing * Math.max(0, mLines.size() - 1);
        selfHeight += getPaddingTop() + getPaddingBottom();
        // resolveSize caps the computed height under an AT_MOST spec and replaces it under an
        // EXACTLY spec.
        selfHeight = resolveSize(selfHeight, heightMeasureSpec);

        setMeasuredDimension(selfWidth, selfHeight);
    }

    public boolean isOnLayout = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Colors are assigned only on the first layout pass.
        if(isOnLayout){
            isOnLayout = false;
            setBgColor();
        }
        // mNeedLayout starts true, so a first pass with unchanged bounds skips positioning. Once
        // any pass positions the rows, the flag is false and every later pass positions them
        // again.
        if (!mNeedLayout || changed) {
            mNeedLayout = false;
            int left = getPaddingLeft();
            int top = getPaddingTop();

            int lineCount = mLines.size();

            for (int i = 0; i < lineCount; ++i) {
                Line line = mLines.get(i);

                line.layoutView(left, top);
                // E.g. rows 40 px high with spacing 3 start at the top padding, then 43 px lower,
                // then 86 px lower.
                top += line.mHeight + mVerticalSpacing;
            }

            if (mListener != null) {
                mListener.onLayoutFinish();
            }
        }
    }

    private void restoreLine() {
        mLines.clear();
        mLine = new Line();
        mUsedWidth = 0;
    }

    private boolean newLine() {
        mLines.add(mLine);
        // 达到最大行数后不再换行
        if(mLines.size() < mMaxLinesCount) {
            mLine = new Line();
            mUsedWidth = 0;
            return true;
        }
        return false;
    }

    /**
     * Counts the children placed in rows by the last measure pass. This can be fewer than
     * getChildCount when the row limit cut off the rest.
     */
    public int getShowTotalCount(){
        int total = 0;
        for(int i = 0; i < mLines.size(); i++){
            total += mLines.get(i).getViewCount();
        }
        return total;
    }

    public void setBgColor(){
        if(mLines == null || mLines.size() == 0){
            return ;
        }
        //当前行数
        for(int i = 0; i < mLines.size(); i++){
            List<View> row_views = mLines.get(i).getEveryRowViews();
            //这里最少是2个,如果是3，随机选择一个个变颜色,最多是3个
            if(row_views.size() < 2 || row_views.size() > 3){
                continue;
            }
            Random random = new Random();
            int index = random.nextInt(row_views.size());
            //设置颜色是白色，还有1的颜色
            for(int j = 0; j < row_views.size(); j++){
                TextView tv = (TextView) row_views.get(j);
                if(j == index){
                    // 设置另外颜色
                    setOtherBgAndTextColor(tv);
                } else {
                    // 设置白色背景
                    setWhiteBgAndTextColor(tv);
                }
            }
        }
    }

    private void setOtherBgAndTextColor(TextView tv){
        CommonUtils.setBgColorAndFontColor(tv, getColor(), getPressedColor(), Color.parseColor("#666666"));
    }

    private void setWhiteBgAndTextColor(TextView tv){
        CommonUtils.setBgColorAndFontColor(tv, "#e3ebf5", "#d9e1eb", Color.parseColor("#666666"));
    }

    /**
     * 初始化颜色
     */
    private void initColorList() {
        for (String color : SEARCH_TRENDING_COLORS) {
            mColorList.add(color);
        }
    }

    private void initPressedColorList() {
        for (String pressedColor : SEARCH_TRENDING_PRESSED_COLORS) {
            mPressedColorList.add(pressedColor);
        }
    }

    private String getColor(){
        if(mColorList == null || mColorList.size() == 0){
            initColorList();
        }
        // removeFirst consumes one entry, so four picks empty the queue and the next call refills
        // it.
        return  mColorList.removeFirst();
    }

    private String getPressedColor(){
        if(mPressedColorList == null || mPressedColorList.size() == 0){
            initPressedColorList();
        }
        return  mPressedColorList.removeFirst();
    }


    public void setLayoutResultListener(LayoutResultListener listener) {
        mListener = listener;
    }

    class Line {
        /**
         * Sum of the row's measured widths, without spacing, and the height of its tallest child.
         */
        int mWidth = 0;
        int mHeight = 0;
        List<View> views = new ArrayList<>();

        public void addView(View child) { // 需要定位左上右下，因此进行控件的测量
            views.add(child);

            mWidth += child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            mHeight = mHeight < childHeight ? childHeight : mHeight;
        }

        public int getViewCount() {
            return views.size();
        }

        public List<View> getEveryRowViews(){
            return views;
        }


        /**
         * 需要定位左上右下
        */
        public void layoutView(int l, int t) {
            int count = getViewCount();

            // Spare width inside the padding after all views and the gaps between them.
            int remainWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mWidth - mHorizontalSpacing * (count - 1);
            if (remainWidth >= 0) {
                // 剩余宽度按整数平分给每个子View
                int extraWidth = (int) (((double) (remainWidth / count)) + 0.5);
                for (int i = 0; i < count; ++i) {
                    View v = views.get(i);
                    int w = v.getMeasuredWidth();
                    int h = v.getMeasuredHeight();
                    //视图与周围的间隔 去除内容的大小，间距的上下=0
                    int vPadding = (int) (((double) (mHeight - h) / 2) + 0.5);
                    if (vPadding < 0) {
                        vPadding = 0;
                    }
                    w = w + extraWidth;
                    v.getLayoutParams().width = w;
                    if(extraWidth > 0){
                        // Measuring again at the stretched width keeps the measured size equal to
                        // the layout bounds; the layout params width is updated as well.
                        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(h,
                                        MeasureSpec.EXACTLY));
                    }
                    v.layout(l, t + vPadding, l + w, t + h + vPadding);
                    l = l + w + mHorizontalSpacing;
                }
            }else{
                // In this case only a lone child is placed, at its measured size, so it extends
                // past the right padding.
                if(count == 1){
                    View v = views.get(0);
                    v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
                }
            }
        }
    }

    public interface LayoutResultListener {

        /**
         * 布局完成
         */
        void onLayoutFinish();
    }
}
