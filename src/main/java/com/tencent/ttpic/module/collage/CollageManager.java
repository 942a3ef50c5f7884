/*
 * Coordinates collage editing: decodes photos at a device-dependent size, loads and caches layout
 * templates, applies per-item rotation and offset effects, and draws through the cached layout.
 * Layouts live in the resource manager's collage cache, keyed by the data's hashCode and
 * layoutKey. applyLayout, reached through updateAll, is the step that fills that entry, so the
 * getters and draw methods give 0, null or draw nothing until it has run. Heavy work goes to a
 * single HandlerThread that acquire starts and that release stops when the reference count reaches
 * zero. The init, change and refresh tasks run there in the order they were posted.
 */
package com.tencent.ttpic.module.collage;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.manager.ResourceManager;
import com.tencent.ttpic.module.collage.model.CollageCategory;
import com.tencent.ttpic.module.collage.model.CollageStyle;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.AssetUtil;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.ScreenUtil;
import com.tencent.ttpic.util.SizeF;
import com.tencent.ttpic.util.WebpUtil;
import com.tencent.ttpic.util.collage.LayoutParser;
import com.tencent.ttpic.util.collage.SortType;
import com.tencent.util.StreamUtil;
import com.tencent.view.ImageEffects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class CollageManager {
    private static final String TAG = CollageManager.class.getSimpleName();

    /**
     * Cleared by release when the count reaches zero, so a later getInstance builds a new manager.
     */
    private static CollageManager sInstance;

    private Handler mHandler;
    private HandlerThread mThread;
    /**
     * Counts acquire calls not yet matched by release.
     */
    private AtomicInteger refCount = new AtomicInteger(0);

    private int highlightColor;
    private float highlightFrameSize;

    private CollageManager() {
        // empty
    }

    /**
     * Creates the manager on first use, or again after release has cleared it.
     */
    public static CollageManager getInstance() {
        if (sInstance == null) {
            synchronized (CollageManager.class) {
                sInstance = new CollageManager();
            }
        }
        return sInstance;
    }

    /**
     * Must precede any async call, because those post only while mThread is set. Each call rereads
     * the highlight colour and frame size, and starts a fresh worker thread when none is running
     * or the old one has died.
     */
    public void acquire() {
        refCount.getAndIncrement();
        highlightColor = AppContext.getContext().getResources().getColor(R.color.collage_high_light_frame_color);
        highlightFrameSize = AppContext.getContext().getResources().getDimension(R.dimen.collage_high_light_frame_size);
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("cpT");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /**
     * Once the count drops to zero or below, the worker stops and the singleton is dropped, so
     * async calls on this instance post nothing afterwards.
     */
    public void release() {
        refCount.decrementAndGet();
        if (refCount.get() <= 0) {
            stopThread();
            sInstance = null;
        }
    }

    /**
     * quit discards messages still queued, so tasks posted but not yet started never run. Nulling
     * mThread makes the async methods skip posting.
     */
    public void stopThread() {
        if (mThread != null && mThread.isAlive()) {
            mThread.quit();
            mThread = null;
        }
        System.gc();
    }

    /**
     * Decodes a photo bounded to targetSize on each side. That is 720 normally; on low-end devices
     * it is the shorter screen side capped at 640, so a 480x800 screen gives 480 and a 1080x1920
     * one gives 640.
     */
    public Bitmap decodeBitmap(String path) {
        Bitmap bmp = null;
        int targetSize = 720;
        if (ScreenUtil.isLowEndDevice(AppContext.getContext())) {
            targetSize  = Math.min(ScreenUtil.getScreenHeight(AppContext.getContext()), ScreenUtil.getScreenWidth(AppContext.getContext()));
            targetSize = Math.min(targetSize, 640);
        }

        if (TextUtils.isEmpty(path)) return null;

        // Paths starting with / are decoded as files and ASSETS-prefixed ones as assets; any other
        // form returns null.
        if (path.startsWith("/")) {
            bmp = BitmapUtil.decodeBitmap(path, targetSize, targetSize, null);
        } else if (path.startsWith(PathUtil.ASSETS)) {
            String fileName = path.substring(PathUtil.ASSETS.length());
            String filePath = AssetUtil.getAssetPath(AppContext.getContext(), fileName);
            bmp  = BitmapUtil.decodeBitmapWithContext(AppContext.getContext(), filePath, targetSize, targetSize, null);
        }

        return bmp;
    }

    /**
     * Returns null rather than throwing for positions outside the list.
     */
    public CollageItem getItem(CollageData data, int pos) {
        return (pos >= data.items.size() || pos < 0) ? null : data.items.get(pos);
    }

    /**
     * With needEffect, the cached, ratio-scaled bitmap from loadScaledBitmap is returned.
     * Otherwise the image is decoded unbounded according to its folder prefix, giving null for an
     * empty or unrecognised folder. Decode exceptions and out-of-memory errors also yield null.
     */
    public Bitmap getBitmap(String fileName, String folderPath, boolean hasAbsolutePath, boolean needEffect, float compressRatio) {
        Bitmap bitmap = null;
        try {
            if (needEffect)
                bitmap = loadScaledBitmap(fileName, folderPath, hasAbsolutePath, compressRatio);
            else {
                try {
                    String imagePath = buildImagePath(fileName, folderPath, hasAbsolutePath);
                    if (!TextUtils.isEmpty(folderPath)) {
                        if (folderPath.startsWith(PathUtil.ASSETS)) {
                            bitmap = BitmapUtil.decodeBitmapWithContext(AppContext.getContext(), imagePath, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
                        } else if (folderPath.startsWith("/")) {
                            bitmap = BitmapUtil.decodeBitmap(imagePath, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getScaledBitmap(String fileName, String folderPath, boolean hasAbsolutePath, float compressRatio) {
        try {
            Bitmap bitmap = loadScaledBitmap(fileName, folderPath, hasAbsolutePath, compressRatio);
            if (bitmap != null) {
                // The bitmap from loadScaledBitmap is already scaled and cached, and this scales
                // it once more. At 0.5, an 800x600 source is cached as 400x300 and returned here
                // as 200x150.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * compressRatio), (int) (bitmap.getHeight() * compressRatio), true);
                // createScaledBitmap hands back its source when the size is unchanged, for example
                // at ratio 1. Copying keeps the caller from holding the cached bitmap itself.
                if (bitmap == scaledBitmap) {
                    scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                return scaledBitmap;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bitmap held in the collage cache under the built path, decoding and caching it
     * on a miss. Both fileName and folderPath must be non-empty or the result is null. The bitmap
     * returned is the cached one, not a copy.
     */
    private Bitmap loadScaledBitmap(String fileName, String folderPath, boolean hasAbsolutePath, float compressRatio) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(fileName)) {
            String imagePath = buildImagePath(fileName, folderPath, hasAbsolutePath);
            BitmapDrawable bmpDrawable = ResourceManager.getInstance().getCollageCache().getDrawable(imagePath);
            if (bmpDrawable != null) {
                bitmap = bmpDrawable.getBitmap();
            } else {
                String imagePathPhoto = imagePath;
                InputStream is = null;
                int degree = 0;
                AssetManager assetManager = AppContext.getContext().getAssets();
                // Assets and files both retry the same name with a webp extension when the first
                // open fails, so photo.jpg is retried as photo.webp.
                if (folderPath.startsWith(PathUtil.ASSETS)) {
                    try {
                        is = assetManager.open(imagePathPhoto);
                    } catch (IOException e) {
                        try {
                            imagePathPhoto = imagePathPhoto.substring(0, imagePathPhoto.lastIndexOf('.') + 1) + "webp";
                            is = assetManager.open(imagePathPhoto);
                        } catch (IOException ex) {
                        }
                    }
                } else if (folderPath.startsWith("/")) {
                    try {
                        is = new FileInputStream(imagePathPhoto);
                    } catch (FileNotFoundException e) {
                        try {
                            imagePathPhoto = imagePathPhoto.substring(0, imagePathPhoto.lastIndexOf('.') + 1) + "webp";
                            is = new FileInputStream(imagePathPhoto);
                        } catch (FileNotFoundException e1) {
                        }
                    }
                    // EXIF rotation is read only for files, from whichever path was actually
                    // opened; assets stay at 0 degrees.
                    degree = BitmapUtil.getExifRotation(imagePathPhoto);
                }
                if (is != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    if (!imagePathPhoto.toLowerCase().endsWith(".webp")) {
                        boolean collected = false;
                        // inSampleSize starts at 0, which decodes at full size. Each out-of-memory
                        // error moves it to 2, 4 and so on up to 256, and reaching 512 ends the
                        // loop, so at most nine decodes are tried.
                        while (opts.inSampleSize < 360) {
                            try {
                                bitmap = BitmapFactory.decodeStream(is, null, opts);
                                break;
                            } catch (OutOfMemoryError e) {
                                // on running out of memory, collect once and retry with a doubled sample size
                                if (!collected) {
                                    System.gc();
                                    collected = true;
                                }
                                opts.inSampleSize = Math.max(opts.inSampleSize, 1) << 1;
                            } finally {
                                // decodeStream consumes the stream, so it is closed after every
                                // attempt, including the successful one.
                                StreamUtil.close(is);
                            }
                            // Reopening here gives the next attempt a fresh stream; a successful
                            // decode has already left the loop and never reaches this.
                            try {
                                if (folderPath.startsWith(PathUtil.ASSETS)) {
                                    is = assetManager.open(imagePathPhoto);
                                } else {
                                    is = new FileInputStream(imagePathPhoto);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        StreamUtil.close(is);
                    } else {
                        try {
                            // The webp branch decodes in memory. getInfo fills the size that the
                            // later scaling reads from opts, and a false result leaves the bitmap
                            // null.
                            byte[] webpBytes = StreamUtil.readAll(is);
                            int[] webpWidth = new int[1];
                            int[] webpHeight = new int[1];
                            if (WebpUtil.getInfo(webpBytes, webpWidth, webpHeight)) {
                                opts.outWidth = webpWidth[0];
                                opts.outHeight = webpHeight[0];
                                bitmap = WebpUtil.decode(webpBytes);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            StreamUtil.close(is);
                        }
                    }
                    if (bitmap != null) {
                        if (degree != 0) {
                            bitmap = BitmapUtil.rotate(bitmap, degree);
                        }
                        // The size comes from opts, its sides swapped after a quarter turn: 800x600
                        // at 0.5 gives 400x300, or 300x400 turned by 90.
                        boolean quarterTurn = degree % 180 != 0;
                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, (int) ((quarterTurn ? opts.outHeight : opts.outWidth) * compressRatio), (int) ((quarterTurn ? opts.outWidth : opts.outHeight) * compressRatio), true);
                        // createScaledBitmap may return its source, which must then survive as the
                        // cached bitmap.
                        if (bmp != bitmap) {
                            BitmapUtil.recycle(bitmap);
                        }
                        BitmapDrawable bdl = new BitmapDrawable(AppContext.getContext().getResources(), bmp);
                        // The cache key is the built path, not the webp fallback, so the next
                        // lookup by the same name hits.
                        ResourceManager.getInstance().getCollageCache().putDrawable(imagePath, bdl);
                        bitmap = bdl.getBitmap();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Sorts data.items in place, which shifts what every position-based accessor returns. Unknown
     * sort types use the default order.
     */
    private void sortItems(CollageData data, int type, boolean asc) {
        if (type == SortType.DATE.value()) {
            if (asc) {
                Collections.sort(data.items, ItemComparators.DATE_ASC);
            } else {
                Collections.sort(data.items, ItemComparators.DATE_DESC);
            }
        } else if (type == SortType.TIME.value()) {
            if (asc) {
                Collections.sort(data.items, ItemComparators.TIME_ASC);
            } else {
                Collections.sort(data.items, ItemComparators.TIME_DESC);
            }
        } else {
            Collections.sort(data.items, ItemComparators.DEFAULT);
        }
    }

    /**
     * With an absolute path, fileName is used as is and folderPath is ignored; otherwise the two
     * are joined with the platform separator.
     */
    public String buildImagePath(String fileName, String folderPath, boolean hasAbsolutePath) {
        return hasAbsolutePath ? fileName : PathUtil.normalize(folderPath) + File.separator + fileName;
    }

    /**
     * Fills the cache entry for this data and key. The layout is parsed at the given size only on
     * a miss, and cached only when parsing succeeds; a cached layout is reused even if the size
     * differs. The style chosen by the current item count then decides how the items are sorted.
     */
    private void applyLayout(CollageData data, int width, int height) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage == null) {
            collage = LayoutParser.parse(PathUtil.normalize(data.folder), data.layoutKey, width, height);
            if (collage != null) {
                ResourceManager.getInstance().getCollageCache().putCollage(data.hashCode(), data.layoutKey, collage);
            }
        }
        if (collage != null) {
            CollageStyle group = collage.getStyle(data.items.size());
            if (group != null) {
                sortItems(data, group.sortType, group.sortAscending);
            }
        }
    }

    public boolean isSingleType(CollageData data) {
        return data.layoutType == 1;
    }

    public boolean isValidType(CollageData data) {
        return (data.layoutType == 0 || data.layoutType == 1);
    }

    /**
     * Reads only the cache, so it returns 0 before applyLayout has run or when no style fits the
     * item count. The float width is truncated.
     */
    public int getLayoutWidth(CollageData data) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage != null && data.items != null) {
            CollageStyle group = collage.getStyle(data.items.size());
            if (group != null) {
                return (int) group.width;
            }
        }
        return 0;
    }

    public int getLayoutHeight(CollageData data) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage != null && data.items != null) {
            CollageStyle group = collage.getStyle(data.items.size());
            if (group != null) {
                return (int) group.height;
            }
        }
        return 0;
    }

    /**
     * Null until the layout has been cached.
     */
    public ArrayList getLayoutRects(Activity activity, CollageData data, int mode) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        return (collage != null) ? collage.buildElements(activity, data, mode) : null;
    }

    /**
     * An empty key short-circuits to null without touching the cache.
     */
    public CollageCategory getLayout(CollageData data) {
        return TextUtils.isEmpty(data.layoutKey) ? null : ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
    }

    public void drawLayout(Context context, CollageData data, Canvas canvas, float alpha, Bitmap dirtyBitmap) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage != null) {
            CollageStyle group = collage.getStyle(data.items.size());
            // Worked through both branches, the dirty bitmap reaches drawElement only when the
            // style needs a background. Otherwise null is passed, whether or not a dirty bitmap
            // was given.
            boolean haveDirty = (group == null || !group.needBackground) ? (dirtyBitmap == null) : (dirtyBitmap != null);
            collage.drawElement(canvas, data, alpha, data.items.size(), haveDirty ? dirtyBitmap : null);
        }
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public float getHighlightFrameSize() {
        return highlightFrameSize;
    }

    public void drawItems(Canvas canvas, CollageData data, int x2, int y2, Bitmap highlightIcon) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage != null) {
            collage.drawElementAt(canvas, data, x2, y2, data.items.size(), highlightIcon);
        }
    }

    /**
     * The remainder keeps the angle within one turn while keeping its sign: 270 plus 180 gives 90,
     * and -90 stays -90.
     */
    public void rotateItem(CollageData data, int pos, float rotation) {
        CollageItem bean = getItem(data, pos);
        if (bean != null) {
            bean.rotation = (bean.rotation + rotation) % 360;
        }
    }

    public float getItemRotation(CollageData data, int pos) {
        CollageItem bean = getItem(data, pos);
        return bean == null ? 0 : bean.rotation;
    }

    /**
     * Reports the bitmap size as it will appear after rotation; a missing item or bitmap gives
     * 0x0.
     */
    public SizeF getItemSize(CollageData data, int pos) {
        CollageItem bean = getItem(data, pos);
        if (bean != null && bean.bitmap != null) {
            float rotation = bean.rotation;
            int _width = bean.bitmap.getWidth();
            int _height = bean.bitmap.getHeight();
            // Only the exact angles 90 and 270 swap the sides, so -90 and -270 keep the unswapped
            // size.
            if (rotation == 90 || rotation == 270) {
                int temp = _width;
                _width = _height;
                _height = temp;
            }
            return new SizeF(_width, _height);
        }
        return new SizeF(0, 0);
    }

    /**
     * Stores the new offsets and refreshes the bitmap only when they differ from the current ones;
     * unchanged offsets leave the item alone and the listener is not run. Positions at or past the
     * end are ignored.
     */
    public void resizeItem(final CollageData data, final int pos, int offsetX, int offsetY, boolean runInCurrentThread, Runnable listener) {
        if (pos < data.items.size()) {
            boolean largeEnough = false;
            if (data.items.get(pos).offsetX != offsetX || data.items.get(pos).offsetY != offsetY) {
                largeEnough = true;
            }
            if (largeEnough) {
                data.items.get(pos).offsetX = offsetX;
                data.items.get(pos).offsetY = offsetY;
                refreshItem(data, pos, runInCurrentThread, listener);
                System.gc();
            }
        }
    }

    /**
     * Out-of-range positions give -1 here but 0 from getItemY.
     */
    public Integer getItemX(CollageData data, int pos) {
        if (pos < data.items.size()) {
            return data.items.get(pos).offsetX;
        } else {
            return -1;
        }
    }

    public Integer getItemY(CollageData data, int pos) {
        if (pos < data.items.size()) {
            return data.items.get(pos).offsetY;
        } else {
            return 0;
        }
    }

    /**
     * Null for a position outside the list or for a null item.
     */
    public double[] getItemTransform(CollageData data, int pos) {
        return (pos >= data.items.size() || pos < 0 || data.items.get(pos) == null) ? null : data.items.get(pos).matrix;
    }

    public long getItemTime(CollageData data, int pos) {
        return (pos >= data.items.size() || pos < 0 || data.items.get(pos) == null) ? 0 : data.items.get(pos).timestamp;
    }

    /**
     * Replaces the bitmap and recycles the previous one, so nothing else may keep drawing the old
     * bitmap.
     */
    public void setItemBitmap(CollageData data, int pos, Bitmap bitmap) {
        if (pos < data.items.size()) {
            CollageItem bean = data.items.get(pos);
            Bitmap oldBmp = bean.bitmap;
            bean.bitmap = bitmap;
            data.items.set(pos, bean);
            BitmapUtil.recycle(oldBmp);
        }
    }

    /**
     * Points the item at a new photo and clears its rotation and offsets, so stale edits are not
     * applied to it. The old bitmap is recycled.
     */
    public void setItemData(CollageData data, int pos, Bitmap bitmap, String path, long modifiedTime, long timestamp, double[] matrix) {
        if (pos < data.items.size()) {
            CollageItem bean = data.items.get(pos);
            Bitmap oldBmp = bean.bitmap;
            bean.bitmap = bitmap;
            bean.path = path;
            bean.timestamp = timestamp;
            bean.matrix = matrix;
            bean.modifiedTime = modifiedTime;
            bean.rotation = 0;
            bean.offsetX = 0;
            bean.offsetY = 0;
            data.items.set(pos, bean);
            BitmapUtil.recycle(oldBmp);
        }
    }

    /**
     * Rebuilds the item's bitmap from its path. A zero offsetX means a plain decode, whatever
     * offsetY is. Otherwise the decode is run through ImageEffects with both offsets, either in
     * this thread or asynchronously with SetBitmapTask storing the result. The position is not
     * range-checked here.
     */
    public void refreshItem(final CollageData data, final int pos, boolean runInCurrentThread, final Runnable listener) {
        final int offsetX = data.items.get(pos).offsetX;
        final int offsetY = data.items.get(pos).offsetY;
        if (offsetX != 0) {
            Bitmap temp;
            Bitmap bmp = decodeBitmap(data.items.get(pos).path);
            // If the effect branch fails to decode, the item keeps its bitmap and the listener is
            // not run. The plain branch, by contrast, stores null and still calls the listener.
            if (bmp != null) {
                // Non-ARGB_8888 decodes are copied and the original recycled, so the effect always
                // gets an ARGB_8888 bitmap.
                if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                    temp = bmp.copy(Bitmap.Config.ARGB_8888, false);
                    BitmapUtil.recycle(bmp);
                } else {
                    temp = bmp;
                }
                if (runInCurrentThread) {
                    ImageEffects.process(temp, offsetX, offsetY, 1.0F);
                    setItemBitmap(data, pos, temp);
                    if (listener != null) {
                        listener.run();
                    }
                } else {
                    final Bitmap bitmap = temp;
                    ImageEffects.processAsync(temp, offsetX, offsetY, 1.0F, new SetBitmapTask(this, data, pos, bitmap, listener));
                }
            }
        } else {
            setItemBitmap(data, pos, decodeBitmap(data.items.get(pos).path));
            if (listener != null) {
                listener.run();
            }
        }
    }

    /**
     * The order matters: applyLayout creates the cached layout and sorts the items, and
     * updateLayout and updateLocked only read that cache entry.
     */
    public void updateAll(CollageData data, int width, int height) {
        applyLayout(data, width, height);
        updateLayout(data);
        updateLocked(data);
    }

    /**
     * Does nothing until acquire has started the worker; posted tasks run one at a time in posting
     * order.
     */
    public void refreshAsync(CollageData data, CollageListener listener) {
        if (mThread != null) {
            mHandler.post(new RefreshTask(this, data, listener));
        }
    }

    public void changeItemAsync(CollageData data, int width, int height, CollageListener listener) {
        if (mThread != null) {
            mHandler.post(new ChangeTask(this, data, width, height, listener));
        }
    }

    public void initAsync(CollageData data, int width, int height, CollageListener listener) {
        if (mThread != null) {
            mHandler.post(new InitTask(this, data, width, height, listener));
        }
    }

    /**
     * Swaps only when both indexes are in range; equal indexes leave the list unchanged.
     */
    public void swapItems(CollageData data, int i, int j) {
        ArrayList<CollageItem> list = data.items;
        if (i >= 0 && i < list.size()) {
            if (j >= 0 && j < list.size()) {
                CollageItem I = list.get(i);
                list.set(i, list.get(j));
                list.set(j, I);
            }
        }
    }

    final void updateLayout(CollageData data) {
        CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
        if (collage != null) {
            collage.prepareElement(data);
        }
    }

    /**
     * Loads the elements under the data's monitor, and returns without loading when it finds
     * lockState non-zero. If loadElement throws, lockState stays 2 and later calls skip loading.
     */
    public void updateLocked(CollageData data) {
        synchronized (data) {
            // lockState is 0 when idle and 2 while the items are being updated
            if (data.lockState == 0) {
                data.lockState = 2;
                CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(data.hashCode(), data.layoutKey);
                if (collage != null) {
                    collage.loadElement(data);
                }
                data.lockState = 0;
            }
        }
    }
}
