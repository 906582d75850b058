/*
 * Shows trending search words as tappable chips in a FlowLayout inside a scroll view, twelve at a
 * time, and cycles through the list when the refresh button is pressed. onFinishInflate builds the
 * title row, the FlowLayout and the spinner animation, so it must run before setData,
 * updateShowData or onClick touch those views. setData keeps the list and the activity used to
 * open SearchActivity. updateShowData then takes the next batch from the round-robin cursor
 * mShowIndex and adds one TextView per word. After each measure pass, onMeasure moves the cursor
 * back by 12 minus FlowLayout.getShowTotalCount(), so words that did not fit come first in the
 * next batch.
 */
package com.melmetec.musicdownloader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetec.musicdownloader.R;
import com.melmetec.musicdownloader.appui.activity.SearchActivity;
import com.melmetec.musicdownloader.base.MDApp;
import com.melmetec.musicdownloader.bean.model.TrendingSearchData;
import com.melmetec.musicdownloader.util.ActivityUtils;
import com.melmetec.musicdownloader.util.BtnUtils;
import com.melmetec.musicdownloader.util.DimenUtils;
import com.melmetec.musicdownloader.util.MLog;

import java.util.ArrayList;
import java.util.List;

public class FlowView extends LinearLayout implements View.OnClickListener {
    /**
     * Set only by the one-argument constructor.
     */
    private Context mContext;
    private TextView mTitle;
    private View mRightLayout;
    private boolean mAnimating = false;
    private ImageView mImgTitleRight;
    private RotateAnimation mProgressAnim;
    private FlowLayout mLayout;
    /**
     * Chip paddings in pixels, filled in by initFlowlayout from 12dp and 8dp.
     */
    private int mTextPaddingH;
    private int mTextPaddingV;
    private ScrollView mFlowTrendingScrollView;
    /**
     * Null until setData is called; getShowingWords dereferences it without a check.
     */
    private ArrayList<TrendingSearchData> mHotData;
    /**
     * Context handed to ActivityUtils when a chip is tapped; null until setData.
     */
    Activity activity;
    /**
     * Cursor into mHotData for the next batch, kept in the range 0 to size-1 by the modulo in
     * getShowingWords.
     */
    private int mShowIndex;

    public FlowView(final Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The constructor used for XML inflation; the child views are built later in onFinishInflate.
     */
    public FlowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        if (v == mRightLayout) {
            // A refresh proceeds only when BtnUtils.isClickAccepted() returns true and data has
            // been set.
            if (BtnUtils.isClickAccepted()) {
                if (mHotData == null) {
                    return;
                }
                if (mAnimating) {
                    return;
                }else{
                    // Starts the spinner, drops the current chips and appends the next batch, so
                    // the old and new words are never shown together.
                    mImgTitleRight.startAnimation(mProgressAnim);
                    destroyAllChildViews();
                    updateShowData(true);
                }
            }
        }
    }

    /**
     * 获取当前显示的关键词汇
     */
    public List<TrendingSearchData> getShowingWords(int count){
        // Precondition: setData has supplied a list. A count of -1, or an empty list, returns
        // mHotData itself rather than a batch.
        int size = mHotData.size();
        if(count == -1 || mHotData.size() == 0){
            return mHotData;
        }
        int showedCount = 0;//已经显示过的个数
        int scanCount = 0;//扫描过数组的次数
        List<TrendingSearchData> showList = new ArrayList<TrendingSearchData>(count);
        // Round-robin from the mShowIndex cursor, wrapping at size. Example: size 20, cursor 15,
        // count 12 gives indices 15–19 and 0–6, leaving the cursor at 7. The scan stops after size
        // steps, so a list of nulls still ends.
        while(showedCount < count && scanCount < size){
            TrendingSearchData trendingData = mHotData.get(mShowIndex);
            if(trendingData != null){
                showList.add(trendingData);
                showedCount++;
            }
            mShowIndex = (++mShowIndex)%size;
            scanCount++;
        }
        return showList;
    }

    /**
     * Each call advances the cursor by up to 12 words. It does not remove existing chips, so
     * callers clear first, as onClick does.
     */
    public void updateShowData(boolean animated) {
        List<TrendingSearchData> showingWords = getShowingWords(12);
        // An empty result clears the chips instead of leaving the previous batch on screen.
        if (showingWords == null || showingWords.size() == 0) {
            destroyAllChildViews();
            return;
        }
        for (int i=0; i<showingWords.size(); i++) {
            TrendingSearchData trendingData = showingWords.get(i);
            if (trendingData != null) {
                MLog.d("trendingData: " + trendingData.title);
                displayTextView(trendingData, animated);
            }
        }
        // Marks the FlowLayout as laying out and attaches mListener, which detaches itself after
        // the first finished layout.
        if (mLayout != null) {
            mLayout.isOnLayout = true;
            mLayout.setLayoutResultListener(mListener);
        }
    }

    private FlowLayout.LayoutResultListener mListener = new FlowLayout.LayoutResultListener() {
        @Override
        public void onLayoutFinish() {
            mLayout.setLayoutResultListener(null);
        }
    };


    /**
     * Called from every onMeasure; a reduceCount of 0 leaves the cursor unchanged.
     */
    public void fixHotWordsLoopIndex(int reduceCount){

        if (mHotData != null && mHotData.size()>0) {
            int size = mHotData.size();
            // Rewinds the cursor by the words FlowLayout could not fit. Example: size 20, cursor
            // 3, reduceCount 5 gives -2, then 20 - 2 = 18.
            int index = mShowIndex - reduceCount;
            if(index < 0){
                index = size+index;
            }
            mShowIndex = index;
            // Guards against a rewind larger than the list. Example: size 5, cursor 0, reduceCount
            // 11 gives -11, then 5 - 11 = -6, which is clamped to 0.
            if(mShowIndex < 0){
                mShowIndex = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // mLayout must already exist here, so this view relies on onFinishInflate having run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int reduceCount = 0;
        int totalShowCount = mLayout.getShowTotalCount();
        // Stays 0 until FlowLayout reports shown chips. Example: 9 of 12 chips fit, giving a
        // reduceCount of 3.
        if(totalShowCount > 0) reduceCount = 12 - totalShowCount;
        fixHotWordsLoopIndex(reduceCount);
    }

    public void clearShowData() {
        destroyAllChildViews();
        // Resetting the cursor makes the next batch start again from the first word.
        mShowIndex = 0;
    }

    private void viewShowAnim(final View view) {
        // Each chip grows from its centre and fades in over 500 ms; the fill settings keep the
        // final, fully visible state.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation smallToBig = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//由小到大的动画
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(smallToBig);
        animationSet.addAnimation(animation);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        view.setAnimation(animationSet);
        animationSet.startNow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTrendingTitleView();
        initFlowlayout();
        initProgressAnim();
    }

    private void initFlowlayout() {
        mFlowTrendingScrollView = (ScrollView) findViewById(R.id.search_trending_view);
        // Fill-viewport stretches the FlowLayout to the scroll view's height even when there are
        // few chips.
        mFlowTrendingScrollView.setFillViewport(true);
        mLayout = new FlowLayout(getContext());
        // The same 6dp value serves as the FlowLayout's padding and as its horizontal and vertical
        // spacing.
        int padding = (int) DimenUtils.dp2px(6);
        mLayout.setPadding(padding, padding, padding, padding);
        mLayout.setHorizontalSpacing(padding);
        mLayout.setVerticalSpacing(padding);
        mFlowTrendingScrollView.addView(mLayout);
        mTextPaddingV = (int) DimenUtils.dp2px(8);
        mTextPaddingH = (int) DimenUtils.dp2px(12);
    }

    private void initTrendingTitleView(){
        View titleLayoutView = findViewById(R.id.search_trending_title);
        mTitle = (TextView) titleLayoutView.findViewById(R.id.title);
        mTitle.setText(MDApp.Companion.getAppContext().getString(R.string.home_top_search));
        mImgTitleRight = (ImageView) titleLayoutView.findViewById(R.id.refresh);
        mImgTitleRight.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mImgTitleRight.setPadding(0, 0, 0, 0);
        mRightLayout = findViewById(R.id.refresh_layout);
        mRightLayout.setVisibility(VISIBLE);
        // Taps on the refresh area go to onClick.
        mRightLayout.setOnClickListener(this);
    }

    private void initProgressAnim(){
        // One full turn about the icon's centre every 500 ms at constant speed, repeating until it
        // is cleared.
        mProgressAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mProgressAnim.setRepeatCount(Animation.INFINITE);
        mProgressAnim.setRepeatMode(Animation.RESTART);
        mProgressAnim.setInterpolator(new LinearInterpolator());
        mProgressAnim.setDuration(500);
        mProgressAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // At each repeat the spin is cleared while mAnimating is false, so a started spin
                // stops after one 500 ms turn.
                if (!mAnimating) {
                    mImgTitleRight.clearAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

    }

    private void destroyAllChildViews(){
        // Clears each chip's animation first, because viewShowAnim leaves fill-after animations on
        // them before they are removed.
        int childCount = mLayout.getChildCount();
        for(int i=0; i<childCount; i++){
            View childAt = mLayout.getChildAt(i);
            childAt.clearAnimation();
        }
        mLayout.removeAllViews();
    }

    private void displayTextView(TrendingSearchData data, boolean needAnimation) {
        String keyword = data.title;
        // Words with a null or empty title get no chip.
        if(TextUtils.isEmpty(keyword)) return;

        TextView textView = new TextView(getContext());
        Paint paint = new Paint();

        textView.setText(keyword);

        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);// 居中

        textView.setPadding(mTextPaddingH, mTextPaddingV, mTextPaddingH, mTextPaddingV);

        // Measures the keyword with a Paint at the TextView's pixel text size to choose its width.
        paint.setTextSize(textView.getTextSize());
        int stringWidth = (int) paint.measureText(textView.getText().toString());
        // The cap is half of the screen width less 38dp. Example: a 1080 px screen at density 3
        // gives (1080 - 96 - 18) / 2 = 483 px.
        int maxWidth = (DimenUtils.getScreenWidth() - (int) DimenUtils.dp2px(32) - (int) DimenUtils.dp2px(6)) / 2;
        // Words that are too long are fixed at the cap with a 14dp fading edge. Shorter words
        // range from 80dp up to the cap.
        if (stringWidth > maxWidth) {
            textView.setWidth(maxWidth);
            textView.setFadingEdgeLength((int) DimenUtils.dp2px(14));
        } else {
            textView.setMaxWidth(maxWidth);
            textView.setMinWidth((int) DimenUtils.dp2px(80));
        }
        if(needAnimation){
            viewShowAnim(textView);
        }
        setTextViewClickListener(textView, keyword);

        mLayout.addView(textView);
    }

    private void setTextViewClickListener(final TextView textView, final String keyword) {

        // A tap opens SearchActivity with the keyword under the "search_key_word" extra, using the
        // activity passed to setData.
        textView.setOnClickListener(view -> {
            Bundle extras = new Bundle();
            extras.putString("search_key_word",keyword);
            ActivityUtils.startIntent(activity, extras, SearchActivity.class, false);
        });
    }

    /**
     * Only stores the list and the activity; nothing is drawn until updateShowData is called.
     */
    public void setData(Activity activity, ArrayList<TrendingSearchData> hotData) {
        this.mHotData = hotData;
        this.activity=activity;
    }
}
