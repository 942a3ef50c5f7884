/*
 * Builds the compose screen and runs it in three stages. In onCreate, one disabled effect button
 * is added per "buckle" material plus a "none" button, and the photo load starts with a
 * PhotoLoadCallback. That callback puts the bitmap into the editor and calls onImageReady.
 * onImageReady waits for layout, then builds the LazySnapManager from the photo and the resized
 * cut-out, enables the buttons and starts a render. Renders come back through onResult, which
 * copies them on the render thread and shows them on the UI thread. save composes the editor's
 * result with the placed picture at bitmap scale.
 */
package com.tencent.ttpic.module.lazysnap;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageTasks;
import com.tencent.ttpic.util.ReturnResultCallback;
import com.tencent.ttpic.util.SizeConfig;

import java.io.File;

/**
 * The compose screen, opened with a photo (its data) and a saved cut-out: an effect material
 * turns the photo and the cut-out into a result and a preview, the cut-out is placed over the
 * result in a PicFrameView, and save writes both into a JPEG.
 */
public class LazySnapController extends Activity implements SnapResultListener, RedrawListener {

    /** The cut-out's file. */
    public static final String EXTRA_CUTOUT = "cutout";

    /**
     * Set by PhotoLoadCallback once a usable ARGB_8888 bitmap exists; nothing in this class reads
     * it.
     */
    boolean imageLoaded;

    ComposeView editor;

    /**
     * Null until onImageReady gets a decodable cut-out; the effect buttons stay disabled until
     * then, and save and onDestroy check for null.
     */
    LazySnapManager manager;

    private PicFrameView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lazy_snap_compose);
        editor = (ComposeView) findViewById(R.id.compose_view);
        picture = (PicFrameView) findViewById(R.id.compose_picture);
        picture.setRedrawCallback(this);
        LinearLayout effects = (LinearLayout) findViewById(R.id.compose_effects);
        // The "none" button calls reset(false) on the manager instead of loading a material.
        addEffect(effects, getString(R.string.compose_none), v -> manager.reset(false));
        // The cursor may be null; the loop condition then skips straight to the finally block.
        Cursor cursor = MaterialDao.queryCategoryResourcesDefault(this, "buckle", null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A fresh object per row, captured by that row's lambda, so each button loads its
                // own material's id and path.
                MaterialMetaData material = new MaterialMetaData();
                material.load(cursor);
                addEffect(effects, cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        v -> manager.loadAsync(material.id, material.path, false));
            }
        } finally {
            // Runs even if load or getColumnIndexOrThrow throws, so the cursor is never left open.
            MaterialDao.closeQuietly(cursor);
        }
        findViewById(R.id.compose_save).setOnClickListener(v -> save());
        Uri photo = getIntent().getData();
        // false keeps the source file; the Uri's path is only used if deletion is asked for.
        ImageTasks.load(this, photo, SizeConfig.MAX_HEIGHT, new PhotoLoadCallback(this, false, photo.getPath()));
    }

    private void addEffect(LinearLayout effects, CharSequence name, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(listener);
        // Enabled in onImageReady, because the click lambdas dereference manager.
        button.setEnabled(false);
        effects.addView(button);
    }

    /**
     * The photo is shown: the cut-out, at its size, goes to the manager and over the photo, once
     * the view has its size.
     */
    void onImageReady() {
        // A width of 0 means the view has no size yet; the listener removes itself before
        // re-entering, so it fires only once.
        if (editor.getWidth() == 0) {
            editor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    editor.removeOnLayoutChangeListener(this);
                    onImageReady();
                }
            });
            return;
        }
        Bitmap photo = editor.getImage();
        Bitmap cutout = BitmapUtil.decodeFile(getIntent().getStringExtra(EXTRA_CUTOUT));
        // An unreadable cut-out leaves manager null, so the buttons stay disabled and save does
        // nothing.
        if (cutout == null) {
            return;
        }
        // The mask is stretched to the photo's exact size, ignoring aspect ratio: a 500x500
        // cut-out over a 1000x750 photo becomes 1000x750.
        Bitmap mask = Bitmap.createScaledBitmap(cutout, photo.getWidth(), photo.getHeight(), true);
        manager = new LazySnapManager(this);
        manager.setCallback(this);
        // The manager gets its own copy, so later setImage calls from onResult do not touch the
        // bitmap it renders from.
        manager.setBitmaps(photo.copy(Bitmap.Config.ARGB_8888, false), mask);
        LinearLayout effects = (LinearLayout) findViewById(R.id.compose_effects);
        for (int i = 0; i < effects.getChildCount(); i++) {
            effects.getChildAt(i).setEnabled(true);
        }
        RectF place = editor.place();
        Rect bounds = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        // The scale maps bitmap pixels to view pixels: a 1000-pixel-wide photo drawn 500 wide
        // gives 0.5.
        picture.setup(mask.copy(Bitmap.Config.ARGB_8888, false), bounds, place.width() / photo.getWidth());
        // Moves the picture to the displayed image's top-left corner in view coordinates.
        picture.translate(place.left, place.top);
        picture.setWillDrawBitmap(true);
        picture.setIsFocused(true);
        manager.renderAsync();
    }

    /** On the render thread: the bitmaps are copied, as the next render recycles them. */
    @Override
    public void onResult(Bitmap result, Bitmap preview) {
        // Copied before the hop to the UI thread, because by then the next render may have
        // recycled the originals.
        final Bitmap shown = result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false);
        final Bitmap placed = preview == null ? null : preview.copy(Bitmap.Config.ARGB_8888, false);
        runOnUiThread(() -> {
            if (shown != null) {
                editor.setImage(shown);
            }
            if (placed != null) {
                picture.setBitmap(placed);
                picture.invalidate();
            }
        });
    }

    @Override
    public Bitmap getSelectMask() {
        return null;
    }

    @Override
    public void onRedraw() {
        editor.invalidate();
    }

    /** The result, with the cut-out drawn where it is placed, into a JPEG returned as the result. */
    private void save() {
        Bitmap result = editor.getImage();
        // Nothing to save before the first image, without a manager, or while a render is still
        // running.
        if (result == null || manager == null || manager.isBusy()) {
            return;
        }
        Bitmap out = result.copy(Bitmap.Config.ARGB_8888, true);
        RectF place = editor.place();
        // The inverse of the display scale: a 1000-pixel bitmap shown 500 wide gives 2.
        float scale = result.getWidth() / place.width();
        Canvas canvas = new Canvas(out);
        // Shifts view coordinates into bitmap coordinates: with place.left 40 and scale 2, the
        // canvas moves 80 pixels left.
        canvas.translate(-place.left * scale, -place.top * scale);
        picture.drawPicture(canvas, scale, scale, new Paint(Paint.FILTER_BITMAP_FLAG));
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to the cache directory when getExternalFilesDir returns null, for example
        // when external storage is unavailable.
        File file = new File(dir != null ? dir : getCacheDir(), "TTPic_compose_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        ImageTasks.save(out, file, new ReturnResultCallback(this));
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {
            // Only a manager created in onImageReady holds bitmaps to release.
            manager.releaseBitmaps();
        }
        super.onDestroy();
    }
}
