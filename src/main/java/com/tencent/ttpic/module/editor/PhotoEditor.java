package com.tencent.ttpic.module.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.actions.BubbleListener;
import com.tencent.ttpic.module.editor.actions.CropView;
import com.tencent.ttpic.module.editor.actions.PaintScaleTouchView;
import com.tencent.ttpic.module.editor.actions.PaintTouchView;
import com.tencent.ttpic.module.editor.actions.ScaleableImageView;
import com.tencent.ttpic.module.editor.actions.TextBubbleView;
import com.tencent.ttpic.module.editor.actions.beauty.FullScreenSpringView;
import com.tencent.ttpic.module.editor.actions.TiltTouchView;
import com.tencent.ttpic.module.editor.actions.TouchView;
import com.tencent.ttpic.module.editor.panel.EditorConfig;
import com.tencent.ttpic.module.editor.regionselect.FbSelectFieldView2;
import com.tencent.ttpic.util.AnimationUtil;
import com.tencent.view.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo editor, started with a photo by ACTION_EDIT (its data) or ACTION_SEND (its stream).
 * The photo loads off the UI thread into the history; the tool buttons open their panels; undo,
 * redo and holding the photo to compare go through the history; save writes a JPEG and returns
 * its Uri.
 */
public class PhotoEditor extends Activity implements HistoryManager.StackListener, TouchListener, BubbleListener {

    /** A boolean extra: open in special mode, with its one panel. */
    public static final String EXTRA_SPECIAL_MODE = "special_mode";

    static final int SPECIAL_PANEL = 3;

    PhotoViewWrapper photoContainer;

    /** How far the photo moves up as a tab opens: not at all, as the action bar is no overlay. */
    int topBarHeight;

    EditorPanelController editPanel;

    PhotoView photoView;

    HistoryManager history;

    private FrameLayout topMask;

    private CropView cropView;

    private TouchView touchView;

    private TiltTouchView tiltView;

    private PaintScaleTouchView paintScaleView;

    private PaintTouchView paintView;

    private TextBubbleView textBubbleView;

    private FbSelectFieldView2 selectFieldView;

    private ScaleableImageView scaleView;

    private FullScreenSpringView springView;

    private View undoButton;

    private View redoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor);
        photoContainer = (PhotoViewWrapper) findViewById(R.id.photo_container);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        topMask = (FrameLayout) findViewById(R.id.top_mask);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setPhotoView(photoView);
        touchView = (TouchView) findViewById(R.id.touch_view);
        touchView.setPhotoView(photoView);
        tiltView = (TiltTouchView) findViewById(R.id.tilt_view);
        tiltView.setPhotoView(photoView);
        paintScaleView = (PaintScaleTouchView) findViewById(R.id.paint_scale_view);
        paintScaleView.setPhotoView(photoView);
        paintView = (PaintTouchView) findViewById(R.id.paint_view);
        paintView.setPhotoView(photoView);
        textBubbleView = (TextBubbleView) findViewById(R.id.text_bubble_view);
        textBubbleView.setPhotoView(photoView);
        textBubbleView.setBubbleListener(this);
        selectFieldView = (FbSelectFieldView2) findViewById(R.id.select_field_view);
        scaleView = (ScaleableImageView) findViewById(R.id.scale_view);
        springView = (FullScreenSpringView) findViewById(R.id.spring_view);
        undoButton = findViewById(R.id.editor_undo);
        redoButton = findViewById(R.id.editor_redo);
        history = new HistoryManager(photoView, this);
        photoView.setTouchListener(this);
        final boolean special = getIntent().getBooleanExtra(EXTRA_SPECIAL_MODE, false);
        editPanel = new EditorPanelController(this, photoView, (HorizontalButtonView) findViewById(R.id.editor_buttons),
                topMask, history, special, new EditorConfig(), photoContainer);
        undoButton.setOnClickListener(v -> history.undo(true, null));
        redoButton.setOnClickListener(v -> history.redo(null));
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
        onStackChanged(false, false);
        loadPhoto(photoUri(getIntent()), special);
    }

    private static Uri photoUri(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return intent.getData();
    }

    private void loadPhoto(final Uri uri, final boolean special) {
        BitmapLoader.getInstance().post(() -> {
            Bitmap bitmap = null;
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }
            final Bitmap photo = bitmap;
            runOnUiThread(() -> {
                if (photo == null) {
                    finish();
                    return;
                }
                history.setBitmap(photo, ok -> {
                    if (special) {
                        openTab(SPECIAL_PANEL);
                    }
                });
            });
        });
    }

    /** Opens a tool's tab: the action bar hides, giving its space to the photo, then the panel shows. */
    void openTab(int tabId) {
        AnimationUtil.run(photoContainer, new EditorTabCallback(this, tabId));
    }

    void hideActionBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /** Shows free rotate over the photo: the photo to turn over its dimmed frame. */
    public View inflateRotateView(Bitmap bitmap) {
        View view = getLayoutInflater().inflate(R.layout.rotate_view, topMask, false);
        ((ImageView) view.findViewById(R.id.image_bg)).setImageBitmap(bitmap);
        ((ImageView) view.findViewById(R.id.image_fg)).setImageBitmap(bitmap);
        topMask.addView(view);
        return view;
    }

    /** The crop frame over the photo; the crop panel shows it. */
    public CropView getCropView() {
        return cropView;
    }

    /** The swipe and tap view over the photo; a panel shows it. */
    public TouchView getTouchView() {
        return touchView;
    }

    /** The focus area of the blur over the photo; the blur panel shows it. */
    public TiltTouchView getTiltView() {
        return tiltView;
    }

    /** The doodle's canvas over the photo. */
    public PaintScaleTouchView getPaintScaleTouchView() {
        return paintScaleView;
    }

    /** The brush's canvas over the photo. */
    public PaintTouchView getPaintTouchView() {
        return paintView;
    }

    /** The text bubbles over the photo. */
    public TextBubbleView getTextBubbleView() {
        return textBubbleView;
    }

    /** The beauty brushes' canvas over the photo, the brush's. */
    public PaintTouchView getPaintView() {
        return paintView;
    }

    /** The picture over the photo that the reshape brush fades out. */
    public ScaleableImageView getScaleView() {
        return scaleView;
    }

    /** The spring's range lines over the photo. */
    public FullScreenSpringView getSpringView() {
        return springView;
    }

    /** The bokeh's selection view over the photo. */
    public FbSelectFieldView2 getSelectFieldView() {
        return selectFieldView;
    }

    /** Text typed for a bubble goes to the panel that edits it. */
    @Override
    public void onTextEdited(String text) {
        editPanel.dispatchText(text);
    }

    /** A release over blank ground between the bubbles changes nothing. */
    @Override
    public void onCancel() {
    }

    @Override
    public void onStackChanged(boolean canUndo, boolean canRedo) {
        undoButton.setEnabled(canUndo);
        redoButton.setEnabled(canRedo);
    }

    @Override
    public void onDown() {
        history.showBefore();
    }

    @Override
    public void onUp() {
        history.showCurrent();
    }

    /** Writes the edited photo as a JPEG and returns its Uri, or tells that saving failed. */
    private void save() {
        history.getBitmap(bitmap -> {
            if (bitmap == null) {
                return;
            }
            final File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "TTPic_" + System.currentTimeMillis() + ".jpg");
            BitmapLoader.getInstance().post(() -> {
                boolean saved;
                try (OutputStream out = new FileOutputStream(file)) {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    saved = false;
                }
                final boolean ok = saved;
                runOnUiThread(() -> {
                    if (ok) {
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                        finish();
                    } else {
                        ExToast.makeText(this, R.string.save_failed_oom, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoView.onResume();
        editPanel.onResume();
    }

    @Override
    protected void onPause() {
        editPanel.onPause();
        photoView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        history.release();
        super.onDestroy();
    }
}
