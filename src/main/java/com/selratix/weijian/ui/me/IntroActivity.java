/*
 * Shows a help page of five fixed questions in an expandable list, each opening to an illustration
 * image. init fills the question titles and builds the expandable adapter, which allows one open
 * item at a time. It then wraps that adapter in a fade-in adapter with a 500 ms initial delay.
 * When an item opens, the adapter picks the drawable for its position and decodes it once, keeping
 * bitmaps in a cache keyed by resource id for later expansions.
 */
package com.selratix.weijian.ui.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.nhaarman.listviewanimations.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseMeActivity {

    private static final String LTAG = IntroActivity.class.getName();
    private static final int INITIAL_DELAY_MILLIS = 500;
    private Context mContext;
    private ListView mListView;
    private MIntroExpandableListItemAdapter mExpandableListItemAdapter;
    private List<String> mTitleList = new ArrayList<>();
    /**
     * Used by the adapter to hold decoded illustration bitmaps, keyed by drawable resource id.
     */
    private BitmapCache<Integer> mBitmapCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        getLayoutInflater().inflate(R.layout.activity_intro, rlBody, true);
        init();
    }

    private void init() {

        mBitmapCache = new BitmapCache<Integer>();

        tvTitle.setText(R.string.intro);
        mListView = (ListView) findViewById(R.id.lv_intro);
        initTitle();
        mExpandableListItemAdapter = new MIntroExpandableListItemAdapter(this);
        // At most one item stays expanded; opening another collapses the open one.
        mExpandableListItemAdapter.setLimit(1);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                mExpandableListItemAdapter);
        // The animation adapter needs the list view to run its appearance animation on it.
        animationAdapter.setAbsListView(mListView);
        assert animationAdapter.getViewAnimator() != null;
        animationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        mListView.setAdapter(animationAdapter);
    }

    /**
     * Titles are in the same order as the drawables in getContentView, so positions 0 to 4 pair
     * each question with its image.
     */
    private void initTitle() {
        mTitleList.add("1、如何切换家人和获取家人位置？");
        mTitleList.add("2、如何查看家人位置？");
        mTitleList.add("3、如何添加好友？");
        mTitleList.add("4、如何查看足迹和安全区域？");
        mTitleList.add("5、误按一键求助怎么办？");
    }

    @Override
    protected void onPreview() {

    }

    private class MIntroExpandableListItemAdapter extends ExpandableListItemAdapter<String> {

        public MIntroExpandableListItemAdapter(Context context) {
            super(context, R.layout.activity_intro_expandlistitem_card,
                    R.id.activity_intro_expandlistitem_card_title, R.id.activity_intro_expandlistitem_card_content);
            // init already fills the list before it builds the adapter, so this check keeps the
            // titles from being added twice.
            if (mTitleList.size() == 0) {
                initTitle();
            }
            for (String data : mTitleList) {
                add(data);
            }
        }

        @Override
        @NonNull
        public View getTitleView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses the recycled view when the list supplies one, and otherwise creates a plain
            // TextView.
            TextView titleView = (TextView) convertView;
            if (titleView == null) {
                titleView = new TextView(mContext);
            }
            final String data = getItem(position);
            titleView.setText(data);
            return titleView;
        }

        @Override
        @NonNull
        public View getContentView(final int position, final View convertView, final ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(mContext);
            }
            int resId = 0;
            // Only positions 0 to 4 are mapped, one image per title.
            switch (position) {
                case 0:
                    resId = R.drawable.intro_1;
                    break;
                case 1:
                    resId = R.drawable.intro_2;
                    break;
                case 2:
                    resId = R.drawable.intro_3;
                    break;
                case 3:
                    resId = R.drawable.intro_4;
                    break;
                case 4:
                    resId = R.drawable.intro_5;
                    break;
            }
            // On a cache miss the drawable is decoded and stored, so later expansions of the same
            // item reuse that Bitmap.
            Bitmap bitmap = getBitmapFromMenCache(resId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
                addBitmapToMemoryCache(resId, bitmap);
            }
            imageView.setImageBitmap(bitmap);
            return imageView;
        }

        private Bitmap getBitmapFromMenCache(Integer key) {
            return (Bitmap) mBitmapCache.get(key);
        }

        private void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
            // Re-checks the cache so a bitmap already stored under the key is never replaced.
            if (getBitmapFromMenCache(key) == null) {
                mBitmapCache.put(key, bitmap);
            }
        }
    }

}
