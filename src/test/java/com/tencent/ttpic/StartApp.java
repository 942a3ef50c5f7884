package com.tencent.ttpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.tencent.ttpic.module.editor.PhotoEditor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric (README: "Start the app"): the photo editor, handed the photo
 * named by -Dphoto with ACTION_EDIT, and writes a screenshot of its window to
 * target/photo-editor.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File photo = new File(System.getProperty("photo"));
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/*");
        Activity editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().visible().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View window = editor.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File out = new File("target/photo-editor.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
