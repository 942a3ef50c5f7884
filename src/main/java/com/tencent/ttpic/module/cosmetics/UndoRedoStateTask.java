/*
 * Carries two flags captured when posted and, on run, pushes them onto the undo/redo bar of the
 * callback's host, undo first.
 */
package com.tencent.ttpic.module.cosmetics;

class UndoRedoStateTask
  implements Runnable
{
  UndoRedoStateTask(UndoRedoCallback callback, boolean undoEnabled, boolean redoEnabled) {
    this.owner = callback;
    this.undoEnabled = undoEnabled;
    this.redoEnabled = redoEnabled;
  }

  public void run()
  {
    this.owner.host.undoRedoBar.setUndoButtonEnabled(this.undoEnabled);
    this.owner.host.undoRedoBar.setRedoButtonEnabled(this.redoEnabled);
  }

  final UndoRedoCallback owner;
  final boolean redoEnabled;
  final boolean undoEnabled;
}
