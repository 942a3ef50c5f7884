/*
 * Keeps a region-selection mask for one image, backed by a LazyPaintSelect, and serves it as
 * bitmaps and previews. Stroke and reset requests are wrapped as tasks and queued; a thread
 * started in the constructor takes them in arrival order through processTasks. Listeners hear when
 * processing or waiting starts and stops. The mask bitmap is shared between that worker and
 * readers, so every access locks on the bitmap itself and readers get copies. release stops the
 * worker before freeing the mask and selector.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.micro.filter.DofCpuFilter;
import com.garbelix.opencv.LazyPaintSelect;
import com.tencent.ttpic.module.editor.regionselect.FrontBackListener;
import com.tencent.ttpic.module.editor.regionselect.RegionOption;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.view.PreviewImage;

import java.util.LinkedList;
import java.util.List;

public class FrontBackProcessor
  implements CutoutEditor
{
  /**
   * Same size as the source image; written by refreshMask and read only under its own monitor.
   */
  private Bitmap maskBitmap;
  private LazyPaintSelect paintSelect;
  /**
   * Guarded by its own monitor; notifications iterate while holding it, so callbacks run under
   * that lock.
   */
  private List<FrontBackListener> listeners = new LinkedList<>();
  /**
   * FIFO of pending work: producers add under its monitor and call notifyAll, and the worker waits
   * on it in takeTask.
   */
  private List<Runnable> tasks = new LinkedList<>();
  /**
   * Decides whether getCutoutBitmap keeps the front or the back of the mask; read from the
   * selector once in init.
   */
  private boolean frontMode = true;
  /**
   * Volatile so the worker's loop sees release clear it.
   */
  private volatile boolean running = true;
  int width = 0;
  int height = 0;
  private Thread processThread;
  
  public FrontBackProcessor(Bitmap bitmap)
  {
    // init runs before the worker starts, so any queued task finds the selector and mask already
    // built.
    init(bitmap);
    this.processThread = new FrontBackProcessThread(this, "FrontBackProcessThread");
    this.processThread.start();
  }
  
  private void init(Bitmap bitmap)
  {
    this.paintSelect = new LazyPaintSelect(bitmap);
    this.paintSelect.setMode(1);
    // The mask matches the image's width and height and is filled from the selector at once, so
    // the getters have content before any stroke.
    this.maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    this.paintSelect.fillMask(this.maskBitmap);
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.frontMode = this.paintSelect.isFrontMode();
  }
  
  /**
   * Completes a stroke in the given mode, then copies the result into the mask bitmap; listeners
   * see processing true for the whole span.
   */
  void finishStroke(RegionOption option, int mode)
  {
    notifyProcessing(true);
    this.paintSelect.setMode(mode);
    this.paintSelect.finishStroke(option.getSrcX(), option.getSrcY(), option.getX(), option.getY(), option.getExtendSize());
    refreshMask();
    notifyProcessing(false);
  }
  
  // Keeps at most about 20 pending tasks, dropping the oldest unless it is a reset.
  private void enqueue(Runnable task)
  {
    synchronized (this.tasks)
    {
      // The oldest task is dropped only after the list exceeds 20, so up to 21 can be pending. A
      // reset is kept, since it clears the waiting state that reset() raised. notifyAll wakes the
      // worker blocked in takeTask.
      if (this.tasks.size() > 20 && !(this.tasks.get(0) instanceof ResetTask)) {
        this.tasks.remove(0);
      }
      this.tasks.add(task);
      this.tasks.notifyAll();
    }
  }
  
  private void notifyProcessing(boolean processing)
  {
    synchronized (this.listeners)
    {
      for (FrontBackListener listener : this.listeners) {
        listener.onProcessingChanged(processing);
      }
    }
  }
  
  /**
   * Unlike finishStroke it does not refresh the mask bitmap, so readers see the change only after
   * a later refresh.
   */
  void drawStroke(RegionOption option, int mode)
  {
    notifyProcessing(true);
    this.paintSelect.setMode(mode);
    this.paintSelect.drawStroke(option.getSrcX(), option.getSrcY(), option.getX(), option.getY(), option.getExtendSize());
    notifyProcessing(false);
  }
  
  private void notifyWaiting(boolean waiting)
  {
    synchronized (this.listeners)
    {
      for (FrontBackListener listener : this.listeners) {
        listener.onWaitingChanged(waiting);
      }
    }
  }
  
  /**
   * apply false resets the selector's mask and refreshes; apply alone only calls prepareMask, with
   * no refresh or notification; apply with restore restores the mask, refreshes and clears the
   * waiting state that reset() raised.
   */
  void applyReset(boolean apply, boolean restore)
  {
    if (!apply)
    {
      notifyProcessing(true);
      this.paintSelect.resetMask();
      refreshMask();
      notifyProcessing(false);
    }
    else if (!restore)
    {
      this.paintSelect.prepareMask();
    }
    else
    {
      notifyProcessing(true);
      this.paintSelect.restoreMask();
      refreshMask();
      notifyProcessing(false);
      notifyWaiting(false);
    }
  }
  
  /**
   * Runs queued tasks one at a time until running is cleared or the wait is interrupted. Only
   * InterruptedException is caught, so any other exception from a task leaves the loop.
   */
  final void processTasks()
  {
    try
    {
      while (this.running) {
        takeTask().run();
      }
    }
    catch (InterruptedException ignored) {}
  }
  
  private Runnable takeTask()
    throws InterruptedException
  {
    synchronized (this.tasks)
    {
      // The wait sits in a loop so a wakeup with an empty list waits again; an interrupt from
      // release leaves through the thrown exception.
      while (this.tasks.isEmpty()) {
        this.tasks.wait();
      }
      return this.tasks.remove(0);
    }
  }
  
  private void refreshMask()
  {
    // Holding the mask monitor while the selector writes pixels keeps copies from seeing a
    // half-filled mask.
    synchronized (this.maskBitmap)
    {
      this.paintSelect.fillMask(this.maskBitmap);
    }
  }
  
  @Override
  public Bitmap getMaskBitmap()
  {
    synchronized (this.maskBitmap)
    {
      // The immutable copy is taken under the lock, so callers may keep it after later refreshes.
      return this.maskBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
  }
  
  @Override
  public void onSizeChanged(int width, int height) {}
  
  @Override
  public void addListener(FrontBackListener listener)
  {
    synchronized (this.listeners)
    {
      // A listener already present is not added again, so each is notified once per event.
      if (!this.listeners.contains(listener)) {
        this.listeners.add(listener);
      }
    }
  }
  
  @Override
  public void selectFront(RegionOption option)
  {
    enqueue(new SelectFrontTask(this, option));
  }
  
  @Override
  public void reset(boolean apply, boolean restore)
  {
    ResetTask task = new ResetTask(this, apply, restore);
    // The waiting notice goes out on the caller's thread before the task is queued; applyReset
    // clears it later on the worker.
    if (apply && restore) {
      notifyWaiting(true);
    }
    enqueue(task);
  }
  
  public void setPixels(byte[] pixels, int width, int height, float top, float bottom, float left, float right)
  {
    // Runs on the calling thread, not through the task queue; the refresh copies the new selection
    // into the mask bitmap.
    this.paintSelect.setMask(pixels, width, height, top, bottom, left, right);
    refreshMask();
  }
  
  @Override
  public PreviewImage getMaskPreview()
  {
    synchronized (this.maskBitmap)
    {
      return PreviewImage.copyOf(this.maskBitmap);
    }
  }
  
  @Override
  public void removeListener(FrontBackListener listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.remove(listener);
    }
  }
  
  @Override
  public void selectBack(RegionOption option)
  {
    enqueue(new SelectBackTask(this, option));
  }
  
  @Override
  public Bitmap getInvertedMask()
  {
    Bitmap bitmap;
    synchronized (this.maskBitmap)
    {
      bitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
    // Inversion and border blur work on the copy outside the lock, leaving the shared mask
    // untouched.
    LazyPaintSelect.reverseBitmapAlpha(bitmap);
    DofCpuFilter.nativeblurBorder(bitmap, 2);
    return bitmap;
  }
  
  @Override
  public void drawFront(RegionOption option)
  {
    enqueue(new DrawFrontTask(this, option));
  }
  
  @Override
  public PreviewImage getCutoutPreview()
  {
    Bitmap bitmap = getCutoutBitmap();
    return bitmap != null ? PreviewImage.wrap(bitmap) : null;
  }
  
  @Override
  public void drawBack(RegionOption option)
  {
    enqueue(new DrawBackTask(this, option));
  }
  
  @Override
  public void release()
  {
    // After release, canUndo and canRedo return false. The worker finishes its current task
    // before the mask and the selector are freed.
    this.running = false;
    // The interrupt wakes a worker blocked in takeTask, and join waits for it to stop before its
    // resources are freed.
    this.processThread.interrupt();
    try {
      this.processThread.join();
    } catch (InterruptedException ignored) {}
    if ((this.maskBitmap != null) && (!this.maskBitmap.isRecycled()))
    {
      this.maskBitmap.recycle();
      this.maskBitmap = null;
    }
    if (this.paintSelect != null)
    {
      this.paintSelect.release();
      this.paintSelect = null;
    }
  }
  
  @Override
  public boolean canUndo()
  {
    return this.paintSelect == null ? false : this.paintSelect.canUndo();
  }
  
  @Override
  public boolean canRedo()
  {
    return this.paintSelect == null ? false : this.paintSelect.canRedo();
  }
  
  @Override
  public void refresh() {}
  
  @Override
  public void undo()
  {
    // Undo and redo run on the caller's thread, outside the task queue, and refresh the mask
    // afterwards.
    notifyProcessing(true);
    this.paintSelect.undo();
    refreshMask();
    notifyProcessing(false);
  }
  
  @Override
  public void redo()
  {
    notifyProcessing(true);
    this.paintSelect.redo();
    refreshMask();
    notifyProcessing(false);
  }
  
  @Override
  public int getWidth()
  {
    return this.width;
  }
  
  @Override
  public int getHeight()
  {
    return this.height;
  }
  
  @Override
  public Rect getMaskBounds()
  {
    return this.paintSelect.getBounds();
  }
  
  @Override
  public boolean isAvailable()
  {
    return true;
  }
  
  public Bitmap getCutoutBitmap()
  {
    synchronized (this.maskBitmap)
    {
      // Front or back extraction is chosen by frontMode, under the mask lock so the source pixels
      // stay consistent.
      return this.frontMode ? BitmapUtil.maskToFront(this.maskBitmap) : BitmapUtil.maskToBack(this.maskBitmap);
    }
  }
}
