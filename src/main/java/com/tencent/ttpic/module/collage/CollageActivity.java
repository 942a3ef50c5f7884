/*
 * Lets the user arrange several incoming photos into a collage and save it. onCreate turns each
 * incoming Uri into a file path in collageData, fills the template bar from the collage materials
 * and starts CollageManager on that data. Taps, rotate, swap, replace and filter then edit
 * collageData through the manager, and each asynchronous finish callback redraws the view.
 * selected and node name the selected photo and its template node, and swapping marks that the
 * next tap picks the photo to swap with. Saving hands a PageLoadTask to the shared worker thread.
 */
package com.tencent.ttpic.module.collage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.logic.manager.ResourceManager;
import com.tencent.ttpic.logic.model.PicFileStruct;
import com.tencent.ttpic.module.collage.model.CollageCategory;
import com.tencent.ttpic.module.collage.model.CollageImageNode;
import com.tencent.ttpic.module.collage.model.CollageNode;
import com.tencent.ttpic.util.FileUtil;
import com.tencent.ttpic.util.ImageTasks;
import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.ScreenUtil;
import com.tencent.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The collage screen, started with several photos (ACTION_SEND_MULTIPLE, image/*): the photos on a
 * template of the template bar (collage materials; locked ones can't be chosen). A tapped photo is
 * selected, and can be turned, swapped with the next photo tapped, replaced by a picked photo or
 * filtered; save writes the collage's pictures and returns them (the first as data, all in the
 * extra "paths").
 */
public class CollageActivity extends Activity implements CollageListener {

    public static final String EXTRA_PATHS = "paths";

    /**
     * Request code of the photo picker started by replace; onActivityResult acts only on this
     * code.
     */
    static final int REQUEST_REPLACE = 1;

    /** The engine filters that the filter button steps through; 0 is none. */
    private static final int[] FILTERS = {0, 2, 3, 4, 5, 6};

    private static final int QUALITY = 95;

    CollageData collageData;

    Handler handler;

    private CollageView view;

    private CollageManager manager;

    private CollageImageNode node;

    /**
     * Index of the selected photo in collageData, or -1 when none is selected. Rotate, replace and
     * filter do nothing at -1.
     */
    private int selected = -1;

    /**
     * Set by the swap button, and only while a photo is selected. The next tap that hits a photo
     * clears it.
     */
    private boolean swapping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage);
        handler = new Handler(Looper.getMainLooper());
        collageData = new CollageData();
        collageData.picFiles = new ArrayList();
        ArrayList<Uri> photos = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (int i = 0; photos != null && i < photos.size(); i++) {
            String path = pathOf(photos.get(i));
            // An unreadable photo still gets an entry, null, so every later photo keeps its
            // position from the intent.
            collageData.picFiles.add(path == null ? null : new PicFileStruct(path, new File(path).lastModified()));
        }
        view = (CollageView) findViewById(R.id.collage_view);
        view.data = collageData;
        // The listener consumes every event but reacts only on ACTION_UP, with the point turned
        // from view coordinates to layout coordinates.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tap(view.toLayoutX(event.getX()), view.toLayoutY(event.getY()));
            }
            return true;
        });
        LinearLayout templates = (LinearLayout) findViewById(R.id.collage_templates);
        Cursor cursor = MaterialDao.queryCategoryResourcesDefault(this, "collage", null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                MaterialMetaData template = new MaterialMetaData();
                template.load(cursor);
                // The lowest bit of mask locks a template, and a locked template's button is
                // disabled.
                boolean locked = (cursor.getInt(cursor.getColumnIndexOrThrow("mask")) & 1) != 0;
                Button button = new Button(this);
                button.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                button.setEnabled(!locked);
                button.setOnClickListener(v -> setTemplate(template));
                templates.addView(button);
                // The first unlocked template becomes the starting layout. If every template is
                // locked, no layout is set here.
                if (!locked && collageData.layoutKey == null) {
                    collageData.setLayout(0, template.path, template.id);
                }
            }
        } finally {
            // Runs even when reading a row throws.
            MaterialDao.closeQuietly(cursor);
        }
        findViewById(R.id.collage_rotate).setOnClickListener(v -> rotate());
        // Pressing swap with nothing selected leaves swapping false.
        findViewById(R.id.collage_swap).setOnClickListener(v -> swapping = selected >= 0);
        findViewById(R.id.collage_replace).setOnClickListener(v -> replace());
        findViewById(R.id.collage_filter).setOnClickListener(v -> filter());
        findViewById(R.id.collage_save).setOnClickListener(
                v -> ResourceManager.getInstance().execute(new PageLoadTask(this, QUALITY)));
        manager = CollageManager.getInstance();
        // acquire here is paired with release in onDestroy.
        manager.acquire();
        manager.initAsync(collageData, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this), this);
    }

    /** The photo's file; a photo that is no file is copied into the cache. Null when it can't be read. */
    private String pathOf(Uri uri) {
        // A file Uri is used in place. Any other scheme, such as content, is copied so the manager
        // always gets a plain file path.
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Each call makes a new temp file, so two photos never share a copy.
            File copy = File.createTempFile("collage", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                out.write(StreamUtil.readAll(in));
            }
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void setTemplate(MaterialMetaData template) {
        // Clears the old selection first, so no node of the old layout stays marked and rotate,
        // replace and filter wait for a new tap.
        select(null, -1);
        collageData.setLayout(0, template.path, template.id);
        manager.changeItemAsync(collageData, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this), this);
    }

    /** A tap at a point of the template: selects the photo there, or swaps it with the selected one. */
    private void tap(float x, float y) {
        CollageCategory layout = manager.getLayout(collageData);
        CollageNode hit = layout == null ? null : layout.findElementAt(x, y, collageData.items.size());
        // Only an image node maps a point to a photo; a hit on any other node, or no hit, gives
        // -1.
        int item = hit instanceof CollageImageNode ? ((CollageImageNode) hit).findItem(collageData, x, y) : -1;
        // A tap on no photo changes nothing, and swap mode stays on.
        if (item < 0) {
            return;
        }
        // Tapping the selected photo again ends swap mode without swapping.
        if (swapping && item != selected) {
            manager.swapItems(collageData, selected, item);
            refresh();
        }
        swapping = false;
        select((CollageImageNode) hit, item);
    }

    private void select(CollageImageNode hit, int item) {
        // The previous node is reset to -1 first, so only one node at a time shows a selection.
        if (node != null) {
            node.selected = -1;
        }
        node = hit;
        selected = item;
        if (node != null) {
            node.selected = item;
        }
        view.invalidate();
    }

    private void rotate() {
        if (selected >= 0) {
            manager.rotateItem(collageData, selected, 90);
            refresh();
        }
    }

    private void replace() {
        if (selected >= 0) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_REPLACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only while a photo is still selected and a picture came back. A picture that can't
        // be copied or decoded is ignored.
        if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null && selected >= 0) {
            String path = pathOf(data.getData());
            Bitmap bitmap = path == null ? null : manager.decodeBitmap(path);
            if (bitmap != null) {
                // Besides the bitmap, the photo's path, file time, timestamp and location replace
                // those of the old photo.
                manager.setItemData(collageData, selected, bitmap, path, new File(path).lastModified(),
                        FileUtil.getTimestamp(path), FileUtil.getLocation(path));
                refresh();
            }
        }
    }

    /** The selected photo gets the next filter of FILTERS. */
    private void filter() {
        if (selected >= 0) {
            int current = manager.getItemX(collageData, selected);
            int next = 0;
            // The loop stops one short of the end so that FILTERS[i + 1] stays in range. For
            // example, current 3 gives 4, while current 6, or a value not in FILTERS, leaves next
            // at 0, so the steps wrap back to none.
            for (int i = 0; i < FILTERS.length - 1; i++) {
                if (FILTERS[i] == current) {
                    next = FILTERS[i + 1];
                }
            }
            manager.resizeItem(collageData, selected, next, 0, false, this::refresh);
        }
    }

    private void refresh() {
        manager.refreshAsync(collageData, this);
    }

    /** The save's result: the pictures are returned; a failed save has shown its error. */
    void onSaved(ArrayList paths) {
        // A null or empty list leaves the screen open with no result.
        if (paths != null && !paths.isEmpty()) {
            ExToast toast = PathUtil.makeResultToast(this, ImageTasks.SAVED);
            toast.show();
            // The first picture becomes the result's data Uri, and the whole list goes in
            // EXTRA_PATHS.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File((String) paths.get(0))))
                    .putStringArrayListExtra(EXTRA_PATHS, paths));
            finish();
        }
    }

    @Override
    public void onCollageInitFinish() {
        // Posted to the main looper so the view is invalidated on the UI thread, whichever thread
        // reports the finish.
        handler.post(view::invalidate);
    }

    @Override
    public void onCollageChangeFinish() {
        handler.post(view::invalidate);
    }

    @Override
    public void onCollageRefreshFinish() {
        handler.post(view::invalidate);
    }

    @Override
    protected void onDestroy() {
        // Pairs with acquire in onCreate.
        manager.release();
        super.onDestroy();
    }
}
