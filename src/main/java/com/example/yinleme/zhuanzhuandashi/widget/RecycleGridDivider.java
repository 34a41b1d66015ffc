/*
 * Each item gets half the space on all four sides, so two neighbours together leave one full space
 * between them.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing around the items of a grid. */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private final int space;

    public RecycleGridDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The outer edges get only half. An odd space loses a pixel: 5 gives 2 per side and 4
        // between items.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
