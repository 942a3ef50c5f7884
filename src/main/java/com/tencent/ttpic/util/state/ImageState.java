package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;

import com.micro.filter.QImage;
import com.tencent.ttpic.util.effect.EffectParams;

/**
 * The pixels of a brush's image as they are when rendered; once the image is let go, the pixels
 * it had last.
 */
public class ImageState extends EditState {

    private QImage image;

    private Bitmap last;

    public void setImage(QImage image) {
        this.image = image;
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        if (image != null) {
            last = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.ToBitmap(last);
        }
        return last != null ? last : source;
    }
}
