// Stand-in for recyclerview-v7's DefaultItemAnimator (the stand-in list changes items without animation).
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
