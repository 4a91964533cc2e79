/*
 * Supplies a ViewPager with one inflated ImageView per roll entry, loading each image from its URL
 * with Picasso. Each page keeps its entry as a tag, and a tap looks that entry up in the list and
 * passes the adapter, view, index and entry to the registered listener.
 */
package com.selratix.weijian.ui.discovery;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selratix.weijian.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RollViewAdapter extends PagerAdapter implements View.OnClickListener {

    private List<MainDiscoveryFragment.RollModel> mRolls;
    private OnPageClickListener mOnPageClickListener;

    public RollViewAdapter(List<MainDiscoveryFragment.RollModel> rolls) {
        mRolls = rolls;
    }

    public List<MainDiscoveryFragment.RollModel> getSource() {
        return mRolls;
    }

    @Override
    public void onClick(View view) {
        // The position comes from indexOf on the tag, so an untagged page reports -1. A listener
        // must be set before any tap, since it is called directly.
        mOnPageClickListener.onPageClickListener(this,view,mRolls.indexOf(view.getTag()),view.getTag());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = (ImageView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_discovery_roll_view, container, false);
        view.setOnClickListener(this);

        // With an empty list the page is still added, but with no tag or image.
        if (mRolls.size() > 0) {
            MainDiscoveryFragment.RollModel rollModel = mRolls.get(position);
            view.setTag(rollModel);
            Picasso.with(container.getContext()).load(rollModel.getImgUrl()).into(view);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // The count follows the shared list that getSource returns, so changes to that list need
        // notifyDataSetChanged.
        return mRolls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so a match is by identity.
        return view == (ImageView) object;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
    }

    interface OnPageClickListener {
        void onPageClickListener(PagerAdapter parent, View view, int position, Object entity);
    }
}
