package com.selratix.weijian.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AutoWidthHeightLinearLayoutManager extends LinearLayoutManager {

   public AutoWidthHeightLinearLayoutManager(Context context) {
      super(context);
   }

   /** Sizes the list from its first child times the item count, capped by the given specs. */
   @Override
   public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
      // Every item is assumed to be the size of position 0, so an empty adapter cannot be measured
      // here and mixed item sizes are not accounted for.
      View view = recycler.getViewForPosition(0);
      measureChild(view, widthSpec, heightSpec);
      int width = view.getMeasuredWidth(), height = view.getMeasuredHeight(), measuredWidth, measuredHeight;
      if (getOrientation() == HORIZONTAL) {
         measuredWidth = width * state.getItemCount();
         measuredHeight = height;
      }
      else {
         // Example: a 40px row with 5 items gives 200px, then cut down to the height spec size if
         // larger.
         measuredHeight = height * state.getItemCount();
         measuredWidth = width;
      }
      // Only the spec sizes are used as caps; the spec mode is ignored, so an UNSPECIFIED spec of
      // size 0 collapses the list to 0.
      int sizeWidth = View.MeasureSpec.getSize(widthSpec), sizeHeight = View.MeasureSpec.getSize(heightSpec);
      if (measuredWidth > sizeWidth)
         measuredWidth = sizeWidth;
      if (measuredHeight > sizeHeight)
         measuredHeight = sizeHeight;
      setMeasuredDimension(measuredWidth, measuredHeight);
   }

}
