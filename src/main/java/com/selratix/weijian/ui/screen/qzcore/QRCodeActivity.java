/*
 * Shows the current user's name and a QR code built from their stored phone number, with the
 * launcher icon drawn in its centre. onCreate lets xUtils inject the layout and views, then init
 * reads UserPreferences and passes the phone number to qrCode. qrCode encodes it behind a fixed
 * site address with ZXing, paints the modules into a 500×500 bitmap and overlays the logo. The
 * back bar and the hardware back key both lead to onClickBack from BaseActivity.
 */
package com.selratix.weijian.ui.screen.qzcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selratix.weijian.R;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.util.BitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Hashtable;

@ContentView(R.layout.screen_qrcode)
public class QRCodeActivity extends BaseActivity {

    @ViewInject(R.id.ll_title_back)
    LinearLayout ll_title_back;
    @ViewInject(R.id.ivHeadTitle)
    ImageView ivHeadTitle;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.ivQRCode)
    ImageView ivQRCode;

    UserPreferences preferences;

    /**
     * Size in pixels of both the encoded matrix and the bitmap; qrCode indexes its pixel array
     * with these, so they must match the size passed to encode.
     */
    final static int WIDTH = 500;

    final static int HEIGHT = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        // Must run before init, because it fills the @ViewInject fields, which are null until
        // then.
        ViewUtils.inject(this);
        init();
        }

    private void init() {
        preferences = UserPreferences.getInstance();
        tvName.setText(preferences.getUserName());
        ivQRCode.setImageBitmap(qrCode(preferences.getUserPhone(), R.drawable.ic_launcher));
        }

    /**
     * 二维码部分
     */
    private Bitmap qrCode(String url, int logoImgRes) {
        // The encoded text is the fixed site address, then a slash, then the argument.
        StringBuilder buil = new StringBuilder();
        buil.append("http://www.qrcode-home.example")
                .append('/')
                .append(url);
        Bitmap bitmap = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matr = writer.encode(buil.toString(), BarcodeFormat.QR_CODE,
                    WIDTH, HEIGHT, hst);
            int width = WIDTH;
            int hight = HEIGHT;
            // Entries left at 0 are fully transparent in ARGB_8888, so only dark modules become
            // opaque black; the index is y*width+x, e.g. x=3, y=2 gives 1003.
            int[] pixels = new int[width * hight];
            for (int y = 0; y < hight; y++) {
                for (int x = 0; x < width; x++) {
                    if (matr.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, hight);
            // The logo is drawn at its resized size and centred; an 80-pixel-wide result would
            // start at (500-80)/2 = 210.
            Bitmap temp = BitmapFactory.decodeResource(getResources(), logoImgRes);
            temp = BitmapUtil.resizeBitmap(temp, 80);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(temp, (width - temp.getWidth()) / 2,
                    (hight - temp.getHeight()) / 2, new Paint());
        } catch (WriterException e) {
            // On a WriterException bitmap stays null, so the ImageView is given null.
            e.printStackTrace();
        }
        return bitmap;
        }

    @OnClick(R.id.ll_title_back)
    public void back( View v){
        onClickBack();
        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            onClickBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
