package com.tencent.ttpic.module.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.ImageInfo;
import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.util.ImageTasks;

import java.io.File;

/**
 * Crops a photo to a fixed frame: started for a result with the photo (its Uri as data, or a path
 * extra), the frame's size and the output's size. The photo is moved and zoomed under the frame;
 * OK writes the framed part, at the output size, to a JPEG and returns it with the frame's place
 * in the photo (CropCallback), and a photo that can't be read is told and cancels.
 */
public class PhotoCropActivity extends Activity {

    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_CROP_WIDTH = "crop_width";
    public static final String EXTRA_CROP_HEIGHT = "crop_height";
    public static final String EXTRA_OUTPUT_WIDTH = "output_width";
    public static final String EXTRA_OUTPUT_HEIGHT = "output_height";

    private static final int MAX_SIDE = 2048;

    int imageWidth;
    int imageHeight;
    int cropWidth;
    int cropHeight;
    int outputWidth;
    int outputHeight;
    ImageInfo imageInfo;
    RegionView regionView;
    PortraitImageview imageView;
    String orgPhotoPath;
    boolean isSaving;

    private FrameLayout container;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_crop);
        container = (FrameLayout) findViewById(R.id.crop_container);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        orgPhotoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
        if (uri == null && orgPhotoPath != null) {
            uri = Uri.fromFile(new File(orgPhotoPath));
        } else if (uri != null && orgPhotoPath == null) {
            orgPhotoPath = uri.getPath();
        }
        int side = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        cropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, side);
        cropHeight = intent.getIntExtra(EXTRA_CROP_HEIGHT, side);
        outputWidth = intent.getIntExtra(EXTRA_OUTPUT_WIDTH, cropWidth);
        outputHeight = intent.getIntExtra(EXTRA_OUTPUT_HEIGHT, cropHeight);
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.crop_confirm).setOnClickListener(v -> confirm());
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        if (uri == null) {
            new BitmapLoadHandler(this).onLoaded(null, null, 0, 0);
        } else {
            ImageTasks.load(this, uri, MAX_SIDE, new BitmapLoadHandler(this));
        }
    }

    void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void onLoadFailed() {
        ExToast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /** The photo under a regionView of the frame; the photo is set once the view has its size. */
    void initCropViews(Bitmap bitmap, int cropW, int cropH, int outW, int outH) {
        imageView = new PortraitImageview(this, cropW, cropH);
        container.addView(imageView);
        regionView = new RegionView(this, imageView, cropW, cropH, outW, outH);
        container.addView(regionView);
        imageView.post(new SetBitmapRunnable(imageView, bitmap));
    }

    /** Writes the framed part; the frame's place in the photo as it was read goes with it. */
    private void confirm() {
        if (regionView == null || imageView.getImageBitmap() == null || isSaving) {
            return;
        }
        isSaving = true;
        loadingDialog.show();
        RectF rate = regionView.getCropRateRect();
        Rect photoRect = new Rect(Math.round(rate.left * imageWidth), Math.round(rate.top * imageHeight),
                Math.round(rate.right * imageWidth), Math.round(rate.bottom * imageHeight));
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getCacheDir(), "TTPic_crop_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        ImageTasks.save(regionView.getBitmap(), file, new CropCallback(this, photoRect));
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
