/*
 * Loads a filter material on the render thread, either from the manager's cache or by parsing the
 * normalized path, then caches it and renders it through refreshResult. When no material results,
 * it only fills in a missing result or preview with filter 0 and reports them. Afterwards busy is
 * cleared.
 */
package com.tencent.ttpic.module.lazysnap;

import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.material.FilterMaterial;
import com.tencent.ttpic.util.material.FilterMaterialParser;

class LoadParamTask implements Runnable {
    final LazySnapManager owner;
    final String key;
    final String path;
    final boolean keepCache;

    LoadParamTask(LazySnapManager owner, String key, String path, boolean keepCache) {
        this.owner = owner;
        this.key = key;
        this.path = path;
        this.keepCache = keepCache;
    }

    @Override
    public void run() {
        FilterMaterial param = this.owner.getCachedParam(this.key);
        if (param == null) {
            param = FilterMaterialParser.parse(this.owner.context, PathUtil.normalize(this.path), this.key);
        }

        if (param != null) {
            this.owner.cacheParam(this.key, param);
            this.owner.refreshResult(param);
        } else {
            if (this.owner.resultBitmap == null) {
                this.owner.resultBitmap = this.owner.renderBitmap(0, 1.0F, null, null);
            }

            if (this.owner.previewBitmap == null) {
                this.owner.previewBitmap = this.owner.renderMask(0, 1.0F, null, null);
            }

            if (this.owner.callback != null) {
                this.owner.callback.onResult(this.owner.resultBitmap, this.owner.previewBitmap);
            }
        }

        // With keepCache true the material stays cached but is not remembered for refresh, so
        // selectedParam becomes null.
        this.owner.selectedParam = !this.keepCache ? param : null;
        System.gc();
        this.owner.busy = false;
    }
}
