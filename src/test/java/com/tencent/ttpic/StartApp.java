package com.tencent.ttpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tencent.ttpic.module.collage.CollageActivity;
import com.tencent.ttpic.module.cosmetics.CosmeticsEditor;
import com.tencent.ttpic.module.crop.PhotoCropActivity;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.lazysnap.LazySelectFieldActivity;
import com.tencent.ttpic.module.lazysnap.LazySnapController;
import com.tencent.ttpic.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric (README: "Start the app"): a screen, chosen by -Dscreen (the
 * photo editor by default, handed the photo named by -Dphoto with ACTION_EDIT, in special mode with
 * -Dspecial=true; crop: the photo crop screen; cutout: the cut-out screen; compose: the compose
 * screen, with the cut-out PNG named by -Dcutout; collage: the collage screen, sent the photos that
 * -Dphoto names, separated by commas; makeup: the makeup screen, started like the editor), and writes a screenshot of its window to
 * target/photo-editor.png or target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        for (String path : System.getProperty("photo").split(",")) {
            photos.add(Uri.fromFile(new File(path)));
        }
        Uri photo = photos.get(0);
        String screen = System.getProperty("screen", "editor");
        Intent intent;
        Class<? extends Activity> type;
        switch (screen) {
            case "crop":
                type = PhotoCropActivity.class;
                intent = new Intent(AppContext.getContext(), type).setData(photo);
                break;
            case "cutout":
                type = LazySelectFieldActivity.class;
                intent = new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/*");
                break;
            case "compose":
                type = LazySnapController.class;
                intent = new Intent(AppContext.getContext(), type).setData(photo)
                        .putExtra(LazySnapController.EXTRA_CUTOUT, System.getProperty("cutout"));
                break;
            case "collage":
                type = CollageActivity.class;
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
                break;
            case "makeup":
                type = CosmeticsEditor.class;
                intent = new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/*");
                break;
            default:
                type = PhotoEditor.class;
                intent = new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/*")
                        .putExtra(PhotoEditor.EXTRA_SPECIAL_MODE, Boolean.getBoolean("special"));
                screen = "photo-editor";
                break;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File out = new File("target/" + screen + ".png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
