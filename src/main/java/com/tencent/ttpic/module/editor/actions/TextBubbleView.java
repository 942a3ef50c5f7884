/*
 * Keeps a stack of text bubbles over the photo and lets the user select, edit, turn, flip, delete
 * and restack them; each bubble is a picture with laid-out text, placed by its own matrix. bubbles
 * and specs are parallel lists with one spec per bubble at the same index, and every add, removal,
 * reorder and clear changes both. The touch listener set in the constructor works through
 * package-private members: findBubbleAt reports what the finger hit, and other methods select,
 * restack, delete or open the text dialog. List order is drawing order, so the last bubble is on
 * top.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.InputDialog;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.MaterialConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Text bubbles over the photo (the view lies over the photo's fitted place). The selected bubble
 * shows its outline and its corner icons: delete at the top left, flip at the top right, rotate
 * at the bottom right; a tap on its body edits its text. touchState tells what the finger took: 0
 * nothing, 1 the body to drag, 2 the body to edit, 3 the rotate handle, 4 delete, 5 flip.
 */
public class TextBubbleView extends View {

    private static final String BUILT_IN_BUBBLE = "empty";

    /**
     * -1 means no bubble is selected.
     */
    int selectedIndex = -1;

    final List<BubbleItem> bubbles = new ArrayList<>();

    int touchState;

    float downX;

    float downY;

    /**
     * 20 dp converted to pixels, for the touch listener.
     */
    final float centerTouchRadius;

    boolean rotatePressed;

    boolean deletePressed;

    boolean flipPressed;

    boolean editPressed;

    InputDialog editDialog;

    BubbleListener bubbleListener;

    private final List<TextBubbleSpec> specs = new ArrayList<>();

    private final Bitmap deleteIcon;

    private final Bitmap flipIcon;

    private final Bitmap rotateIcon;

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PhotoView photoView;

    /**
     * This only grows, so each added bubble's id is new within this view, even after deletes or
     * clear.
     */
    private int nextId;

    public TextBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        centerTouchRadius = 20 * density;
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bubble_delete);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bubble_flip);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bubble_rotate);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(density);
        outline.setColor(Color.LTGRAY);
        setOnTouchListener(new BubbleTouchListener(this));
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    public void setBubbleListener(BubbleListener listener) {
        bubbleListener = listener;
    }

    /** Adds the built-in bubble, with its hint, in the middle, and selects it. */
    public void addBubble() {
        MaterialConfig.BubbleConfig config = new MaterialConfig.BubbleConfig();
        config.hintText = getResources().getString(R.string.text_hint);
        String id = BUILT_IN_BUBBLE + nextId++;
        TextBubbleSpec spec = new TextBubbleSpec(id, config.hintText, config);
        BubbleItem item = new BubbleItem(id);
        item.loadPicture(id, null);
        item.textSize = spec.getTextSize();
        RectF place = photoPlace();
        // The bubble takes at most 60% of the photo place's tighter side and is never enlarged. A
        // 500x400 picture on a 1000x800 place gives min(1, 0.6×2) = 1; a 2000x1000 picture gives
        // 0.6×0.5 = 0.3.
        float fit = Math.min(1, 0.6f * Math.min(place.width() / item.picture.getWidth(),
                place.height() / item.picture.getHeight()));
        // Coordinates start at the place's corner, since this view lies over it. The picture is
        // centred first, then scaled about the place's centre, so it stays centred.
        item.translate(place.width() / 2 - item.picture.getWidth() / 2f, place.height() / 2 - item.picture.getHeight() / 2f);
        item.scaleAbout(fit, place.width() / 2, place.height() / 2);
        bubbles.add(item);
        specs.add(spec);
        // The spec must be added before layoutText, which reads it at the same index.
        layoutText(bubbles.size() - 1);
        selectedIndex = bubbles.size() - 1;
        onBubbleSelected(selectedIndex);
    }

    private void layoutText(int index) {
        BubbleItem item = bubbles.get(index);
        TextBubbleSpec spec = specs.get(index);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(spec.getTextSize());
        paint.setColor(spec.getTextColor());
        // Bold replaces the style's typeface with the default bold one.
        paint.setTypeface(spec.isBold() ? Typeface.DEFAULT_BOLD : spec.textStyle.typeface);
        // Text wraps to the picture's width minus the spec's left and right padding.
        item.layoutText(paint, spec.gravity,
                item.picture.getWidth() - spec.getPaddingLeft() - spec.getPaddingRight(), 0, 1);
    }

    /** The selected bubble's text, as typed. */
    public void setSelectedText(String text) {
        // Does nothing when no bubble is selected.
        if (selectedIndex != -1) {
            bubbles.get(selectedIndex).text = text;
            layoutText(selectedIndex);
            invalidate();
        }
    }

    /** The bubble under the point, top one first, with what the finger took in touchState; -1 for none. */
    int findBubbleAt(int x, int y) {
        // Searching from the end means the bubble drawn on top wins where bubbles overlap.
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            float[] vex = bubbles.get(i).picVex;
            // Corner icons count only on the selected bubble and are tested before its body, so an
            // icon lying over the picture takes the touch.
            if (i == selectedIndex) {
                if (near(x, y, vex[0], vex[1], deleteIcon)) {
                    touchState = 4;
                    deletePressed = true;
                    return i;
                }
                if (near(x, y, vex[2], vex[3], flipIcon)) {
                    touchState = 5;
                    flipPressed = true;
                    return i;
                }
                if (near(x, y, vex[4], vex[5], rotateIcon)) {
                    touchState = 3;
                    rotatePressed = true;
                    return i;
                }
            }
            // The point is carried back through the inverse of the bubble's matrix, so the body
            // test is a plain rectangle check in picture pixels, whatever the turn, scale or flip.
            float[] point = {x, y};
            Matrix toPicture = new Matrix();
            bubbles.get(i).picMatrix.invert(toPicture);
            toPicture.mapPoints(point);
            Bitmap picture = bubbles.get(i).picture;
            if (point[0] >= 0 && point[1] >= 0 && point[0] <= picture.getWidth() && point[1] <= picture.getHeight()) {
                touchState = 2;
                editPressed = true;
                return i;
            }
        }
        touchState = 0;
        return -1;
    }

    private static boolean near(float x, float y, float cx, float cy, Bitmap icon) {
        float radius = icon.getWidth() / 2f;
        // Comparing squared distances avoids a square root: a 48 px wide icon answers within 24 px
        // of its corner.
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }

    void onBubbleSelected(int index) {
        selectedIndex = index;
        invalidate();
    }

    void deleteSelectedBubble() {
        if (selectedIndex != -1) {
            // The spec goes with the bubble, keeping the two lists aligned.
            bubbles.remove(selectedIndex);
            specs.remove(selectedIndex);
            invalidate();
        }
    }

    /** Draws the bubble above the others; it stays selected. */
    void setAsTop(int index) {
        if (index != -1) {
            // Moving the bubble to the end makes it drawn last and found first, and selectedIndex
            // follows it to the new last index. This method does not redraw by itself.
            bubbles.add(bubbles.remove(index));
            specs.add(specs.remove(index));
            selectedIndex = bubbles.size() - 1;
        }
    }

    /** Shows the selected bubble's text to edit: what is typed goes to the bubble listener. */
    InputDialog showTextEditDialog(Context context, String text) {
        InputDialog dialog = new InputDialog(context);
        EditText editText = dialog.getEditText();
        editText.setText(text);
        // Each change sends the whole text to the bubble listener; the bubble itself is not
        // changed here.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (bubbleListener != null) {
                    bubbleListener.onTextEdited(s.toString());
                }
            }
        });
        dialog.setOnConfirmListener(new BubbleConfirmListener(this, editText, dialog));
        dialog.setOnClearListener(new BubbleClearListener(this, editText));
        dialog.show();
        return dialog;
    }

    /** The bubbles, to be laid on the photo. */
    public ArrayList<BubbleItem> getPhotoDlgs4Save() {
        // Returns a new list of the same items: changing this list leaves the view's list alone,
        // but the items are shared.
        return new ArrayList<>(bubbles);
    }

    /** The photo's place in the photo view, fitted, where TextBubbleAction lays this view. */
    private RectF photoPlace() {
        RectF place = photoView.getPhotoBounds();
        Matrix fit = new Matrix();
        // For example, photo bounds of 2000x1000 in a 1000x1000 photo view fit at scale 0.5 to
        // 1000x500, centred with its top at 250. getPhotoScale then gives 2000 / 1000 = 2.
        fit.setRectToRect(new RectF(place), new RectF(0, 0, photoView.getWidth(), photoView.getHeight()),
                Matrix.ScaleToFit.CENTER);
        fit.mapRect(place);
        return place;
    }

    /** The photo's pixels per pixel of this view. */
    public float getPhotoScale() {
        return photoView.getPhotoBounds().width() / photoPlace().width();
    }

    public void clear() {
        bubbles.clear();
        specs.clear();
        selectedIndex = -1;
        invalidate();
    }

    /** Draws the bubble's picture and its text, turned, scaled and flipped with it. */
    public static void drawBubble(Canvas canvas, BubbleItem item) {
        // bgMatrix places the picture. The text uses picMatrix and is centred in the picture's
        // size before that matrix applies, so it turns, scales and flips with the bubble. Being
        // static, this method can draw onto any canvas.
        canvas.drawBitmap(item.picture, item.bgMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        canvas.concat(item.picMatrix);
        canvas.translate((item.picture.getWidth() - item.textLayout.getWidth()) / 2f,
                (item.picture.getHeight() - item.textLayout.getHeight()) / 2f);
        item.textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (BubbleItem item : bubbles) {
            drawBubble(canvas, item);
        }
        // The outline and icons are drawn after all bubbles, so the selected bubble's controls
        // stay visible above overlapping bubbles.
        if (selectedIndex != -1) {
            BubbleItem item = bubbles.get(selectedIndex);
            canvas.drawPath(item.picPath, outline);
            drawIcon(canvas, deleteIcon, item.picVex[0], item.picVex[1]);
            drawIcon(canvas, flipIcon, item.picVex[2], item.picVex[3]);
            drawIcon(canvas, rotateIcon, item.picVex[4], item.picVex[5]);
        }
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy) {
        // Each icon is centred on its corner point.
        canvas.drawBitmap(icon, cx - icon.getWidth() / 2f, cy - icon.getHeight() / 2f, null);
    }
}
