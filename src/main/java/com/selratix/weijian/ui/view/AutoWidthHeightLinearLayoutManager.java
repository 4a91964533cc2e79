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
      // Every item is assumed to be the size of position 0, so an empty adapter falls back to the
      // default measure and mixed item sizes are not accounted for.
      if (state.getItemCount() == 0) {
         super.onMeasure(recycler, state, widthSpec, heightSpec);
         return;
      }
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
      // The spec sizes are used as caps unless the spec mode is UNSPECIFIED.
      int sizeWidth = View.MeasureSpec.getSize(widthSpec), sizeHeight = View.MeasureSpec.getSize(heightSpec);
      if (View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.UNSPECIFIED && measuredWidth > sizeWidth)
         measuredWidth = sizeWidth;
      if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED && measuredHeight > sizeHeight)
         measuredHeight = sizeHeight;
      setMeasuredDimension(measuredWidth, measuredHeight);
   }

}
