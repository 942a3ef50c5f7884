/*
 * Draws the app's common views into bitmaps under Robolectric's native graphics and checks chosen
 * pixels. The views covered are the progress pies, the new-item dot, the seek bar track, the
 * custom toast, both touch magnifiers and Space. The draw helper gives each view an exact size
 * before drawing, so every pixel position below is counted in that size.
 */
package com.tencent.ttpic.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AppContext;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonViewsTest {

    private final android.content.Context context = AppContext.getContext();

    /**
     * Measuring with EXACTLY and laying out at 0,0 give the view the size the pixel checks assume.
     * Without layout, width and height stay 0 and nothing shows.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void roundProgressTakesXmlAttributesAndDrawsItsProgress() {
        // The attribute set is built in code as a layout file would supply it: blue for the
        // progress and green for its background.
        RoundProgressImageView view = new RoundProgressImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hidden, "false")
                .addAttribute(R.attr.paintColor, "#FF0000FF")
                .addAttribute(R.attr.progressBgPaintColor, "#FF00FF00")
                .build());
        // A quarter done fills the top-right quarter, so 70,30 is blue and 30,70 green. At 0 the
        // top right draws nothing.
        view.setProgress(25);
        Bitmap bitmap = draw(view, 100, 100);
        assertEquals("done quarter, top right", Color.BLUE, bitmap.getPixel(70, 30));
        assertEquals("rest, bottom left", Color.GREEN, bitmap.getPixel(30, 70));
        view.setProgress(0);
        assertEquals(0, draw(view, 100, 100).getPixel(70, 30));
    }

    @Test
    public void circleProgressCoversTheRemainingPartCentred() {
        // This bar shades the part not yet done. At 25, the top right is clear and the bottom left
        // is half transparent, alpha 0x80.
        CircleProgressBar bar = new CircleProgressBar(context);
        bar.setProgress(25);
        Bitmap square = draw(bar, 100, 100);
        assertEquals(0, square.getPixel(70, 30));
        assertEquals(0x80, Color.alpha(square.getPixel(30, 70)));
        // In a 200 by 100 view, the pie keeps a 50 radius centred at 100,50. So 125,25 is in the
        // done quarter and clear, while 75,25 and 135,75 (43 from the centre) are shaded. 40,50
        // lies 60 from the centre, outside the pie.
        Bitmap wide = draw(bar, 200, 100);
        assertEquals(0, wide.getPixel(125, 25));
        assertEquals(0x80, Color.alpha(wide.getPixel(75, 25)));
        assertEquals("the pie is centred in the wide view", 0x80, Color.alpha(wide.getPixel(135, 75)));
        assertEquals(0, wide.getPixel(40, 50));
    }

    @Test
    public void actionIndicatorShowsAndHidesItsRedDot() {
        ActionIndicator indicator = new ActionIndicator(context);
        // The dot sits inside the top-right corner by the two margin dimensions. The sample is
        // taken 6 pixels further in and must be strongly red when shown and clear when hidden.
        int right = context.getResources().getDimensionPixelSize(R.dimen.action_new_indicator_right_margin);
        int top = context.getResources().getDimensionPixelSize(R.dimen.action_new_indicator_top_margin);
        indicator.showIndicator(true);
        int dot = draw(indicator, 60, 60).getPixel(60 - right - 6, top + 6);
        assertTrue(Color.red(dot) > 200 && Color.green(dot) < 80);
        indicator.showIndicator(false);
        assertEquals(0, draw(indicator, 60, 60).getPixel(60 - right - 6, top + 6));
    }

    @Test
    public void segmentTrackDrawsItsLineAndDots() {
        // For two dots at x 20 and 80 on a 100 by 20 track, the expected intrinsic height is 20.
        // Each dot's colour shows at its centre and the green line at 50, while 95, past the last
        // dot, stays clear.
        SegmentSeekBar.SeekBarOption option = new SegmentSeekBar.SeekBarOption();
        option.mLineColor = Color.GREEN;
        option.mLineWidth = 2;
        option.mThumbRadius = 5;
        option.mDotRadius = 5;
        SegmentSeekBar.Dot[] dots = {new SegmentSeekBar.Dot(), new SegmentSeekBar.Dot()};
        dots[0].mX = 20;
        dots[0].mColor = Color.RED;
        dots[0].mRadius = 5;
        dots[1].mX = 80;
        dots[1].mColor = Color.BLUE;
        dots[1].mRadius = 5;
        SegmentSeekBarBgDrawable drawable = new SegmentSeekBarBgDrawable(new ColorDrawable(), Arrays.asList(dots), option);
        assertEquals(20, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, 100, 20);
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(80, 10));
        assertEquals(Color.GREEN, bitmap.getPixel(50, 10));
        assertEquals(0, bitmap.getPixel(95, 10));
    }

    @Test
    public void toastShowsTextAndImageInItsLayout() {
        // Showing the icon is expected to make the gap between icon and text visible. The icon's
        // centre is sampled at its laid-out position.
        ExToast.makeText(context, "Saved", Toast.LENGTH_SHORT).setImage(R.drawable.ic_new_dot_red).showIcon(true).show();
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Saved", ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.space).getVisibility());
        Bitmap bitmap = draw(view, 200, 40);
        View image = view.findViewById(R.id.image);
        int dot = bitmap.getPixel(image.getLeft() + image.getWidth() / 2, image.getTop() + image.getHeight() / 2);
        assertTrue(Color.red(dot) > 200 && Color.green(dot) < 80);
        // The background's red channel is checked against 0x22 with a tolerance of 8.
        assertEquals("dark tips background", 0x22, Color.red(bitmap.getPixel(3, 20)), 8);
    }

    @Test
    public void previewViewMagnifiesAroundTheTouchAndMovesAwayFromTheFinger() {
        // A 400 by 400 preview with a green buffer the size of the magnifier box. With the finger
        // at 300,300, the box is drawn at the top left and the top right stays clear. A white ring
        // is drawn 10 pixels, the set radius, to the right of the finger.
        PreviewView preview = new PreviewView(context);
        int size = (int) context.getResources().getDimension(R.dimen.zoom_image_preview_size);
        Bitmap buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        buffer.eraseColor(Color.GREEN);
        preview.setBitmapParam(false, 400, 400);
        preview.setImageBitmap(buffer);
        preview.setZoomFactor(1.01f);
        preview.setRadius(10);
        preview.updateTouchPoint(300, 300);
        Bitmap bitmap = draw(preview, 400, 400);
        assertEquals(Color.GREEN, bitmap.getPixel(size / 2, size / 2));
        assertEquals(0, bitmap.getPixel(400 - size / 2, size / 2));
        assertEquals("ring at the finger", Color.WHITE, bitmap.getPixel(310, 300));
        // With the finger at 10,10, the box moves to the top right, so the top left no longer
        // shows green.
        preview.updateTouchPoint(10, 10);
        bitmap = draw(preview, 400, 400);
        assertEquals(Color.GREEN, bitmap.getPixel(400 - size / 2, size / 2 + 20));
        assertNotEquals(Color.GREEN, bitmap.getPixel(size / 2, size / 2 + 20));
    }

    @Test
    public void surfacePreviewMagnifiesAroundTheTouchPoint() throws Exception {
        // The root's 100 pixel left padding moves the view in the window. The event is built in
        // window coordinates and shifted back by the view's location, so it lands at 150,100 in
        // the view, over the blue right half of the image.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        root.setPadding(100, 0, 0, 0);
        PreviewImageSurfaceView view = new PreviewImageSurfaceView(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(image).drawRect(0, 0, 100, 200, red);
        view.setImageBitmap(image);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 150, at[1] + 100, 0);
        down.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(down);
        int size = (int) activity.getResources().getDimension(R.dimen.zoom_image_preview_size);
        Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int inBox = 0;
        // The loop idles the main looper every 20 ms, for up to about 2 seconds, until the box's
        // sample turns blue. The check therefore does not depend on when the magnifier draws.
        for (int i = 0; i < 100 && inBox != Color.BLUE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            view.draw(new Canvas(shown));
            inBox = shown.getPixel(size / 2, size / 2 + 20);
        }
        assertEquals("the magnified blue half under the finger", Color.BLUE, inBox);
        down.recycle();
        MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 100, 0);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        view.draw(new Canvas(shown));
        assertEquals("a recycled event, reused, moves nothing", Color.BLUE, shown.getPixel(size / 2, size / 2 + 20));
        // The view is told its surface is gone, as the system would tell it when the window
        // closes.
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void spaceTakesItsSizeAndDrawsNothing() {
        // In the toast layout, Space starts invisible and measures 8 dp wide, within 1 pixel.
        // Drawing it leaves the yellow fill as it was.
        View toast = View.inflate(context, R.layout.custom_toast, null);
        Space space = (Space) toast.findViewById(R.id.space);
        assertEquals(View.INVISIBLE, space.getVisibility());
        toast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(context.getResources().getDisplayMetrics().density * 8, space.getMeasuredWidth(), 1);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        space.draw(new Canvas(bitmap));
        assertEquals(Color.YELLOW, bitmap.getPixel(4, 0));
    }
}
