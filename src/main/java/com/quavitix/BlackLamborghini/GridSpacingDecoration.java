/*
 * Converts a dp spacing to pixels once and gives every item that half as its inset on all four
 * sides. Neighbouring cells therefore sit a full spacing apart, while the grid's outer edges get
 * only half.
 */
package com.quavitix.BlackLamborghini;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given spacing between the cells of a grid: half of it on each side
 * of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private final int halfSpacing;

  public GridSpacingDecoration(Context context, float dp) {
    // For example, 4 dp at density 2.0 gives 4 × 2 / 2 = 4 px per side, so 8 px between cells; 3
    // dp at density 1.5 gives 2.25, which rounds to 2.
    halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
  }

  @Override
  public void getItemOffsets(
      Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
