package com.melmetec.musicdownloader.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * The player's disc: the cover shown as a circle that turns while the song plays and stops where
 * it is when paused.
 */
public class DiscView extends AppCompatImageView {

    /**
     * One full turn takes this long.
     */
    private static final long TURN_DURATION_MS = 20000L;

    private ObjectAnimator mRotation;

    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The picture given in the layout is shown as a disc too.
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            setBmp(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * Shows the bitmap cropped to a centred circle.
     */
    public void setBmp(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        setImageDrawable(drawable);
    }

    /**
     * true starts (or resumes) the turning, false pauses it at the current angle.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            if (mRotation == null) {
                mRotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
                mRotation.setDuration(TURN_DURATION_MS);
                mRotation.setInterpolator(new LinearInterpolator());
                mRotation.setRepeatCount(ValueAnimator.INFINITE);
                mRotation.setRepeatMode(ValueAnimator.RESTART);
            }
            if (!mRotation.isStarted()) {
                mRotation.start();
            } else {
                mRotation.resume();
            }
        } else if (mRotation != null) {
            mRotation.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
        super.onDetachedFromWindow();
    }
}
