/*
 * Radius picker that maps seek bar positions to radii doubling from 1000 upward, with labels and
 * circle views that highlight the chosen step. setRadius must run before any interaction, because
 * it looks up the seek bar, attaches the change listener and fills the label and circle lists that
 * the listener and highlight methods index by progress. Whether the inflated layout contains
 * level1tv shifts every position by one, adding a leading position that stands for 500. Only the
 * radius survives instance-state saving, and restoring rebuilds everything through setRadius.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.FontsManager;

import java.util.ArrayList;

/**
 * The component that allows user to choose a radius.
 */
public class RadiusSeekBarView extends LinearLayout {
    /**
     * Both lists are indexed by seek bar progress and are filled only by setRadius.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();
    private final ArrayList<View> circleViews = new ArrayList<View>();

    private int radius;
    /**
     * Last position whose radius was reported, so the same position is not reported twice.
     */
    private int progressIndex;

    SeekBar seekBar;
    private RadiusChangeListener radiusChangeListener;

    public RadiusSeekBarView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int layoutId;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RadiusSeekBarView, 0, 0);

        try {
            // The componentLayout attribute picks the layout, and whether that layout holds
            // level1tv decides the position offset.
            layoutId = a.getResourceId(R.styleable.RadiusSeekBarView_componentLayout, R.layout.component_radius_seekbar);
        } finally {
            a.recycle();
        }

        LayoutInflater.from(context).inflate(layoutId, this);

        // Uses this view's measured sizes, so it depends on layout having happened within the 100
        // ms delay. The bar gets side padding of half this view's height and is narrowed by twice
        // the gap between half a step slot and that padding, plus one pixel: width 700, height 40
        // and max 6 give slot halves of 50, padding 20 and a bar width of 639.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SeekBar bar = (SeekBar)findViewById(R.id.seekbar);
                int parentWidth = getMeasuredWidth();
                int parentPadding = getMeasuredHeight() / 2;
                int minimumWidth = parentWidth / (bar.getMax() + 1) / 2;
                ViewGroup.LayoutParams params = bar.getLayoutParams();

                bar.setPadding(parentPadding, 0, parentPadding, 0);
                params.width = parentWidth - (minimumWidth - parentPadding) * 2 - 1;
                bar.setLayoutParams(params);
            }
        }, 100);
    }

    public RadiusSeekBarView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void setRadius(int radius) {
        // A negative radius stands for 16000.
        this.radius = radius < 0 ? 16000 : radius;
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new OnStateChanged());

        // Position is the truncated base-2 log of the radius in thousands plus the offset: 4000
        // without level1tv gives 2 + 1 = 3. Radii between powers of two round down, so 3000
        // selects the 2000 position while the field keeps 3000.
        int selectedIndex = (int)(Math.log((double)this.radius / 1000f) / Math.log(2)) + (hasLeadingTextView() ? 2 : 1);
        // Stored before setProgress below, so onProgressChanged sees no change and setRadius does
        // not notify the listener.
        this.progressIndex = selectedIndex;

        textViews.clear();
        TextView textView = (TextView) findViewById(R.id.level1tv);
        if (textView != null) {
            textViews.add(textView);
        }
        textViews.add((TextView)findViewById(R.id.level2tv));
        textViews.add((TextView)findViewById(R.id.level3tv));
        textViews.add((TextView) findViewById(R.id.level4tv));
        textViews.add((TextView) findViewById(R.id.level5tv));
        textViews.add((TextView) findViewById(R.id.level6tv));
        textViews.add((TextView)findViewById(R.id.level7tv));
        // With a leading label the first label gets no click handler; a click on label i moves the
        // bar to position i, which onProgressChanged then reports.
        for (int i = hasLeadingTextView() ? 1 : 0, s = textViews.size(); i < s; ++i) {
            final int position = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seekBar.setProgress(position);
                }
            });
        }

        circleViews.clear();
        View view = findViewById(R.id.level0);
        if (view != null) {
            circleViews.add(view);
        }
        circleViews.add(findViewById(R.id.level1));
        circleViews.add(findViewById(R.id.level2));
        circleViews.add(findViewById(R.id.level3));
        circleViews.add(findViewById(R.id.level4));
        circleViews.add(findViewById(R.id.level5));
        circleViews.add(findViewById(R.id.level6));

        seekBar.setProgress(selectedIndex);
        setSelectedTextRadiusIndicator(selectedIndex);
        setSelectedCircleRadiusIndicator(selectedIndex);
        // Secondary progress mirrors the primary: max 6 and position 2 give 4.
        seekBar.setSecondaryProgress(seekBar.getMax() - selectedIndex);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadiusChangeListener(RadiusChangeListener listener) {
        this.radiusChangeListener = listener;
    }


    private class OnStateChanged implements SeekBar.OnSeekBarChangeListener {
        private boolean tracking;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            seekBar.setSecondaryProgress(seekBar.getMax() - i);
            setSelectedCircleRadiusIndicator(i);
            // While the user drags, only the circles and secondary progress follow; labels, radius
            // and listener update here only for changes made without touch tracking, such as label
            // clicks.
            if (!tracking && progressIndex != i) {
                progressIndex = i;
                setSelectedTextRadiusIndicator(i);
                // Inverse of the mapping in setRadius: position 3 without level1tv gives 1000 *
                // 2^2 = 4000.
                radius = (int)(1000f * Math.pow(2, i - (hasLeadingTextView() ? 2 : 1)));
                if (radiusChangeListener != null) {
                    radiusChangeListener.onRadiusChanged(radius);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            // Starting position, compared on release to decide whether to report.
            progressIndex = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            int i = seekBar.getProgress();
            // Position 0 is refused when level1tv exists: the bar is pushed to 1, and the
            // resulting untracked onProgressChanged reports the change.
            if (i == 0 && hasLeadingTextView()) {
                RadiusSeekBarView.this.seekBar.setProgress(i + 1);
            } else if (progressIndex != i) {
                progressIndex = seekBar.getProgress();
                setSelectedTextRadiusIndicator(i);
                radius = (int)(1000f * Math.pow(2, i - (hasLeadingTextView() ? 2 : 1)));
                if (radiusChangeListener != null) {
                    radiusChangeListener.onRadiusChanged(radius);
                }
            }
        }
    }

    private void setSelectedTextRadiusIndicator(int selectedTab) {
        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(R.color.gray_chateau));
            textView.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        }
        textViews.get(selectedTab).setTextColor(getResources().getColor(R.color.brand_blue_1));
        textViews.get(selectedTab).setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
    }

    private void setSelectedCircleRadiusIndicator(int selectedTab) {
        for (int i = 0, s = circleViews.size(); i < s; ++i) {
            // Circles up to and including the selected position are marked selected: position 2
            // selects the first three.
            circleViews.get(i).setSelected(i <= selectedTab);
        }
    }

    private boolean hasLeadingTextView() {
        // Decides whether the offset between position and the base-2 log of the radius in
        // thousands is 2 or 1.
        return findViewById(R.id.level1tv) != null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        RadiusBarSavedState ss = new RadiusBarSavedState(superState);
        ss.radius = this.radius;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof RadiusBarSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        RadiusBarSavedState ss = (RadiusBarSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setRadius rebuilds the listener, lists and highlights from the saved radius.
        setRadius(ss.radius);
    }

    private static class RadiusBarSavedState extends BaseSavedState {
        int radius;
        boolean flag;

        RadiusBarSavedState(Parcelable superState) {
            super(superState);
        }

        private RadiusBarSavedState(Parcel in) {
            super(in);
            // Read order must match writeToParcel: radius, then flag as 0 or 1.
            this.radius = in.readInt();
            this.flag = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.radius);
            out.writeInt(this.flag ? 1 : 0);
        }

        public static final Parcelable.Creator<RadiusBarSavedState> CREATOR =
                new Parcelable.Creator<RadiusBarSavedState>() {
                    @Override
                    public RadiusBarSavedState createFromParcel(Parcel source) {
                        return new RadiusBarSavedState(source);
                    }

                    @Override
                    public RadiusBarSavedState[] newArray(int size) {
                        return new RadiusBarSavedState[size];
                    }
                };
    }

    public interface RadiusChangeListener {
        void onRadiusChanged(int radius);
    }
}
