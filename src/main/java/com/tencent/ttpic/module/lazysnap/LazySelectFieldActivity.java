package com.tencent.ttpic.module.lazysnap;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.ImageInfo;
import com.tencent.ttpic.util.ImageTasks;

import java.io.File;

/**
 * The cut-out screen, started with a photo by ACTION_SEND (its stream) or ACTION_EDIT (its data).
 * Saving writes the cut-out as a PNG, keeps the selection's mask and a history row for the photo,
 * and opens the compose screen with both.
 */
public class LazySelectFieldActivity extends Activity {

    String savedPath;

    private ImageInfo imageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lazy_select_field);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.cutout_fragment, new LazySnapFragment()).commit();
        }
    }

    Uri photoUri() {
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return intent.getData();
    }

    void setImageInfo(ImageInfo info) {
        imageInfo = info;
    }

    /** Writes the cut-out and keeps the mask, one byte a pixel, with its history row. */
    void save(SelectData selection) {
        findViewById(R.id.cutout_progress).setVisibility(View.VISIBLE);
        Bitmap mask = selection.getSelectBitmap();
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        byte[] alpha = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            alpha[i] = (byte) Color.alpha(pixels[i]);
        }
        String key = ((LazySnapFragment) selection).getHistoryKey();
        ContentValues row = new ContentValues();
        row.put("src_url", key);
        row.put("mask_url", BuckleFileUtil.saveBuckleFile(key, alpha));
        row.put("mask_width", mask.getWidth());
        row.put("mask_height", mask.getHeight());
        BuckleFileUtil.trimHistory(row);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getCacheDir(), "TTPic_cutout_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        Bitmap cutout = selection.getForeBitmap();
        ImageTasks.save(cutout, file, new MaskSaveCallback(this, cutout));
    }

    void hideProgress() {
        findViewById(R.id.cutout_progress).setVisibility(View.GONE);
    }

    /** Saved: there is nothing to save again until the selection changes. */
    void updateSaveState() {
        findViewById(R.id.cutout_save).setEnabled(savedPath == null);
    }

    /** Opens the compose screen with the photo and its saved cut-out. */
    void notifySaved(String path) {
        startActivity(new Intent(this, LazySnapController.class).setData(photoUri())
                .putExtra(LazySnapController.EXTRA_CUTOUT, path));
    }
}
