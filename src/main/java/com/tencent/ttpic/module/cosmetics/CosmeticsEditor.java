package com.tencent.ttpic.module.cosmetics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.faceBeauty.FaceParam;
import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.util.DateUtils;
import com.tencent.ttpic.util.ImageTasks;
import com.tencent.ttpic.util.ReturnResultCallback;
import com.tencent.ttpic.util.ScreenUtil;
import com.tencent.ttpic.util.SizeConfig;
import com.tencent.view.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The makeup screen, started with a photo (ACTION_EDIT with its data, or ACTION_SEND with
 * EXTRA_STREAM): the photo with its face found (placed by tapping its two eyes when none is
 * found, picked when there are several), a tab per makeup part with the part's materials, its
 * intensity, clear and reset. Each material, intensity change, clear or reset is a step that undo
 * and redo go back and forth over; save writes the made-up photo to a JPEG and returns it.
 */
public class CosmeticsEditor extends Activity implements CosmeticsListener {

    /** The parts with a tab: lips, blush, eye shadow, and the looks that make up several parts. */
    private static final int[] PARTS = {1, 11, 3, 99};

    private static final int[] PART_NAMES = {R.string.cosmetics_lips, R.string.cosmetics_blush,
            R.string.cosmetics_shadow, R.string.cosmetics_pack};

    private static final int APPLY = 0, CLEAR = 1, RESET = 2, INTENSITY = 3;

    /**
     * One step: a material applied to a part (its index in the part's tab), a part's intensity set
     * (the index is the intensity), or a part cleared or reset.
     */
    private static class Step {
        final int kind, part, index;
        final String id, path;

        Step(int kind, int part, int index, String id, String path) {
            this.kind = kind;
            this.part = part;
            this.index = index;
            this.id = id;
            this.path = path;
        }
    }

    boolean destroyed;

    CosmeticsController controller;

    Handler handler;

    UndoRedoBar undoRedoBar;

    private UndoRedoCallback undoRedoCallback;

    private ImageView photo;

    private TextView hint;

    private SeekBar intensity;

    private LinearLayout materials;

    private int part = PARTS[0];

    /** The material shown as chosen in each part's tab. */
    private final SparseIntArray selection = new SparseIntArray();

    /** The steps; the first done of them are in effect. */
    private final ArrayList<Step> steps = new ArrayList<>();

    private int done;

    private final ArrayList<Point> eyes = new ArrayList<>();

    private boolean askingForEyes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cosmetics_editor);
        handler = new Handler(Looper.getMainLooper());
        controller = new CosmeticsController(this, this);
        undoRedoCallback = new UndoRedoCallback(this);
        undoRedoBar = (UndoRedoBar) findViewById(R.id.cosmetics_undo_redo);
        photo = (ImageView) findViewById(R.id.cosmetics_photo);
        hint = (TextView) findViewById(R.id.cosmetics_hint);
        intensity = (SeekBar) findViewById(R.id.cosmetics_intensity);
        materials = (LinearLayout) findViewById(R.id.cosmetics_materials);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.cosmetics_tabs);
        for (int i = 0; i < PARTS.length; i++) {
            final int tab = PARTS[i];
            Button button = new Button(this);
            button.setText(PART_NAMES[i]);
            button.setOnClickListener(v -> showPart(tab));
            tabs.addView(button);
        }
        photo.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && askingForEyes) {
                tapEye(event.getX(), event.getY());
            }
            return true;
        });
        intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int from;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    controller.setIntensity(part, progress);
                    controller.refreshProcessing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                from = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() != from) {
                    step(new Step(INTENSITY, part, seekBar.getProgress(), null, null));
                }
            }
        });
        findViewById(R.id.cosmetics_clear).setOnClickListener(v -> step(new Step(CLEAR, part, -1, null, null)));
        findViewById(R.id.cosmetics_reset).setOnClickListener(v -> step(new Step(RESET, part, -1, null, null)));
        findViewById(R.id.cosmetics_undo).setOnClickListener(v -> undo());
        findViewById(R.id.cosmetics_redo).setOnClickListener(v -> redo());
        findViewById(R.id.cosmetics_save).setOnClickListener(
                v -> BitmapLoader.getInstance().post(new DeferredGenerateTask(this)));
        showPart(part);
        Intent intent = getIntent();
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_STREAM)
                : intent.getData();
        ImageTasks.load(this, uri, SizeConfig.MAX_HEIGHT, (bitmap, info, width, height) -> {
            if (bitmap == null) {
                ExToast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else if (!destroyed) {
                photo.setImageBitmap(bitmap);
                controller.setImage(bitmap);
            }
        });
    }

    /** Shows the part's tab: its materials, its intensity, and what can be done to it. */
    private void showPart(int tab) {
        if (destroyed) {
            return;
        }
        part = tab;
        materials.removeAllViews();
        Cursor cursor = MaterialDao.queryCategoryResourcesDefault(this, "cosmetics", controller.getPartFolderName(part));
        try {
            while (cursor != null && cursor.moveToNext()) {
                MaterialMetaData material = new MaterialMetaData();
                material.load(cursor);
                Button button = new Button(this);
                button.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                button.setSelected(selection.get(part, -1) == material.index);
                button.setOnClickListener(v -> step(new Step(APPLY, part, material.index, material.id, material.path)));
                materials.addView(button);
            }
        } finally {
            MaterialDao.closeQuietly(cursor);
        }
        boolean single = part != 99;
        intensity.setEnabled(single);
        intensity.setProgress(controller.getIntensity(part));
        findViewById(R.id.cosmetics_clear).setEnabled(single);
        findViewById(R.id.cosmetics_reset).setEnabled(single);
    }

    private void select(int tab, int index) {
        selection.put(tab, index);
        if (tab == part) {
            showPart(part);
        }
    }

    /** A tap on the photo while the eyes are asked for; the second places the face. */
    private void tapEye(float x, float y) {
        Matrix toBitmap = new Matrix();
        photo.getImageMatrix().invert(toBitmap);
        float[] point = {x - photo.getPaddingLeft(), y - photo.getPaddingTop()};
        toBitmap.mapPoints(point);
        eyes.add(new Point(Math.round(point[0]), Math.round(point[1])));
        if (eyes.size() == 2) {
            askingForEyes = false;
            controller.detectFaceFromPoints(eyes.get(0), eyes.get(1));
            eyes.clear();
        }
    }

    private void askForEyes(int text) {
        askingForEyes = true;
        eyes.clear();
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
    }

    /** A new step, in place of any that were undone. */
    private void step(Step step) {
        while (steps.size() > done) {
            steps.remove(steps.size() - 1);
        }
        steps.add(step);
        redo();
    }

    /** Takes the makeup off and puts back the steps before the last one. */
    private void undo() {
        if (done > 0) {
            done--;
            controller.applyMaterial(99, null, null);
            for (int i = 0; i < done; i++) {
                run(steps.get(i));
            }
            undoRedoCallback.onStackChanged(done > 0, true);
        }
    }

    private void redo() {
        if (done < steps.size()) {
            run(steps.get(done++));
            undoRedoCallback.onStackChanged(true, done < steps.size());
        }
    }

    /**
     * Hands the step to the controller; a material's tab shows it chosen once it is applied, and an
     * intensity is set after the steps before it are drawn.
     */
    private void run(Step step) {
        if (step.kind == INTENSITY) {
            BitmapLoader.getInstance().post(() -> {
                controller.setIntensity(step.part, step.index);
                CosmeticsUpdateNotify();
            });
            controller.refreshProcessing();
        } else if (step.kind == CLEAR) {
            controller.postClearPart(step.part);
        } else if (step.kind == RESET) {
            controller.postResetPart(step.part);
        } else {
            controller.applyMaterial(step.part, step.id, step.path);
            BitmapLoader.getInstance().post(() -> handler.post(() -> select(step.part, step.index)));
        }
    }

    /** On BitmapLoader's worker, after the makeup asked for so far is drawn: the save starts. */
    void generate() {
        Bitmap made = controller.getOriginalBitmap();
        if (made != null) {
            Bitmap copy = made.copy(Bitmap.Config.ARGB_8888, false);
            File file = new File(ScreenUtil.getSavePath(DateUtils.formatTime(System.currentTimeMillis())));
            handler.post(() -> ImageTasks.save(copy, file, new ReturnResultCallback(this)));
        }
    }

    @Override
    public void CosmeticsDetectFailed() {
        handler.post(() -> askForEyes(R.string.cosmetics_tap_eyes));
    }

    @Override
    public void CosmeticsDetectIllegal(int reason) {
        handler.post(() -> askForEyes(reason == 1 ? R.string.cosmetics_face_small : R.string.cosmetics_face_wide));
    }

    @Override
    public void CosmeticsMutiFaceDetect(final List faces) {
        handler.post(() -> {
            String[] names = new String[faces.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = getString(R.string.cosmetics_face, i + 1);
            }
            new AlertDialog.Builder(this).setTitle(R.string.cosmetics_pick_face)
                    .setItems(names, (dialog, which) -> controller.setFaceParam((FaceParam) faces.get(which))).show();
        });
    }

    /** The made-up photo, copied as the worker goes on drawing into it. */
    @Override
    public void CosmeticsProcessEnd(Bitmap bitmap) {
        final Bitmap shown = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        handler.post(() -> photo.setImageBitmap(shown));
    }

    @Override
    public void CosmeticsRestTab(int tab, int index) {
        handler.post(() -> select(tab, index));
    }

    @Override
    public void CosmeticsRestTabList() {
        handler.post(() -> {
            selection.clear();
            showPart(part);
        });
    }

    /** The face is found, or the makeup changed: the hint goes and the intensity follows. */
    @Override
    public void CosmeticsUpdateNotify() {
        handler.post(() -> {
            hint.setVisibility(View.GONE);
            showPart(part);
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        controller.releaseResources();
        super.onDestroy();
    }
}
