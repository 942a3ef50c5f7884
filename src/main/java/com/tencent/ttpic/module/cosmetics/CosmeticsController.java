/*
 * Drives makeup editing on one image. Most public methods post Runnable tasks through
 * BitmapLoader, and those tasks read and write this controller's package-private fields
 * (cosmeticsHandle, originalBitmap, resultBitmap, hasFace, listener). An image must be set first
 * with setImage or setImageWithFace; those tasks copy the bitmap, detect a face and call
 * applyFaceParam to prepare the handle. loadMaterial resolves each material item to a numeric part
 * id and pushes texture, color, style and intensity into the handle, caching parsed packages by
 * directory. It applies items only while hasFace is true. Results return through CosmeticsListener
 * callbacks.
 */
package com.tencent.ttpic.module.cosmetics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.garbelix.opencv.CosmeticsHandle;
import com.tencent.faceBeauty.FaceParam;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.SizeF;
import com.tencent.ttpic.util.cache.MemoryCache;
import com.tencent.ttpic.util.material.MaterialItem;
import com.tencent.ttpic.util.material.MaterialPackage;
import com.tencent.ttpic.util.material.MaterialParser;
import com.tencent.view.BitmapLoader;
import com.tencent.view.ContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CosmeticsController
{
    private static final String TAG = CosmeticsController.class.getSimpleName();
    /**
     * Shared by every task. ReleaseResourcesTask sets it to null, which is why many methods check
     * it before use.
     */
    CosmeticsHandle cosmeticsHandle = null;
    /**
     * Mutable ARGB_8888 copy of the input made by the detection tasks; render and process draw
     * into it, and listener callbacks receive it.
     */
    Bitmap originalBitmap = null;
    /**
     * The bitmap exactly as passed to setImage or setImageWithFace; it is the one handed to the
     * handle's setImage.
     */
    Bitmap resultBitmap = null;
    /**
     * Set by the detection tasks and cleared by markIllegal. While false, loadMaterial caches
     * packages but applies none of their items.
     */
    boolean hasFace = false;
    CosmeticsListener listener;
    private Context context;
    /**
     * MaterialCacheAdapter created with a size of 10, keyed by material directory.
     */
    private MemoryCache materialCache;
    /**
     * Last face passed to applyFaceParam, kept even when that face was rejected by size.
     */
    private FaceParam faceParam = null;

    public CosmeticsController(Context context, CosmeticsListener cosmeticsListener)
    {
        this.context = context;
        this.listener = cosmeticsListener;
        // This assigns a static field, so the context of the most recently built controller is the
        // one ContextHolder holds.
        ContextHolder.appContext = this.context;
        this.cosmeticsHandle = new CosmeticsHandle();
        this.cosmeticsHandle.setModelPath(PathUtil.getModelDir());
        this.materialCache = new MaterialCacheAdapter(this, 10);
    }

    /**
     * Euclidean distance truncated to int; for example (0,0) to (3,4) gives sqrt(9+16) = 5.
     */
    private int distance(int x1, int y1, int x2, int y2)
    {
        return (int)Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    // 0: usable face, 1: no points or face too small, 2: face too wide for the image
    private int getFaceSizeLevel(int[][] facePoints)
    {
        int level = 1;
    if (facePoints != null) {
        // Span between rows 44 and 54 of the point array, which must therefore have at least 55
        // rows. On a 500-px-wide image: a span of 15 gives level 1; 450 exceeds 500*0.88 = 440 and
        // gives level 2; 200 gives level 0.
        int i = distance(facePoints[44][0], facePoints[44][1], facePoints[54][0], facePoints[54][1]);
        if (i < 20) {
            level = 1;
        }
        else if (i > this.originalBitmap.getWidth() * 0.88) {
            level = 2;
        } else {
            level = 0;
        }
    }
        return level;
    }

    /**
     * Keeps the first face unconditionally and adds each later face whose size level is not 1, so
     * too-wide faces (level 2) are kept. The input must not be empty because of get(0). Example:
     * levels [1,0,1,2] keep the first, second and fourth faces.
     */
    List filterValidFaces(List faces)
    {
        List result = new ArrayList();
        result.add(faces.get(0));
        int count = faces.size();
    if (count > 1)
        for (int j = 1; ; j++)
    {
        if (j >= count)
            return result;
        FaceParam face = (FaceParam)faces.get(j);
    if (getFaceSizeLevel(face.facePoints)!= 1)
        result.add(face);
    }
        return result;
    }

    private void putMaterialInCache(String key, MaterialPackage materialPackage)
    {
    if ((this.materialCache != null) && (key != null))
        this.materialCache.put(key, materialPackage);
    }

    void loadMaterial(String materialId, String materialDir)
    {
        // Cache key is the directory, not the material id, so two ids sharing a directory share
        // one entry.
        MaterialPackage material = getCachedMaterial(materialDir);
    if (material == null)
    material = MaterialParser.parse(AppContext.getContext(), PathUtil.normalize(materialDir), materialId);
    if (material != null)
    {
        // Re-put on a hit as well as after a fresh parse, so the entry is stored again each time
        // it is used.
        putMaterialInCache(materialDir, material);
    if (this.hasFace)
    if (material.items != null)
    {
            Iterator itemIterator = material.items.iterator();
    while (itemIterator.hasNext())
    {
                MaterialItem item = (MaterialItem)itemIterator.next();
    int id = -1;
    // Part id is resolved in this order: explicit partId, then partName through getPartIdByName,
    // then typeName through getCosmeticsTypeId. Items that resolve to -1 are skipped entirely.
    if (item.partId != -1)
    {
                    id = item.partId;
    }
                else if (item.partName != null)
                {
                    id = getPartIdByName(item.partName);
                }
    else
                {
                    id = getCosmeticsTypeId(item.typeName);
                }
    if (id != -1)
    {
    // applyType 1 loads a texture image, 0 sets a color, 2 links to another stored material
    if (item.applyType == 1)
    {
                        // The image path is relative to the package's dir. The decoded texture is
                        // recycled right after setPartTextureWithMode, and a file that fails to
                        // decode is silently skipped.
                        Bitmap texture = BitmapUtil.decodeFile(material.dir + "/" + item.imageFile);
    if (texture != null)
    {
                            this.cosmeticsHandle.setPartTextureWithMode(texture, id, item.textureMode);
                            BitmapUtil.recycle(texture);
    }
    }
    else if (item.applyType == 0)
    {
                        this.cosmeticsHandle.setPartColor(item.hue, item.saturation, item.brightness, id);
                    }
                    else if (item.applyType == 2)
                    {
    if ((id != -1) && (item.materialId != null))
    {
                            MaterialMetaData metaData = new MaterialMetaData();
                            // Scans the default cosmetics resources for this part's folder. The
                            // first row whose id equals item.materialId is loaded by recursing
                            // with that row's path, and the listener is told that row's tab index.
                            Cursor cursor = MaterialDao.queryCategoryResourcesDefault(AppContext.getContext(), "cosmetics", getPartFolderName(id));
    for (int k = 0; ; k++)
                            {
    if (k >= cursor.getCount())
                                {
                                    break;
    }
                                // A row the cursor cannot move to is skipped rather than ending
                                // the scan.
                                if (!cursor.moveToPosition(k))
                                    continue;
                                metaData.load(cursor);
                                if (!metaData.id.equals(item.materialId))
                                    continue;
                                loadMaterial(metaData.id, metaData.path);
    if (this.listener != null)
                                    this.listener.CosmeticsRestTab(id, metaData.index);
                                break;
    }
                            // Closed after the loop whether or not a matching row was found.
                            MaterialDao.closeQuietly(cursor);
    }
    }
                // Style 0 and intensity -1 leave the handle's current values. Intensity is a
                // percentage, so 60 is sent as 0.6.
                if ((id != -1) && (item.styleIndex != 0))
                    this.cosmeticsHandle.setPartStyle(item.styleIndex, id);
    if ((id != -1) && (item.intensity != -1))
                    this.cosmeticsHandle.setPartIntensity(item.intensity / 100.0, id);
    }
    }
    }
    }
    }

    private MaterialPackage getCachedMaterial(String key)
    {
    if ((this.materialCache != null) && (key != null))
        return (MaterialPackage)this.materialCache.get(key);
        return null;
    }

    private void postApplyMaterial(int partIndex, String materialKey, String materialDir)
    {
        BitmapLoader.getInstance().post(new ApplyMaterialTask(this, partIndex, materialKey, materialDir));
    }

    /**
     * Maps part names to part ids, returning -1 for null or unknown names. "eyelids" gives 15,
     * which getPartFolderName maps to "cosmetics_doubleeyelid".
     */
    private int getPartIdByName(String name)
    {
        int i = -1;
        if ("nose".equals(name))
            i = 2;
    else if ("shadow".equals(name))
            i = 3;
    else if ("eyelash".equals(name))
            i = 6;
    else if ("eyeline".equals(name))
            i = 4;
    else if ("iris".equals(name))
            i = 9;
    else if ("basic".equals(name))
            i = 0;
    else if ("lips".equals(name))
            i = 1;
    else if ("eyebrow".equals(name))
            i = 13;
    else if ("blush".equals(name))
            i = 11;
    else if ("hair".equals(name))
            i = 12;
    else if ("eyelids".equals(name))
            i = 15;
    return i;
    }

    /**
     * Folder name used as the resource category when loadMaterial queries MaterialDao. Returns
     * null for ids without a folder, such as 14 and 16 to 20 from getCosmeticsTypeId.
     */
    public String getPartFolderName(int part)
    {
        String str = null;
        if (part == 0)
            str = "cosmetics_basic";
    else if (part == 1)
            str = "cosmetics_lips";
    else if (part == 13)
            str = "cosmetics_eyebrow";
    else if (part == 2)
            str = "cosmetics_nose";
    else if (part == 3)
            str = "cosmetics_shadow";
    else if (part == 6)
            str = "cosmetics_eyelash";
    else if (part == 4)
            str = "cosmetics_eyeline";
    else if (part == 9)
            str = "cosmetics_iris";
    else if (part == 11)
            str = "cosmetics_blush";
    else if (part == 12)
            str = "cosmetics_hair";
    else if (part == 15)
            str = "cosmetics_doubleeyelid";
    else if (part == 99)
            str = "cosmetics_pack";
    return str;
    }

    /**
     * Stores the face, then checks its size. Only level 0 loads the points into the handle and
     * runs the three prepare steps in this order before notifying the listener. Level 1 or 2 goes
     * to markIllegal with the level as reason. hasFace is never set true here; callers set it.
     */
    void applyFaceParam(FaceParam newFaceParam)
    {
        this.faceParam = newFaceParam;
        int i = getFaceSizeLevel(newFaceParam.facePoints);
    if (i == 0)
    {
            // The same point array is given as both face points and feature points.
            this.cosmeticsHandle.setFacePoints(newFaceParam.facePoints);
            this.cosmeticsHandle.setFeaturePoints(newFaceParam.facePoints);
            this.cosmeticsHandle.prepareFaceMask();
            this.cosmeticsHandle.prepareFeatures();
            this.cosmeticsHandle.prepareDefaults();
    if (this.listener != null)
    {
                this.listener.CosmeticsUpdateNotify();
                this.listener.CosmeticsProcessEnd(this.originalBitmap);
    }
    }
        else
    {
            markIllegal(i);
    }
    }

    private void postRestoreTab(int partIndex)
    {
        BitmapLoader.getInstance().post(new RestoreTabTask(this, partIndex));
    }

    public void applyFaceParamAsync(FaceParam newFaceParam)
    {
        BitmapLoader.getInstance().post(new ApplyFaceParamTask(this, newFaceParam));
    }

    /**
     * A null key or directory means the part is to be removed, so RestoreTabTask is posted
     * instead. The result is always true because the work is only queued.
     */
    public boolean applyMaterial(int partIndex, String materialKey, String materialDir)
    {
    if ((materialKey != null) && (materialDir != null))
        postApplyMaterial(partIndex, materialKey, materialDir);
        else
            postRestoreTab(partIndex);
        return true;
    }

    /**
     * Runs synchronously and calls the handle's clearPart without rendering or notifying.
     * postClearPart instead calls clearPartEffect on the queue and then renders.
     */
    public void clearPart(int partIndex)
    {
    if ((this.cosmeticsHandle != null))
            this.cosmeticsHandle.clearPart(partIndex);
    }

    /**
     * Maps material type names to part ids, returning -1 for null or unknown names. Ids 14 and 16
     * to 20 have no name in getPartIdByName.
     */
    public int getCosmeticsTypeId(String typeName)
    {
        int i = -1;
        if ("COS_BASIC".equals(typeName))
            i = 0;
    else if ("COS_LIPS".equals(typeName))
            i = 1;
    else if ("COS_SHADOW".equals(typeName))
            i = 3;
    else if ("COS_EYELINE_UP".equals(typeName))
            i = 4;
    else if ("COS_IRIS".equals(typeName))
            i = 9;
    else if ("COS_NOSE".equals(typeName))
            i = 2;
    else if ("COS_LASH_UP".equals(typeName))
            i = 6;
    else if ("COS_BLUSH".equals(typeName))
            i = 11;
    else if ("COS_EYEBROW".equals(typeName))
            i = 13;
    else if ("COS_HAIR".equals(typeName))
            i = 12;
    else if ("COS_FOREHEAD".equals(typeName))
            i = 16;
    else if ("COS_LEFTEYE".equals(typeName))
            i = 17;
    else if ("COS_RIGHTEYE".equals(typeName))
            i = 18;
    else if ("COS_BROWSHAPING".equals(typeName))
            i = 14;
    else if ("COS_DOUBLE_EYELID".equals(typeName))
            i = 15;
    else if ("COS_HAIR".equals(typeName))
            i = 12;
    else if ("COS_MOUSE".equals(typeName))
            i = 19;
    else if ("COS_SMOOTH".equals(typeName))
            i = 20;
        return i;
    }

    /**
     * Queues a re-detection on the current originalBitmap using two caller-given points.
     */
    public void detectFaceFromPoints(Point firstPoint, Point secondPoint)
    {
        BitmapLoader.getInstance().post(new DetectFromPointsTask(this, firstPoint, secondPoint));
    }

    /**
     * Writes into the caller's point and size. The center is the midpoint of two landmark x values
     * and two landmark y values, and the size is their differences. Any type other than 0, 1 or 2
     * leaves both outputs unchanged. Example, type 0: points[35].x=100 and points[39].x=140 give
     * x=120 and width=40.
     */
    public void getFeaturePoint(Point point, SizeF size, int type)
    {
    if (this.cosmeticsHandle != null)
    {
            int[][] points = this.cosmeticsHandle.getFacePoints();
    switch (type)
    {
            case 0:
                point.x = ((points[39][0] + points[35][0]) / 2);
                point.y = ((points[37][1] + points[41][1]) / 2);
                size.width = (points[39][0] - points[35][0]);
                size.height = (points[37][1] - points[41][1]);
                return;
            case 2:
                // Type 2 centers on point 73 itself instead of averaging a pair.
                point.x = points[73][0];
                point.y = points[73][1];
                size.width = (points[80][0] - points[65][0]);
                size.height = (points[69][1] - points[77][1]);
                return;
            case 1:
                point.x = ((points[45][0] + points[49][0]) / 2);
                point.y = ((points[47][1] + points[51][1]) / 2);
                size.width = (points[45][0] - points[49][0]);
                size.height = (points[47][1] - points[51][1]);
                return;
    }
    }
    }

    public FaceParam getFaceParam()
    {
        return this.faceParam;
    }

    public Bitmap getOriginalBitmap()
    {
        return this.originalBitmap;
    }

    public int getPartIndex(int part)
    {
        return this.cosmeticsHandle.getPartMaterialIndex(part);
    }

    public int getIntensity(int partIndex)
    {
        // Scales the handle's fractional intensity to a truncated percentage, so 0.555 becomes 55.
        return (int)(this.cosmeticsHandle.getPartIntensity(partIndex) * 100.0);
    }

    public int getPartParam(int i, int j)
    {
        // Passes j as the style index and i as the part id to setPartStyle, so this call sets the
        // style as well as returning the handle's int result.
        return cosmeticsHandle.setPartStyle(j, i);
    }

    public Bitmap getResultBitmap()
    {
        return this.resultBitmap;
    }

    public boolean hasFaceDetected()
    {
        return this.hasFace;
    }

    public boolean isAlphaPart(int part)
    {
        boolean flag = false;
    // True for parts 1, 3, 4, 6, 12, 15 and 99.
    if ((part == 4) || (part == 6) || (part == 3) || (part == 99) || (part == 1) || (part == 12) || (part == 15))
        flag = true;
        return flag;
    }

    public boolean isMakeupApplied()
    {
        return this.cosmeticsHandle.isModified();
    }

    public boolean isNosePart(int part)
    {
        return part == 2;
    }

    public boolean isPartActive(int part)
    {
        boolean flag = false;
    if (this.cosmeticsHandle != null)
        flag = this.cosmeticsHandle.isPartActive(part);
        return flag;
    }

    public boolean isPartEnabled(int part)
    {
        boolean flag = false;
    if (this.cosmeticsHandle != null)
        flag = this.cosmeticsHandle.isPartEnabled(part);
        return flag;
    }

    /**
     * The reason is the size level from getFaceSizeLevel, or 2 when DetectFaceTask runs out of
     * memory.
     */
    public void markIllegal(int reason)
    {
        this.hasFace = false;
    if (this.listener != null)
            this.listener.CosmeticsDetectIllegal(reason);
    }

    public void postClearPart(int part)
    {
        BitmapLoader.getInstance().post(new ClearPartTask(this, part));
    }

    public void postResetPart(int part)
    {
        BitmapLoader.getInstance().post(new ResetPartTask(this, part));
    }

    /**
     * Synchronous, and uses process rather than the render call the queued tasks use.
     */
    public void processImage()
    {
    if (this.cosmeticsHandle != null)
    {
            this.cosmeticsHandle.process(this.originalBitmap);
    if (this.listener != null)
                this.listener.CosmeticsProcessEnd(this.originalBitmap);
    }
    }

    public void refreshProcessing()
    {
        BitmapLoader.getInstance().post(new ProcessEndTask(this));
    }

    /**
     * Only queues the release. Once the task runs, the handle and both bitmaps are null, and tasks
     * that check the handle do nothing.
     */
    public void releaseResources()
    {
        BitmapLoader.getInstance().post(new ReleaseResourcesTask(this));
    }

    public void resetPart(int part)
    {
    if (this.cosmeticsHandle != null)
            this.cosmeticsHandle.restorePart(part);
    }

    public void setColorParams(int partIndex, int h, int s1, int h_cut, int s2, int v2)
    {
        if (cosmeticsHandle != null)
            this.cosmeticsHandle.setPartColorParams(partIndex, h, s1, h_cut, s2, v2);
    }

    public void setFaceParam(FaceParam faceParam)
    {
        // Rebuilds the handle from scratch on the queue; see ReinitHandleTask.
        BitmapLoader.getInstance().post(new ReinitHandleTask(this, faceParam));
    }

    public void setImage(Bitmap bitmap)
    {
        BitmapLoader.getInstance().post(new DetectFaceTask(this, bitmap));
    }

    public void setImageWithFace(Bitmap bitmap, FaceParam faceParam)
    {
        BitmapLoader.getInstance().post(new DetectFromBitmapTask(this, bitmap, faceParam));
    }

    public void setIntensity(int partIndex, int intensity)
    {
        // Percentage to fraction, so 80 becomes 0.8. Unlike the neighbouring setters, this
        // requires a live handle.
        this.cosmeticsHandle.setPartIntensity(intensity / 100.0, partIndex);
    }

    public void setPartTexture(Bitmap bitmap, int partIndex)
    {
        if (this.cosmeticsHandle != null)
            this.cosmeticsHandle.setPartTexture(bitmap, partIndex);
    }

}
