package com.garbelix.opencv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native makeup renderer, which can't be had here. It keeps each part's colour
 * (a texture gives its average colour), style, intensity and whether its effect is on, and a copy of the source
 * pixels; rendering draws the source, then each active part's colour at its intensity over the
 * part's area from the face points: the lips (part 1) over the mouth, blush (11) under the eyes,
 * eyebrows (13) above the eyes, the other eye parts (3, 4, 6, 9, 15, 17, 18) over the eyes, any
 * other part over the face.
 */
public class CosmeticsHandle {

    private static final double DEFAULT_INTENSITY = 0.5;

    private static class Part {
        int color;
        boolean colored;
        int style;
        double intensity = DEFAULT_INTENSITY;
        boolean active = true;
    }

    private final Map<Integer, Part> parts = new TreeMap<>();

    private String modelPath;

    private Bitmap source;

    private int[][] facePoints;

    private int[][] featurePoints;

    public void setModelPath(String path) {
        modelPath = path;
    }

    public void setImage(Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setFacePoints(int[][] points) {
        facePoints = points;
    }

    public void setFeaturePoints(int[][] points) {
        featurePoints = points;
    }

    public int[][] getFacePoints() {
        return facePoints;
    }

    public void prepareFaceMask() {
    }

    public void prepareFeatures() {
    }

    public void prepareDefaults() {
    }

    private Part part(int id) {
        Part part = parts.get(id);
        if (part == null) {
            part = new Part();
            parts.put(id, part);
        }
        return part;
    }

    public void setPartTextureWithMode(Bitmap texture, int part, int mode) {
        setPartTexture(texture, part);
    }

    public void setPartTexture(Bitmap texture, int part) {
        setPartColor(Bitmap.createScaledBitmap(texture, 1, 1, true).getPixel(0, 0), part);
    }

    public void setPartColor(float hue, float saturation, float brightness, int part) {
        setPartColor(Color.HSVToColor(new float[] {hue, saturation, brightness}), part);
    }

    private void setPartColor(int color, int part) {
        part(part).color = color;
        part(part).colored = true;
        part(part).active = true;
    }

    public void setPartColorParams(int part, int h, int s1, int hCut, int s2, int v2) {
        setPartColor(h, s1 / 100f, v2 / 100f, part);
    }

    /** Returns the style now in force. */
    public int setPartStyle(int style, int part) {
        part(part).style = style;
        return style;
    }

    public void setPartIntensity(double intensity, int part) {
        part(part).intensity = intensity;
    }

    public double getPartIntensity(int part) {
        Part p = parts.get(part);
        return p == null ? 0 : p.intensity;
    }

    /** Which material of its folder a part shows is not known here. */
    public int getPartMaterialIndex(int part) {
        return -1;
    }

    public boolean isPartActive(int part) {
        Part p = parts.get(part);
        return p != null && p.colored && p.active;
    }

    public boolean isPartEnabled(int part) {
        Part p = parts.get(part);
        return p != null && p.colored;
    }

    public boolean isModified() {
        for (int part : parts.keySet()) {
            if (isPartActive(part)) {
                return true;
            }
        }
        return false;
    }

    public void clearPart(int part) {
        clearPartEffect(part);
    }

    public void clearPartEffect(int part) {
        if (parts.containsKey(part)) {
            parts.get(part).active = false;
        }
    }

    public void resetPartEffect(int part) {
        if (parts.containsKey(part)) {
            parts.get(part).active = true;
        }
    }

    public void restorePart(int part) {
        resetPartEffect(part);
    }

    public void removePart(int part) {
        parts.remove(part);
    }

    public void removeAll() {
        parts.clear();
    }

    public void render(Bitmap dst) {
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, null, new RectF(0, 0, dst.getWidth(), dst.getHeight()), null);
        for (Map.Entry<Integer, Part> entry : parts.entrySet()) {
            Part part = entry.getValue();
            if (isPartActive(entry.getKey()) && facePoints != null) {
                paint.setColor(part.color);
                paint.setAlpha((int) (Color.alpha(part.color) * part.intensity));
                for (RectF area : areas(entry.getKey())) {
                    canvas.drawOval(area, paint);
                }
            }
        }
    }

    public void process(Bitmap dst) {
        render(dst);
    }

    private List<RectF> areas(int part) {
        int[][] p = facePoints;
        List<RectF> areas = new ArrayList<>();
        float eye = p[37][1] - p[41][1];
        if (part == 1) {
            areas.add(new RectF(p[65][0], p[77][1], p[80][0], p[69][1]));
        } else if (part == 11 || part == 13) {
            float top = part == 11 ? p[37][1] + eye : p[41][1] - 2 * eye;
            float bottom = part == 11 ? p[37][1] + 3 * eye : p[41][1] - eye;
            areas.add(new RectF(p[35][0], top, p[39][0], bottom));
            areas.add(new RectF(p[49][0], top, p[45][0], bottom));
        } else if (part == 3 || part == 4 || part == 6 || part == 9 || part == 15 || part == 17 || part == 18) {
            areas.add(new RectF(p[35][0], p[41][1] - eye, p[39][0], p[37][1]));
            areas.add(new RectF(p[49][0], p[51][1] - eye, p[45][0], p[47][1]));
        } else {
            RectF face = new RectF(p[0][0], p[0][1], p[0][0], p[0][1]);
            for (int[] point : p) {
                face.union(point[0], point[1]);
            }
            areas.add(face);
        }
        return areas;
    }

    public void release() {
        if (source != null) {
            source.recycle();
            source = null;
        }
        parts.clear();
    }
}
