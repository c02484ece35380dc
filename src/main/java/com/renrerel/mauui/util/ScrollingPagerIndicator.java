/*
 * Draws one dot for each adapter item of an attached RecyclerView and shows the dot of the first
 * visible position in a darker colour. attachToRecyclerView registers scroll and adapter-data
 * listeners, and each of them calls updateState. updateState recomputes the dot count and the
 * selected index, requests a new layout only when the count changes, and redraws every time.
 * onMeasure sizes the view to fit the row of dots plus padding, and onDraw centres that row
 * horizontally and vertically. Nothing is drawn when there are zero or one items.
 */
package com.renrerel.mauui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots under a horizontal {@link RecyclerView}: one dot for each item, the dot of the
 * first visible item highlighted.
 */
public class ScrollingPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private final int spacing;
    private final int dotColor = Color.LTGRAY;
    private final int selectedDotColor = Color.DKGRAY;

    private RecyclerView recyclerView;
    private int dotCount;
    private int selectedPosition;

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Dot size and gap are 6 dp and 8 dp converted to pixels. At density 2 this gives 12 px
        // and 16 px; the cast truncates any fraction.
        dotSize = (int) (6 * density);
        spacing = (int) (8 * density);
    }

    /**
     * Follows the given recycler view (its adapter must be set already).
     *
     * @param recyclerView recycler view with a {@link LinearLayoutManager}
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // updateState reads this field, so it has to be set before the listeners below can fire.
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateState();
            }
        });
        // Only an adapter that is already set gets observed. Data changes, inserts and removals
        // each trigger a recount.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateState();
                }
            });
        }
        // Sets the initial count and selection without waiting for the first scroll.
        updateState();
    }

    private void updateState() {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // Keeps the previous selection when there is no LinearLayoutManager or no item is laid out
        // yet (NO_POSITION).
        int position = selectedPosition;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                position = first;
            }
        }
        // Clamps the selection to the last item. For example, 5 items with position 7 gives 4.
        // With 0 items this gives -1, which the max below turns into 0.
        if (position >= count) {
            position = count - 1;
        }
        // A new count changes the measured width, so a layout pass is needed. A change in
        // selection only needs the invalidate below.
        if (count != dotCount) {
            dotCount = count;
            requestLayout();
        }
        selectedPosition = Math.max(position, 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width for 4 dots of 12 px with 16 px gaps: 48 + 48 = 96 px, plus left and right padding.
        // resolveSize then fits it to the parent's measure spec.
        int width = dotCount > 0 ? dotCount * dotSize + (dotCount - 1) * spacing : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 1) {
            return;
        }
        int contentWidth = dotCount * dotSize + (dotCount - 1) * spacing;
        // x starts at the centre of the first dot. For a 200 px view and a 96 px row with 12 px
        // dots, x = 52 + 6 = 58.
        float x = (getWidth() - contentWidth) / 2f + dotSize / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == selectedPosition ? selectedDotColor : dotColor);
            canvas.drawCircle(x, y, dotSize / 2f, paint);
            // Each step moves x by one dot width and one gap: 28 px at density 2.
            x += dotSize + spacing;
        }
    }
}
