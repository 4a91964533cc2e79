/*
 * Popup that shows a fence's avatar and name with three switches, for enter, leave and stay
 * reminders, and returns their states when saved. The constructor inflates pw_remind and seeds the
 * switches from the Fence. The avatar is either decoded from the given bytes or loaded through
 * ImageHelp by image id. Save reports each switch as 1 or 0 to the listener and then dismisses;
 * the cancel icon only dismisses.
 */
package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.ui.view.SlideSwitchView;

public class RemindPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "RemindPopupWindow";

    private OnSwitchCheckedListener onSwitchCheckedListener ;

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener onSwitchCheckedListener) {
        this.onSwitchCheckedListener = onSwitchCheckedListener;
    }

    private View rootView  ;

    private Button btn_Save ;
    private ImageView iv_Cancle ;

    private   SlideSwitchView ss_enter  ;
    private   SlideSwitchView ss_leave   ;
    private   SlideSwitchView ss_stay  ;

    private ImageView  iv_head  ;
    private TextView   tv_name  ;

    /**
     * Encoded avatar image bytes; null means the avatar is loaded through mImageHelp instead.
     */
    private byte[] maptype ;
    private String name ;

    ImageHelp<ImageView> mImageHelp ;
    String  imageId ;

    Fence mFence ;
    /**
     * When mapbyte is null, mImageHelp must be non-null or the constructor throws
     * NullPointerException.
     */
    public RemindPopupWindow(final Context context, byte[] mapbyte, String name, ImageHelp<ImageView> mImageHelp, String imageId, Fence mFence) {

        super(context);
        this.maptype = mapbyte ;
        this.name   = name ;
        this.mImageHelp = mImageHelp ;
        this.imageId    =   imageId ;
        this.mFence =   mFence ;

        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // The background is set together with setOutsideTouchable so that touches outside the
        // popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        setOutsideTouchable(true);

        setAnimationStyle(R.style.pickerpopwindow_anim_style);

        rootView = LayoutInflater.from(context).inflate(R.layout.pw_remind, null);

        iv_Cancle  = (ImageView) rootView.findViewById(R.id.iv_Cancel);
        btn_Save   = (Button) rootView.findViewById(R.id.btn_save_region);

        ss_enter   =  (SlideSwitchView)rootView.findViewById(R.id.in_slideSwitch);
        ss_leave    =   (SlideSwitchView)rootView.findViewById(R.id.out_slideSwitch);
        ss_stay     =    (SlideSwitchView)rootView.findViewById(R.id.stay_slideSwitch);

        // enter comes from getDay, leave from getTime and stay from getDura. Only the exact string
        // "1" checks a switch, and a null field throws NullPointerException. Without a fence, each
        // switch keeps the state from the layout.
        if (mFence != null) {
            ss_enter.setChecked(mFence.getDay().equals("1") ? true : false);
            ss_leave.setChecked(mFence.getTime().equals("1") ? true : false);
            ss_stay.setChecked(mFence.getDura().equals("1") ? true : false);
        }
        iv_head    =   (ImageView)rootView.findViewById(R.id.iv_me_avatar);
        tv_name    =   (TextView)rootView.findViewById(R.id.tv_nickname);


        //请求焦点
        ss_enter.requestFocus();

        SpannableString msp = new SpannableString(context.getResources().getString(R.string.remind_region_stay));
        // Characters 9 through 16 of remind_region_stay are shown at 12 dp. The string must be at
        // least 17 characters long, or setSpan throws IndexOutOfBoundsException.
        msp.setSpan(new AbsoluteSizeSpan(12,true),9,17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        TextView tv_stay = (TextView)rootView.findViewById(R.id.tv_stay_title) ;
        tv_stay.setText(msp);

        if(mapbyte == null){
            // Loading is handed to ImageHelp with the image id, the view's toString value and the
            // target view.
            mImageHelp.attach(imageId, iv_head.toString(), iv_head);
        }else {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the avatar
            // view without an image.
            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length) ;
            iv_head.setImageBitmap(avatarBitmap);
        }
        tv_name.setText(name);


        btn_Save.setOnClickListener(this);
        iv_Cancle.setOnClickListener(this);
        setContentView(rootView);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_Cancel:
                this.dismiss();
                break ;
            case R.id.btn_save_region:
                if (onSwitchCheckedListener != null) {
                    // Values are reported in the order enter, leave, stay, matching the Fence
                    // fields getDay, getTime and getDura read in the constructor.
                    onSwitchCheckedListener.onSwitchChecked(ss_enter.isChecked() ? 1 : 0, ss_leave.isChecked() ? 1 : 0, ss_stay.isChecked() ? 1 : 0);
                }
                this.dismiss();
                break ;
            default:
                break;
        }

    }


    /**
     * Receives 1 for a checked switch and 0 otherwise.
     */
    public interface OnSwitchCheckedListener {

            void onSwitchChecked(int in, int out, int stay) ;

    }
}
