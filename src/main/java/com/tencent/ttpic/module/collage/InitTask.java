/*
 * Builds a collage's items from its picture list on the worker thread. Existing bitmaps are
 * recycled and the list cleared first. Each non-null PicFileStruct then becomes an item with a
 * decoded bitmap, timestamp and location data. Null entries are skipped but still advance the
 * index, so item indexes match positions in picFiles. After updateAll lays the items out,
 * onCollageInitFinish is reported.
 */
package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.logic.model.PicFileStruct;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.FileUtil;

class InitTask implements Runnable {
    final CollageManager owner;
    final CollageData collage;
    final int fromIndex;
    final int toIndex;
    final CollageListener listener;

    InitTask(CollageManager owner, CollageData collage, int fromIndex, int toIndex, CollageListener listener) {
        this.owner = owner;
        this.collage = collage;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (int i = 0; i < collage.items.size(); i++) {
            BitmapUtil.recycle(collage.items.get(i).bitmap);
        }
        collage.items.clear();
        CollageItem item = null;
        for (int i = 0; i < collage.picFiles.size(); i++) {
            PicFileStruct picFileStruct = (PicFileStruct) collage.picFiles.get(i);
            if (picFileStruct != null) {
                String filepath = picFileStruct.getPath();
                item = new CollageItem();
                item.index = i;
                item.bitmap = owner.decodeBitmap(filepath);
                item.path = filepath;
                item.modifiedTime = picFileStruct.getModifiedTime();
                item.timestamp = FileUtil.getTimestamp(filepath);
                item.matrix = FileUtil.getLocation(filepath);
                item.offsetX = 0;
                collage.items.add(item);
            }
        }
        // updateTime takes the timestamp of the last item added; with no items it falls back to
        // the current time.
        collage.updateTime = item != null ? item.timestamp : System.currentTimeMillis();
        // fromIndex and toIndex arrive here as the width and height that applyLayout parses the
        // layout with.
        owner.updateAll(collage, fromIndex, toIndex);
        if (listener != null) {
            listener.onCollageInitFinish();
        }
    }
}
