/*
 * Draws sticky section headers over a RecyclerView grid and reserves room for them in the item
 * offsets. getItemOffsets looks back over up to headerCount positions for a section start and
 * sizes the offset from that header view. onDrawOver walks the attached children, draws a header
 * for each first-in-section child that should show, and records its bounds in headerRects.
 * findHeaderPositionUnder hit-tests against those bounds, so it reflects only the latest draw
 * pass, and invalidateHeaders clears them. GridHeaderProvider measures and lays out every header
 * view at the parent's width (vertical) or height (horizontal) before the view is used.
 */
package com.evneza.app.agakat2.view.adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.HeaderPositionCalculator;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.caching.HeaderProvider;
import com.timehop.stickyheadersrecyclerview.caching.HeaderViewCache;
import com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator;
import com.timehop.stickyheadersrecyclerview.rendering.HeaderRenderer;
import com.timehop.stickyheadersrecyclerview.util.LinearLayoutOrientationProvider;
import com.timehop.stickyheadersrecyclerview.util.OrientationProvider;

public class StickyRecyclerGridHeadersDecoration extends StickyRecyclerHeadersDecoration {

    /**
     * Supplies header ids and each position's index within its section, and is also handed to the
     * base class and to the position calculator.
     */
    private final PhotowritesFeedAdapter adapter;
    private final HeaderRenderer headerRenderer;
    private final HeaderProvider headerProvider;
    private final OrientationProvider orientationProvider;
    private final HeaderPositionCalculator positionCalculator;
    private final DimensionCalculator dimensionCalculator;
    /**
     * Header bounds keyed by adapter position, rebuilt on every onDrawOver and read by
     * findHeaderPositionUnder.
     */
    private final SparseArray<Rect> headerRects;
    /**
     * How many positions getItemOffsets examines, counting the view's own position.
     */
    private final int headerCount;

    /**
     * Builds the collaborators through the private constructors so one orientation provider
     * reaches the renderer, header provider and position calculator, and one header provider backs
     * both the position calculator and this decoration.
     */
    public StickyRecyclerGridHeadersDecoration(PhotowritesFeedAdapter adapter, int headerCount) {
        this(adapter, new LinearLayoutOrientationProvider(), new DimensionCalculator(), headerCount);
    }

    private StickyRecyclerGridHeadersDecoration(PhotowritesFeedAdapter adapter, OrientationProvider orientationProvider,
                                                DimensionCalculator dimensionCalculator, int headerCount) {
        this(adapter, orientationProvider, dimensionCalculator, new HeaderRenderer(orientationProvider),
                new GridHeaderProvider(adapter, orientationProvider), headerCount);
    }

    private StickyRecyclerGridHeadersDecoration(PhotowritesFeedAdapter adapter, OrientationProvider orientationProvider,
                                                DimensionCalculator dimensionCalculator, HeaderRenderer headerRenderer,
                                                HeaderProvider headerProvider, int headerCount) {
        this(adapter, headerRenderer, orientationProvider, dimensionCalculator, headerProvider,
                new HeaderPositionCalculator(adapter, headerProvider, orientationProvider, dimensionCalculator), headerCount);
    }

    private StickyRecyclerGridHeadersDecoration(PhotowritesFeedAdapter adapter, HeaderRenderer headerRenderer,
                                                OrientationProvider orientationProvider, DimensionCalculator dimensionCalculator,
                                                HeaderProvider headerProvider, HeaderPositionCalculator positionCalculator,
                                                int headerCount) {
        super(adapter);
        this.headerCount = headerCount;
        this.headerRects = new SparseArray();
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationProvider = orientationProvider;
        this.headerRenderer = headerRenderer;
        this.dimensionCalculator = dimensionCalculator;
        this.positionCalculator = positionCalculator;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // search back headerCount items for a header that starts the section of this view and reserve space for it
        for (int i = 0; i <= headerCount - 1; ++i) {
            // Example with headerCount 3 and position 10: positions 10, 9 and 8 are checked; i = 0
            // always fails the section test below because the position's index is compared with
            // itself, so only earlier positions can add an offset.
            int newPos = position - i;

            //skip unless a new header starts at newPos and position lies after it in the same section
            if ((!(positionCalculator.hasNewHeader(newPos, false))) || adapter.getPositionInSection(position) <= adapter.getPositionInSection(newPos)) {
                continue;
            }

            // Comes from GridHeaderProvider, so it is already measured and laid out and its width
            // and height can be read here.
            View header = getHeaderView(parent, newPos);

            int orientation = orientationProvider.getOrientation(parent);
            //Dimensions of the header
            Rect headerMargins = new Rect();
            dimensionCalculator.initMargins(headerMargins, header);

            if (orientation == LinearLayoutManager.VERTICAL) {
                // Only top (or left below) is set, so the other sides keep what the base class
                // wrote; if several earlier positions match, the last one checked, the farthest
                // back, decides the value.
                outRect.top = header.getHeight() + headerMargins.top + headerMargins.bottom;
            } else {
                outRect.left = header.getWidth() + headerMargins.left + headerMargins.right;
            }
        }
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();

        // Returns before headerRects is cleared, so with no attached children or an empty adapter
        // the previous pass's bounds remain.
        if (count <= 0 || adapter.getItemCount() <= 0) {
            return;
        }

        // Bounds from the previous pass are dropped, so only headers drawn in this pass are kept.
        headerRects.clear();

        // Iterates in layout order; layoutPos 0 is the first attached child, the only one that can
        // be visible without the position calculator's check.
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);

            //Don't render if this is not the first item in section
            if (adapterPos == RecyclerView.NO_POSITION || adapter.getPositionInSection(adapterPos) != 0)
                continue;

            // Visible when this first-in-section child is the first attached child with a
            // non-negative header id, or when the position calculator reports a sticky header for
            // it.
            boolean isVisible = (layoutPos <= 0 && adapter.getHeaderId(adapterPos) >= 0)
                    || positionCalculator.hasStickyHeader(child, orientationProvider.getOrientation(parent), adapterPos);
            // A child that is neither visible nor marked as a new header gets no header drawn and
            // no recorded bounds.
            if (!isVisible && !positionCalculator.hasNewHeader(adapterPos, false)) {
                //This is first item in section, but it is not suppose to be visible at this moment, so we just remove it and move to next
                headerRects.remove(adapterPos);
                continue;
            }

            View header = headerProvider.getHeader(parent, adapterPos);
            // One Rect per position is recorded, so headerRects holds the bounds drawn in this
            // pass for hit-testing.
            Rect headerMargins = headerRects.get(adapterPos);
            if (headerMargins == null) {
                headerMargins = new Rect();
                headerRects.put(adapterPos, headerMargins);
            }

            //set the dimensions
            positionCalculator.initHeaderBounds(headerMargins, parent, header, child, isVisible);

            //Render the header view
            headerRenderer.drawHeader(parent, canvas, header, headerMargins);
        }
    }


    @Override
    public final View getHeaderView(RecyclerView parent, int position) {
        // Delegates to GridHeaderProvider, so callers receive a view that is already measured and
        // laid out.
        return headerProvider.getHeader(parent, position);
    }


    @Override
    public final int findHeaderPositionUnder(int x, int y) {
        // Stays NO_POSITION when no recorded header contains the point or nothing has been drawn
        // yet.
        int position = RecyclerView.NO_POSITION;
        int count = headerRects.size();
        // SparseArray keeps its keys ascending, so on overlap the lowest adapter position wins;
        // example: headers at 0 and 12 both containing (x, y) return 0.
        for (int i = 0; i < count; i++) {
            Rect rect = headerRects.get(headerRects.keyAt(i));
            if (rect.contains(x, y)) {
                position = headerRects.keyAt(i);
                break;
            }
        }
        return position;
    }


    @Override
    public final void invalidateHeaders() {
        // Cleared before the base class resets its own state so no stale bounds answer a hit test
        // before the next draw.
        headerRects.clear();
        super.invalidateHeaders();
    }


    /**
     * Takes the header view from the base provider and re-measures and lays it out on every
     * request, since offsets, bounds and drawing all need its size.
     */
    private static class GridHeaderProvider extends HeaderViewCache {

        private final OrientationProvider orientationProvider;

        public GridHeaderProvider(StickyRecyclerHeadersAdapter adapter, OrientationProvider orientationProvider) {
            super(adapter, orientationProvider);
            this.orientationProvider = orientationProvider;
        }

        @Override
        public final View getHeader(RecyclerView parent, int position) {
            View header = super.getHeader(parent, position);

            int width;
            int height;

            // In vertical lists the header spans exactly the parent's width and takes whatever
            // height it needs; horizontal lists swap the two.
            if (orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the parent's padding and applies the header's layout
            // params; example: a parent 1080 wide with 16 + 16 padding and a MATCH_PARENT header
            // gives an EXACTLY spec of 1048. The header must already have layout params.
            final int childWidth = ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            final int childHeight = ViewGroup.getChildMeasureSpec(height, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Only its measured size is set here; where it is drawn comes from the bounds passed
            // to the renderer.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            return header;
        }
    }
}
