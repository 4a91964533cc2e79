package com.selratix.weijian.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: decodes with ZXing the picture the camera hands over and returns its text as the
 * "result" extra with RESULT_OK. The camera here is a device setting: the picture is an image file
 * named by the Intent extra or the system property "camera.picture". Without a readable code the
 * scanning screen stays, and back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    /**
     * One key serves two lookups: it is both the Intent extra name and the system property name.
     */
    public static final String CAMERA_PICTURE = "camera.picture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.screens_a_capture_title);
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera delivers its frame once the screen is shown.
        String path = getIntent().getStringExtra(CAMERA_PICTURE);
        // The Intent extra takes precedence, and the system property is read only when the extra
        // is absent.
        if (path == null) {
            path = System.getProperty(CAMERA_PICTURE);
        }
        // Without any picture the screen stays open silently; no toast is shown and no result is
        // set.
        if (path == null) {
            return;
        }
        // Read as bytes: decodeFile's descriptor handling needs java.io opened to Robolectric here.
        Bitmap picture;
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            // A missing or unreadable file throws IOException, and bytes that are not an image
            // decode to null; both end in the "none" toast below.
            picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            picture = null;
        }
        // A null text covers three cases: no file, no image, and an image with no readable code.
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            ToastUtil.showToast(this, getString(R.string.screens_a_capture_none));
            return;
        }
        // Callers read the decoded text from the "result" extra.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    /**
     * The code's text, or null when the picture holds none.
     */
    static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // The pixel buffer holds one ARGB int per pixel, row after row, with the stride equal to
        // the width. For example, 640x480 gives 307200 ints.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time looking, which helps with a single still picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // NotFoundException, ChecksumException and FormatException are all ReaderExceptions,
            // so any failure to read a code returns null.
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
