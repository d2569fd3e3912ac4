/*
 * A ListView with a sticky section header. Section titles come from the SectionedAdapter's map of
 * positions to titles. onScroll finds the nearest section at or above the first visible row, shows
 * its title, and places the header either pinned at the top or pushed up by the next section's
 * row. onMeasure measures the header, onLayout reapplies the last computed position, and
 * dispatchDraw paints the header over the rows. onTouchEvent consumes touches that land on the
 * header.
 */
package com.mellario.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellario.adapter.SectionedAdapter;

import java.util.HashMap;

public class FloatingListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Keys are the adapter positions where a section starts; values are the titles shown in the
     * header.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> sectionMap;
    
    private TextView headerText;
    
    private ViewGroup header;
    private int headerWidth;
    private int headerHeight;
    
    /**
     * 1 means pinned at the top; 2 means pushed upward by the next section's first row.
     */
    private int headerState;
    private int headerTop;
    private int headerBottom;
    private int currentSectionPosition;
    /**
     * Static, so it is shared by all instances, and every construction resets it to -1.
     */
    public static int activePosition;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private android.view.View.OnClickListener headerClickListener;
    
    protected SectionedAdapter<?> adapter;
    
    protected int firstVisibleItem;
    protected int visibleItemCount;
    
    /**
     * 决定是否显示上面的粘性布局.
     * 
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && adapter != null && adapter.getCount() > 0) {
            View v = this.getChildAt(0);
            // The header is hidden only when the list is unscrolled, that is, item 0 is first and
            // its top sits below the list top. Otherwise it is drawn after the rows so that it
            // appears on top.
            if (firstVisibleItem == 0 && v.getTop() > 0) {
                header.setVisibility(View.GONE);
            }
            else {
                header.setVisibility(View.VISIBLE);
                this.drawChild(canvas, header, this.getDrawingTime());
            }
        }
    }
    
    public FloatingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePosition = -1;
        scrollState = OnScrollListener.SCROLL_STATE_IDLE;
        // The list listens to its own scroll events to move the header; setting another scroll
        // listener replaces this one.
        this.setOnScrollListener(this);
        this.setFadingEdgeLength(0);
        this.setCacheColorHint(Color.TRANSPARENT);
        
    }
    
    @Override
    public void onClick(View view) {
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            // The adapter is released whenever the list leaves the window.
            adapter.release();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no adapter, layout is skipped entirely, so neither the rows nor the header are
        // positioned; an empty adapter still lays out, which clears the old rows.
        if (adapter == null) {
            return;
        }
        else {
            super.onLayout(changed, l, t, r, b);
        }
        
        if (header != null && adapter.getCount() > 0) {
            // Reapplies the header position last computed in onScroll after the rows have been
            // laid out.
            header.layout(0, headerTop, headerWidth, headerBottom);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (header != null && adapter != null && adapter.getCount() > 0) {
            // The header is measured with the list's own specs; its size feeds every header layout
            // call.
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
            headerWidth = header.getMeasuredWidth();
            headerHeight = header.getMeasuredHeight();
        }
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        this.firstVisibleItem = firstVisibleItem;
        
        if (headerText != null && adapter != null && adapter.getCount() > 0) {
            String section = null;
            // Walks backward to the nearest section start. With sections at 0 and 5 and first
            // visible row 7, this finds 5. If no section is found, the header text and position
            // stay unchanged.
            int position = firstVisibleItem;
            while (position >= 0) {
                section = sectionMap.get(position);
                if (section != null) {
                    this.currentSectionPosition = position;
                    break;
                }
                else {
                    position--;
                }
            }
            if (section != null) {
                headerText.setText(section);
                View c = this.getChildAt(0);
                if (c != null) {
                    int top = c.getBottom();
                    String nextSection = null;
                    position = firstVisibleItem + 1;
                    if (position < adapter.getCount() && adapter != null && sectionMap != null) {
                        nextSection = sectionMap.get(position);
                    }
                    // When the second visible row starts a new section and the first row's bottom
                    // is above the header height, the header is pushed up with that bottom. For
                    // example, height 40 and bottom 25 lay it out from -15 to 25.
                    if (nextSection != null && top < headerHeight) {
                        headerState = 2;
                    }
                    else {
                        headerState = 1;
                    }
                    switch (headerState) {
                        case 1:
                            headerTop = 0;
                            headerBottom = headerHeight;
                            header.layout(0, 0, headerWidth, headerHeight);
                            break;
                        case 2:
                            headerTop = top - headerHeight;
                            headerBottom = top;
                            header.layout(0, headerTop, headerWidth, headerBottom);
                            break;
                    }
                    
                }
            }
            
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        // Touches strictly inside the shown header's current area are consumed, so the rows beneath
        // do not react. Only ACTION_UP fires the header click.
        if (header != null && header.getVisibility() == View.VISIBLE && x > 0 && x < headerWidth && y > 0 && y < headerBottom) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                    if (headerClickListener != null && header != null) {
                        headerClickListener.onClick(header);
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a SectionedAdapter or null. Any other ListAdapter throws
        // ClassCastException here.
        this.adapter = (SectionedAdapter<?>) adapter;
        // The section map is taken from the adapter when it is set; a null adapter gives a null
        // map, and onScroll then skips the header update.
        sectionMap = adapter == null ? null : this.adapter.getSectionMap();
        
    }
    
}
