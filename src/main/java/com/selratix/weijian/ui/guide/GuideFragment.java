/*
 * Shows one page of a guide as a full-size image that fades in. newInstance stores a tag such as
 * "guide1" in the arguments. onCreateView takes the tag from saved state, or else from the
 * arguments. onViewCreated maps the tag to an index into GuideActivity.GUIDEIMS_PATHS, and
 * loadImage decodes that asset once and keeps it.
 */
package com.selratix.weijian.ui.guide;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class GuideFragment extends Fragment {

    private static final String LTAG = GuideFragment.class.getName();

    private static final String GUIDE_TAG = "guide";

    /**
     * The empty string means no tag has been read yet, so onCreateView falls back to the
     * arguments.
     */
    private String guide = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        // Saved state is checked before the arguments, so a recreated fragment keeps the tag it
        // saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(GUIDE_TAG)) {
                guide = savedInstanceState.getString(GUIDE_TAG);
            }
        }
        if (guide.isEmpty()) {
            guide = getArguments().getString(GUIDE_TAG);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment manager may wrap the layout's root (an ImageView), so it is found by id.
        ImageView iv = (ImageView) view.findViewById(R.id.iv_guide);
        // Each known tag picks an index, for example "guide3" gives 2. Any other tag, null
        // included, leaves the image empty.
        switch (guide) {
            case "guide1":
                loadImage(iv, 0);
                break;
            case "guide2":
                loadImage(iv, 1);
                break;
            case "guide3":
                loadImage(iv, 2);
                break;
            case "guide4":
                loadImage(iv, 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the tag lets onCreateView restore the same page after the fragment is recreated.
        outState.putString(GUIDE_TAG, guide);
    }

    /**
     * Holds the decoded image for this instance, so a recreated view reuses it without decoding
     * again.
     */
    private Bitmap mBitmap;

    private void loadImage(ImageView ivImg, int index) {
        if (null == mBitmap) {
            InputStream in = null;
            try {
                in = getActivity().getAssets().open(GuideActivity.GUIDEIMS_PATHS[index]);
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(LTAG, "load assets img error", e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        ivImg.setImageBitmap(mBitmap);

        // Fades the image in from fully transparent to opaque over one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivImg, "alpha", 0f, 1f);
        animator.setDuration(1000L);
        animator.start();
    }

    protected static Fragment newInstance(String tag) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GUIDE_TAG, tag);
        fragment.setArguments(bundle);
        return fragment;
    }

}
