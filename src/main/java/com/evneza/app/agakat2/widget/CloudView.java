/*
 * Arranges the views produced by an adapter into wrapped lines, like a tag cloud, inside an
 * AdapterView. Adapter changes rebuild and measure every item view and mark the layout dirty.
 * onMeasure then either puts everything on one shuffled line when the width is unbounded, or
 * starts a background LayoutSolver that searches for the line split with the least unused space.
 * When the solver finishes, it stores lines and content size on the main thread and requests
 * layout again. onLayout then attaches and positions the views line by line with the chosen
 * alignment, dropping lines that do not fit vertically. Line lists hold indexes into childViews,
 * which is sorted widest first, not adapter positions.
 */
package com.evneza.app.agakat2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.evneza.app.agakat2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CloudView extends AdapterView<Adapter> {
    /**
     * 0 puts each line at the left, 1 centers it (the default), 2 puts it at the right; onLayout
     * treats any other value like 0.
     */
    private int alignment;
    private Adapter adapter;
    private final DataSetObserver adapterObserver;
    private final Comparator<View> sizeComparator;
    /**
     * Every adapter view with a nonzero measured width, widest first; line lists index into it.
     */
    private final ArrayList<View> childViews;
    private int contentHeight;
    private int contentWidth;
    /**
     * Set when children, spacing or the last-line flag change so the next onMeasure reruns line
     * breaking even for an unchanged width spec; the adapter observer writes it under this
     * object's monitor.
     */
    private boolean layoutDirty;
    /**
     * Whole width spec from the last measure, size and mode together; any difference counts as a
     * width change and triggers a new solve.
     */
    private int lastWidthSpec;
    /**
     * The solve currently running, or null; starting a new one cancels the old one, and a finished
     * solver clears this field itself.
     */
    private LayoutSolver layoutSolver;
    /**
     * Current result: one list of childViews indexes per line, top to bottom, in display order.
     */
    private final ArrayList<ArrayList<Integer>> lines;
    private int lineSpacing;
    /**
     * Forces onLayout to re-place children even when its bounds did not change, after a new solve
     * or an alignment change.
     */
    private boolean needsPositioning;
    private int selectedPosition;
    private int interitemSpacing;
    private final ViewGroup.LayoutParams defaultLayoutParams;
    
    /**
     * When set, the last line's unused width counts in the penalty like any other line, and the
     * last line is shuffled with the others instead of staying at the bottom.
     */
    private boolean constrainLastLine;
    
    public CloudView(Context context) {
        super(context);
        adapterObserver = new AdapterObserver();
        selectedPosition = 0;
        layoutDirty = false;
        needsPositioning = false;
        interitemSpacing = 0;
        lineSpacing = 0;
        alignment = 1;
        constrainLastLine = false;
        contentWidth = 0;
        contentHeight = 0;
        childViews = new ArrayList();
        layoutSolver = null;
        lines = new ArrayList();
        // WRAP_CONTENT in both directions; this single instance is given to every item view that
        // arrives without layout params.
        defaultLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        // A zero EXACTLY spec, so the first real measure sees a changed width.
        lastWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        // Largest measured width first; the difference of two non-negative widths stays within int
        // range.
        sizeComparator = new Comparator() {
            @Override
            public int compare(Object object, Object object1) {
                object = (View) object;
                object1 = (View) object1;
                return ((View) object1).getMeasuredWidth() - ((View) object).getMeasuredWidth();
            }
        };
    }
    
    /**
     * Same defaults as the first constructor, then overridden by styled attributes.
     */
    public CloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapterObserver = new AdapterObserver();
        selectedPosition = 0;
        layoutDirty = false;
        needsPositioning = false;
        interitemSpacing = 0;
        lineSpacing = 0;
        alignment = 1;
        constrainLastLine = false;
        contentWidth = 0;
        contentHeight = 0;
        childViews = new ArrayList();
        layoutSolver = null;
        lines = new ArrayList();
        defaultLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        lastWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        sizeComparator = new Comparator() {
            @Override
            public int compare(Object object, Object object1) {
                object = (View) object;
                object1 = (View) object1;
                return ((View) object1).getMeasuredWidth() - ((View) object).getMeasuredWidth();
            }
        };
        // Read by index in the CloudView styleable: 0 item spacing, 1 line spacing, 2 alignment, 3
        // last-line flag; each falls back to the default set above.
        TypedArray typedarray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CloudView, 0, 0);
        try {
            interitemSpacing = typedarray.getDimensionPixelSize(0, interitemSpacing);
            lineSpacing = typedarray.getDimensionPixelSize(1, lineSpacing);
            alignment = typedarray.getInteger(2, alignment);
            constrainLastLine = typedarray.getBoolean(3, constrainLastLine);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            typedarray.recycle();
        }
    }
    
    public CloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapterObserver = new AdapterObserver();
        selectedPosition = 0;
        layoutDirty = false;
        needsPositioning = false;
        interitemSpacing = 0;
        lineSpacing = 0;
        alignment = 1;
        constrainLastLine = false;
        contentWidth = 0;
        contentHeight = 0;
        childViews = new ArrayList();
        layoutSolver = null;
        lines = new ArrayList();
        defaultLayoutParams = new ViewGroup.LayoutParams(-2, -2);
        lastWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        sizeComparator = new Comparator() {
            @Override
            public int compare(Object object, Object object1) {
                object = (View) object;
                object1 = (View) object1;
                return ((View) object1).getMeasuredWidth() - ((View) object).getMeasuredWidth();
            }
        };
        // Same reads as the two-argument constructor, except that the given default style can also
        // supply values.
        TypedArray typedarray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CloudView, defStyle, 0);
        try {
            interitemSpacing = typedarray.getDimensionPixelSize(0, interitemSpacing);
            lineSpacing = typedarray.getDimensionPixelSize(1, lineSpacing);
            alignment = typedarray.getInteger(2, alignment);
            constrainLastLine = typedarray.getBoolean(3, constrainLastLine);
        } finally {
            typedarray.recycle();
        }
    }
    
    /**
     * Synchronized with the observer callbacks that also touch layoutDirty and layoutSolver;
     * reloading before requestLayout means the next measure solves with the new children.
     */
    private synchronized void refreshLayout() {
        layoutDirty = true;
        loadChildViews();
        requestLayout();
    }
    
    @Override
    public Adapter getAdapter() {
        return adapter;
    }
    
    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching the observer from the previous adapter stops its changes from reaching this
        // view; the new adapter is used directly and must be non-null.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(adapterObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(adapterObserver);
        refreshLayout();
    }
    
    @Override
    public View getSelectedView() {
        // selectedPosition indexes the attached children, which follow layout order rather than
        // adapter order; an index past the attached children gives null.
        if (selectedPosition < getChildCount()) return getChildAt(selectedPosition);
        return null;
    }
    
    @Override
    public void setSelection(int position) {
        // Only stored; nothing is laid out again or highlighted.
        selectedPosition = position;
    }
    
    /**
     * The flag changes the penalty itself, so a full re-solve is needed, not only repositioning.
     */
    public void setConstarintLastLine(boolean constarintLastLine) {
        constrainLastLine = constarintLastLine;
        layoutDirty = true;
        requestLayout();
    }
    
    public int getInteritemSpacing() {
        return interitemSpacing;
    }
    
    public void setInteritemSpacing(int interitemSpacing) {
        this.interitemSpacing = interitemSpacing;
        layoutDirty = true;
        requestLayout();
    }
    
    public int getLineSpacing() {
        return lineSpacing;
    }
    
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        layoutDirty = true;
        requestLayout();
    }
    
    public int getAlignment() {
        return alignment;
    }
    
    public void setAlignment(int alignment) {
        // Alignment only shifts lines horizontally, so repositioning is enough and no new solve
        // starts.
        this.alignment = alignment;
        needsPositioning = true;
        requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whole specs are compared, so going from AT_MOST 300 to EXACTLY 300 also counts as a
        // change.
        boolean widthUnchanged = widthMeasureSpec == lastWidthSpec;
        lastWidthSpec = widthMeasureSpec;
        int widthAllowance = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightAllowance = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (!childViews.isEmpty()) {
            // Work happens only when children changed or the width differs; otherwise the stored
            // lines and content size are reused, which is also what happens on the measure pass
            // the finished solver requests.
            if (layoutDirty || !widthUnchanged) {
                if (widthMode == MeasureSpec.UNSPECIFIED) {
                    // Unbounded width: everything goes into a single shuffled line
                    lines.clear();
                    
                    // For example, widths 40, 60 and 30 with spacing 8 give 40+8+60+8+30 = 146
                    // wide, and the height is that of the tallest view.
                    ArrayList<Integer> inputArray = new ArrayList(childViews.size());
                    int lineWidth = 0;
                    int lineHeight = 0;
                    
                    int i = 0;
                    for (int size = childViews.size(); i < size; i++) {
                        inputArray.add(i);
                        lineWidth += childViews.get(i).getMeasuredWidth();
                        if (i > 0) lineWidth += interitemSpacing;
                        lineHeight = Math.max(childViews.get(i).getMeasuredHeight(), lineHeight);
                    }
                    
                    Collections.shuffle(inputArray);
                    lines.add(inputArray);
                    contentWidth = lineWidth;
                    contentHeight = lineHeight;
                } else {
                    // A solve for an older width or child set is abandoned before a new one
                    // starts.
                    if (layoutSolver != null) layoutSolver.cancel(true);
                    // When only the width changed, the children are measured again; when dirty,
                    // loadChildViews has just measured them.
                    if (!layoutDirty) {
                        Iterator iterator = childViews.iterator();
                        
                        while (iterator.hasNext())
                            measureChild((View) iterator.next());
                    }
                    // Cleared before the solve starts, so a later measure with the same spec does
                    // not start another solve while this one runs.
                    layoutDirty = false;
                    layoutSolver = new LayoutSolver();
                    layoutSolver.maxWidth = widthAllowance;
                    // Runs asynchronously, so this pass still reports the previous content size;
                    // the real size arrives when onPostExecute requests layout again.
                    layoutSolver.execute(new Void[0]);
                }
            }
        } else {
            lines.clear();
            contentWidth = 0;
            contentHeight = 0;
        }
        int measuredWidth = contentWidth;
        // Width: content width when UNSPECIFIED, the allowance when EXACTLY, and for AT_MOST the
        // larger of the two, so content 146 under AT_MOST 300 measures 300.
        if (widthMode == MeasureSpec.AT_MOST) measuredWidth = Math.max(measuredWidth, widthAllowance);
        else if (widthMode == MeasureSpec.EXACTLY) measuredWidth = widthAllowance;
        int measuredHeight = contentHeight;
        // Height: content clipped to the allowance for AT_MOST, so content 500 under AT_MOST 400
        // gives 400; onLayout then stops at the first line that no longer fits.
        if (heightMode == MeasureSpec.AT_MOST) measuredHeight = Math.min(measuredHeight, heightAllowance);
        else if (heightMode == MeasureSpec.EXACTLY) measuredHeight = heightAllowance;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are detached and re-placed only when the bounds change or a new solve or
        // alignment asks for it; otherwise the previous placement stays.
        if (changed || needsPositioning) {
            needsPositioning = false;
            // Detaches without requesting another layout, so this pass does not trigger itself
            // again.
            removeAllViewsInLayout();
            int yCoord = 0;
            Iterator iterator1 = lines.iterator();
            
            while (iterator1.hasNext()) {
                ArrayList absoluteIndexes = (ArrayList) iterator1.next();
                int maxHeight = 0;
                Iterator iterator4 = absoluteIndexes.iterator();
                
                while (iterator4.hasNext()) {
                    int i = ((Integer) iterator4.next()).intValue();
                    maxHeight = Math.max(maxHeight, childViews.get(i).getMeasuredHeight());
                }
                
                // A line that would run past the bottom ends placement; it and every later line
                // stay unattached.
                if (yCoord + maxHeight > bottom - top) break;
                int contentWidth = 0;
                Iterator iterator6 = absoluteIndexes.iterator();
                
                while (iterator6.hasNext()) {
                    int i = ((Integer) iterator6.next()).intValue();
                    contentWidth += childViews.get(i).getMeasuredWidth();
                }
                
                // Spacing goes only between items: n items add n-1 gaps.
                contentWidth += interitemSpacing * (absoluteIndexes.size() - 1);
                int xCoord = 0;
                
                switch (alignment) {
                    case 0:
                        xCoord = 0;
                        break;
                    
                    case 1:
                        xCoord = Math.max(0, ((right - left) - contentWidth) / 2);
                        break;
                    
                    case 2:
                        xCoord = Math.max(0, (right - left) - contentWidth);
                }
                
                Iterator iterator7 = absoluteIndexes.iterator();
                
                while (iterator7.hasNext()) {
                    int i = ((Integer) iterator7.next()).intValue();
                    
                    // Items that would start at or past the right edge are left out of this line.
                    if (xCoord >= right - left) {
                        break;
                    }
                    
                    View view = childViews.get(i);
                    int viewWidth = view.getMeasuredWidth();
                    int viewHeight = view.getMeasuredHeight();
                    
                    // Shrink a view that would stick out past the right edge
                    if (xCoord + viewWidth > right - left) {
                        int overflow = xCoord + viewWidth - (right - left);
                        // For example, x = 250, view width 300 and item width 80 give an overflow
                        // of 30, so the item is measured again with at most 50 and its current
                        // height kept.
                        view.measure(MeasureSpec.makeMeasureSpec(viewWidth - overflow, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
                        viewWidth = view.getMeasuredWidth();
                        viewHeight = view.getMeasuredHeight();
                    }
                    
                    // preventRequestLayout is true, so attaching here does not start another
                    // layout pass.
                    addViewInLayout(view, -1, view.getLayoutParams(), true);
                    // Centered vertically in the line: line height 40 and view height 30 give top
                    // yCoord+5 and bottom yCoord+35.
                    view.layout(xCoord, yCoord + (maxHeight - viewHeight) / 2, xCoord + viewWidth, yCoord + (viewHeight + maxHeight) / 2);
                    xCoord += viewWidth + interitemSpacing;
                }
                
                yCoord += maxHeight + lineSpacing;
            }
        }
    }
    
    /**
     * Creates a fresh view for every adapter position, with convertView always null so nothing is
     * recycled, and measures each one unbounded; requires a non-null adapter.
     */
    private void loadChildViews() {
        removeAllViewsInLayout();
        childViews.clear();
        
        int i = 0;
        for (int j = adapter.getCount(); i < j; i++) {
            View view = adapter.getView(i, null, this);
            // measureChild reads the layout params, so every view needs some before it is
            // measured.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(defaultLayoutParams);
            }
            childViews.add(view);
            measureChild(view);
        }
        
        // Widest first; views with zero width are dropped from the end
        Collections.sort(childViews, sizeComparator);
        // After the descending sort, zero-width views sit at the end, so removing from the end
        // until a nonzero width appears drops exactly those.
        for (i = childViews.size() - 1; i >= 0 && childViews.get(i).getMeasuredWidth() == 0; i--) {
            childViews.remove(i);
        }
    }
    
    /**
     * Measures with no size limit and lets each view's own width and height params decide, so
     * WRAP_CONTENT yields the natural size and a fixed size yields that size.
     */
    private void measureChild(View v) {
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(ViewGroup.getChildMeasureSpec(unbounded, 0, v.getLayoutParams().width), ViewGroup.getChildMeasureSpec(unbounded, 0, v.getLayoutParams().height));
    }
    
    /**
     * Both callbacks cancel a running solve under the view's lock before reloading, so a solve for
     * the old children never reaches onPostExecute.
     */
    private class AdapterObserver extends DataSetObserver {
        private AdapterObserver() {
        }
        
        @Override
        public void onChanged() {
            synchronized (CloudView.this) {
                layoutDirty = true;
                if (layoutSolver != null) layoutSolver.cancel(true);
            }
            loadChildViews();
            invalidate();
            requestLayout();
        }
        
        @Override
        public void onInvalidated() {
            synchronized (CloudView.this) {
                if (layoutSolver != null) layoutSolver.cancel(true);
            }
            // refreshLayout also sets layoutDirty and reloads the views.
            refreshLayout();
            invalidate();
            requestLayout();
        }
    }
    
    /**
     * Runs the line-breaking search off the main thread over the already measured childViews and
     * hands the result back in onPostExecute; maxWidth must be set before execute.
     */
    private class LayoutSolver extends AsyncTask {
        public int maxWidth;
        private int maxRowWidth;
        private int totalHeight;
        /**
         * -1 means no complete layout has been found yet; otherwise it is the penalty of
         * bestLayout.
         */
        private int bestPenalty;
        private final ArrayList<ArrayList<Integer>> bestLayout;
        
        private LayoutSolver() {
            maxRowWidth = 0;
            totalHeight = 0;
            bestPenalty = -1;
            bestLayout = new ArrayList();
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            int width = maxWidth;
            bestPenalty = -1;
            // One flag per child, true while that child sits on some line of the partial layout.
            ArrayList mask = new ArrayList(Collections.nCopies(childViews.size(), Boolean.valueOf(false)));
            ArrayList layoutStructure = new ArrayList();
            search(width, 0, 0, childViews.size(), 0, 0, layoutStructure, mask);
            Iterator iterator = bestLayout.iterator();
            
            while (iterator.hasNext()) {
                ArrayList line = (ArrayList) iterator.next();
                // Shuffling comes after the search, so the chosen split and its penalty stay the
                // same; only the order within and between lines changes.
                Collections.shuffle(line);
            }
            
            // Unless the last line is constrained too, it stays at the bottom
            if (constrainLastLine) {
                Collections.shuffle(bestLayout);
            } else if (!bestLayout.isEmpty()) {
                Collections.shuffle(bestLayout.subList(0, bestLayout.size() - 1));
            }
            
            iterator = bestLayout.iterator();
            
            while (iterator.hasNext()) {
                ArrayList line = (ArrayList) iterator.next();
                Iterator iterator2 = line.iterator();
                int maxHeight = 0;
                int totalWidth = 0;
                
                while (iterator2.hasNext()) {
                    int i = ((Integer) iterator2.next()).intValue();
                    // These are unclipped measured widths, while the search clamps each to the
                    // line width, so a single oversized view can make maxRowWidth exceed maxWidth.
                    totalWidth += childViews.get(i).getMeasuredWidth();
                    maxHeight = Math.max(maxHeight, childViews.get(i).getMeasuredHeight());
                }
                
                totalHeight += maxHeight;
                totalWidth += interitemSpacing * (line.size() - 1);
                maxRowWidth = Math.max(maxRowWidth, totalWidth);
            }
            
            // Gaps go only between lines: k lines add k-1 of them.
            totalHeight += lineSpacing * (bestLayout.size() - 1);
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, which is the only place lines and content size are written;
            // it is not reached after cancel.
            lines.clear();
            Iterator iterator = bestLayout.iterator();
            
            while (iterator.hasNext()) {
                ArrayList line = (ArrayList) iterator.next();
                if (!line.isEmpty()) {
                    lines.add(new ArrayList(line));
                }
            }
            
            // Clearing the reference while layoutDirty stays false lets the requested measure
            // reuse these values instead of starting another solve.
            CloudView.this.layoutSolver = null;
            needsPositioning = true;
            contentWidth = maxRowWidth;
            contentHeight = totalHeight;
            requestLayout();
        }
        
        // Branch-and-bound search for the split into lines whose largest unused line width is smallest
        private void search(int width, int startLine, int startIndex, int remaining, int accumulatedPenalty, int lineWidth, ArrayList<ArrayList<Integer>> layoutStructure, ArrayList<Boolean> itemMask) {
            int lineIndex = startLine;
            int itemIndex = startIndex;
            int penalty = accumulatedPenalty;
            int lineWidthSoFar = lineWidth;
            
            while (!isCancelled()) {
                if (remaining == 0) {
                    // Once every child is placed, the open last line is charged only under
                    // constrainLastLine; only a strictly lower penalty replaces the stored copy,
                    // so ties keep the first layout found.
                    if (constrainLastLine) {
                        penalty = Math.max(penalty, width - lineWidthSoFar);
                    }
                    
                    if (bestPenalty < 0 || penalty < bestPenalty) {
                        bestPenalty = penalty;
                        bestLayout.clear();
                        Iterator iterator = layoutStructure.iterator();
                        
                        while (iterator.hasNext()) {
                            ArrayList line = (ArrayList) iterator.next();
                            // Backtracking leaves empty line lists behind; they are skipped here.
                            if (!line.isEmpty()) {
                                bestLayout.add(new ArrayList(line));
                            }
                        }
                    }
                    
                    return;
                }
                
                // Prune: penalties only grow as lines close, so a branch already at the best
                // cannot beat it.
                if (bestPenalty >= 0 && penalty >= bestPenalty) {
                    return;
                }
                
                if (layoutStructure.size() <= lineIndex) {
                    layoutStructure.add(new ArrayList());
                }
                
                int prevIndex = layoutStructure.get(lineIndex).size();
                // A -1 placeholder reserves the slot that each candidate in the loop below
                // overwrites.
                layoutStructure.get(lineIndex).add(Integer.valueOf(-1));
                int j = childViews.size();
                
                for (int i = itemIndex; i < j; i++) {
                    if (!itemMask.get(i).booleanValue()) {
                        int w = childViews.get(i).getMeasuredWidth();
                        // A child wider than the line counts as exactly the line width, so it can
                        // still sit alone on a fresh line.
                        if (w > width) {
                            w = width;
                        }
                        
                        if (prevIndex > 0) {
                            w += interitemSpacing;
                        }
                        
                        if (lineWidthSoFar + w <= width) {
                            itemMask.set(i, true);
                            layoutStructure.get(lineIndex).set(prevIndex, i);
                            search(width, lineIndex, i + 1, remaining - 1, penalty, lineWidthSoFar + w, layoutStructure, itemMask);
                            // Undo the placement so the next candidate starts from the same state.
                            itemMask.set(i, false);
                        }
                    }
                }
                
                layoutStructure.get(lineIndex).remove(prevIndex);
                // A line that started empty is never closed: all its placements were already
                // explored by the recursive calls, and closing it would only add empty lines.
                if (prevIndex <= 0) {
                    return;
                }
                
                // Close the current line and continue on the next one
                lineIndex++;
                // The next line can take any unplaced child, so the scan restarts at 0; the closed
                // line's unused width joins the penalty as a running maximum, so width 100 and a
                // line of 90 give max(penalty, 10).
                itemIndex = 0;
                penalty = Math.max(penalty, width - lineWidthSoFar);
                lineWidthSoFar = 0;
            }
            
        }
    }
}
