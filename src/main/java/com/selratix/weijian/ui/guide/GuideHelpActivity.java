/*
 * Shows a four-page swipeable guide: a ViewPager takes its pages from a fixed array of fragments,
 * and a circle indicator tracks the current page. Each page shows a caption drawable from
 * FONT_RESS and an asset image from GUIDEIMS_PATHS, both chosen by the page's index, and fades the
 * image in whenever its view is built. The skip text and the last page's OK button both go to the
 * activity's onClick, which closes the guide.
 */
package com.selratix.weijian.ui.guide;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.IOUtils;
import com.selratix.weijian.ui.common.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;

/**
 * 引导页Activity。
 */
public class GuideHelpActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "GuideHelpActivity";  
	
	/**
	 * Indexed by page number in step with FONT_RESS and the indexes given in fs, so all three must
	 * hold the same four entries.
	 */
	private static final String[] GUIDEIMS_PATHS = {"guideimgs/guide_img1.png"
		, "guideimgs/guide_img2.png"
		, "guideimgs/guide_img3.png"
		, "guideimgs/guide_img4.png"};
	private static final int[] FONT_RESS = {R.drawable.guice_font1
		, R.drawable.guice_font2
		, R.drawable.guice_font3
		, R.drawable.guice_font4};
	
    ViewPager vpGuide;
    CirclePageIndicator cpiGuide;
    TextView tvSkip;
    
    /**
     * Created once with the activity and handed out by the adapter; the constructor argument
     * selects the entries in both arrays.
     */
    private Fragment[] fs = {new GuideHelp1_3Fragment(0), new GuideHelp1_3Fragment(1), new GuideHelp1_3Fragment(2), new GuideHelp4Fragment(3)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guide pages are rebuilt from fs by the adapter, so saved fragment state is not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_help_guide);
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        cpiGuide = (CirclePageIndicator)findViewById(R.id.cpi_guide);
        cpiGuide.setFillColor(getResources().getColor(R.color.grass_green));
        cpiGuide.setPageColor(Color.TRANSPARENT);
        cpiGuide.setStrokeColor(getResources().getColor(R.color.grey_4));
        cpiGuide.setRadius(getResources().getDimensionPixelOffset(R.dimen.activity_guide_indicator_radius));
        tvSkip = (TextView)findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
        
        vpGuide.setAdapter(new FAdapter(getSupportFragmentManager()));
        // Must come after setAdapter, because the indicator reads the page count from the pager's
        // adapter and refuses a pager that has none.
        cpiGuide.setViewPager(vpGuide);
    }

    /**
     * Shared by the skip text and the last page's OK button, so either one ends the guide.
     */
    @Override public void onClick(View v) {
    	finish();
    }

    private class FAdapter extends FragmentPagerAdapter {
        public FAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            return fs[position];
        }

        @Override public int getCount() {
            // Fixed count that must match the length of fs, or getItem would index past the array.
            return 4;
        }
    }
    
    private class GuideHelp1_3Fragment extends Fragment {
    	int mIndex;
    	ImageView ivImg;
    	ImageView ivFont;
    	Bitmap mBitmap;
    	public GuideHelp1_3Fragment(int index) {
    		mIndex = index;
    	}
    	@Override public View onCreateView(LayoutInflater inflater,
    			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    		View v = inflater.inflate(R.layout.fragment_guide_help_1_3, container, false);
    		ivImg = (ImageView)v.findViewById(R.id.iv_help_img);
    		ivFont = (ImageView)v.findViewById(R.id.iv_help_font);
    		ivFont.setImageResource(FONT_RESS[mIndex]);  
    		
    		
    		// Decoding happens only on the first view creation, because the fragment instance
    		// outlives its views; later views reuse the bitmap. If opening or decoding fails,
    		// mBitmap stays null, the image view is left empty and the next view creation tries
    		// again.
    		if(mBitmap==null) {
    			InputStream in = null;
        		try {
        			in = getAssets().open(GUIDEIMS_PATHS[mIndex]);
        			mBitmap = BitmapFactory.decodeStream(in);
    			} catch (IOException e) {
    				Log.e(TAG, "load assets img error", e);
    			} finally {
    				// Runs on success and failure alike, so the asset stream is closed even when
    				// decoding throws.
    				IOUtils.closeQuietly(in);
    			}
    		}
    		ivImg.setImageBitmap(mBitmap);   
    		
    		// Fades the image from transparent to opaque over 1000 ms each time the pager builds
    		// this page's view.
    		ObjectAnimator anim = ObjectAnimator.ofFloat(ivImg, "alpha", 0, 1);  
    		anim.setDuration(1000);  
    		anim.start();  
    		
    		return v;
		}
    }
    
    private class GuideHelp4Fragment extends Fragment {
    	int mIndex;
    	ImageView ivImg;
    	ImageView ivFont;
    	Bitmap mBitmap;
    	Button btnOk;
    	public GuideHelp4Fragment(int index) {
    		mIndex = index;
    	}
    	@Override public View onCreateView(LayoutInflater inflater,
    			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    		View v = inflater.inflate(R.layout.fragment_guide_help_4, container, false);
    		ivImg = (ImageView)v.findViewById(R.id.iv_help_img);
    		ivFont = (ImageView)v.findViewById(R.id.iv_help_font);
    		ivFont.setImageResource(FONT_RESS[mIndex]);  
    		
    		// Same lazy asset load as the first three pages: decode once, keep the bitmap, and
    		// retry on the next view creation after a failure.
    		if(mBitmap==null) {
    			InputStream in = null;
    			try {
    				in = getAssets().open(GUIDEIMS_PATHS[mIndex]);
	    			mBitmap = BitmapFactory.decodeStream(in);
    			} catch (IOException e) {
    				Log.e(TAG, "load assets img error", e);
    			} finally {
    				IOUtils.closeQuietly(in);
    			}
    		}
    		ivImg.setImageBitmap(mBitmap);   
    		
    		ObjectAnimator anim = ObjectAnimator.ofFloat(ivImg, "alpha", 0, 1);  
    		anim.setDuration(1000);  
    		anim.start();
    		
    		btnOk = (Button)v.findViewById(R.id.bt_ok);
    		// Sends the tap to the activity's onClick, so this button finishes the guide exactly
    		// like the skip text.
    		btnOk.setOnClickListener(GuideHelpActivity.this);
    		return v;
    	}
    }

}
