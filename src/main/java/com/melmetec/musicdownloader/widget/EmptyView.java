package com.melmetec.musicdownloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.melmetec.musicdownloader.R;

/**
 * The empty state of the lists: a picture and a line of text (layout view_empty). The callers
 * set a click listener on it to retry.
 */
public class EmptyView extends FrameLayout {

    private ImageView mImage;
    private TextView mText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        mImage = findViewById(R.id.empty_view_image);
        mText = findViewById(R.id.empty_view_text);
    }

    /**
     * The general "nothing here yet" state.
     */
    public void showDefaultEmpty() {
        show(R.drawable.empty_view_ic_empty, R.string.empty_view_default);
    }

    /**
     * A search or page that answered with no items.
     */
    public void showEmpty() {
        show(R.drawable.empty_view_ic_empty, R.string.empty_view_empty);
    }

    /**
     * The request failed (no network or no answer).
     */
    public void showNoNetwork() {
        show(R.drawable.empty_view_ic_network, R.string.empty_view_no_network);
    }

    /**
     * Background colour, given as a colour resource id.
     */
    public void setEmptyBg(@ColorRes int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void show(int imageRes, int textRes) {
        mImage.setImageResource(imageRes);
        mText.setText(textRes);
        setVisibility(VISIBLE);
    }
}
