/*
 * Builds the editor panels behind the button bar and routes the bar's selection, lifecycle calls
 * and text to whichever panel is current. In special mode only the special panel is created.
 * Otherwise the eleven regular panels are created, all sharing the same editor, view, bar, actions
 * container, top mask, history manager and config. select makes a panel current and shows it,
 * while clear and hide drop it and reset the selection state. Adding a panel therefore needs a
 * field, construction in the constructor and a case in getPanel.
 */
package com.tencent.ttpic.module.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.panel.AdjustPanel;
import com.tencent.ttpic.module.editor.panel.BlurPanel;
import com.tencent.ttpic.module.editor.panel.BokehPanel;
import com.tencent.ttpic.module.editor.panel.CropPanel;
import com.tencent.ttpic.module.editor.panel.CrossflarePanel;
import com.tencent.ttpic.module.editor.panel.DoodlePanel;
import com.tencent.ttpic.module.editor.panel.EditorConfig;
import com.tencent.ttpic.module.editor.panel.EditorPanel;
import com.tencent.ttpic.module.editor.panel.FilterPanel;
import com.tencent.ttpic.module.editor.panel.FramePanel;
import com.tencent.ttpic.module.editor.panel.MosaicPanel;
import com.tencent.ttpic.module.editor.panel.RotatePanel;
import com.tencent.ttpic.module.editor.panel.SpecialEditPanel;
import com.tencent.ttpic.module.editor.panel.TextPanel;
import com.tencent.ttpic.util.ScreenUtil;

public class EditorPanelController {

    private static final String TAG = EditorPanelController.class.getSimpleName();

    public PhotoViewWrapper photoView;

    /**
     * Holds the panel last chosen by select. It is null after clear or hide, or when the chosen id
     * has no panel in the current mode.
     */
    protected EditorPanel currentPanel;

    /**
     * Reset to false by clear, hide and onPanelDone; declared volatile so a write on one thread is
     * seen by reads on others.
     */
    volatile boolean pendingApply = false;

    private HorizontalButtonView buttonBar;

    /**
     * Created only in special mode; the regular panel fields below are created only otherwise, so
     * each group stays null in the other mode.
     */
    private SpecialEditPanel specialPanel;

    private CropPanel cropPanel;

    private RotatePanel rotatePanel;

    private FilterPanel filterPanel;

    private FramePanel framePanel;

    private AdjustPanel adjustPanel;

    private BlurPanel blurPanel;

    private DoodlePanel doodlePanel;

    private MosaicPanel mosaicPanel;

    private BokehPanel bokehPanel;

    private TextPanel textPanel;

    private CrossflarePanel crossflarePanel;

    /**
     * Id of the last selected button. It is -1 after clear or hide, and 0 before any of select,
     * clear or hide runs.
     */
    private int selectedId;

    public EditorPanelController(PhotoEditor editor, PhotoView view, HorizontalButtonView btnBar,
                                 FrameLayout topMask, HistoryManager manager, boolean isSpecialMode, EditorConfig config,
                                 PhotoViewWrapper photoViewWrapper) {
        buttonBar = btnBar;
        // On devices without bokeh support the button is hidden, though the bokeh panel is still
        // built in regular mode.
        if (!ScreenUtil.isBokehSupported()) {
            buttonBar.findViewById(R.id.editor_btn_bokeh).setVisibility(View.GONE);
        }
        buttonBar.setListener(new PanelButtonListener(this));
        // All panels share this one container from the editor layout for their action controls.
        ViewGroup actionsContainer = (ViewGroup) editor.findViewById(R.id.effects_bar_actions);

        if (isSpecialMode) {
            specialPanel =
                    new SpecialEditPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            specialPanel.photoViewWrapper = photoViewWrapper;
            specialPanel.setConfig(config);
        } else {
            cropPanel = new CropPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            rotatePanel =
                    new RotatePanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            filterPanel =
                    new FilterPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            framePanel =
                    new FramePanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            adjustPanel =
                    new AdjustPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            blurPanel =
                    new BlurPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            doodlePanel =
                    new DoodlePanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            mosaicPanel =
                    new MosaicPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            bokehPanel =
                    new BokehPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            textPanel =
                    new TextPanel(editor, view, buttonBar, actionsContainer, topMask, manager);
            crossflarePanel =
                    new CrossflarePanel(editor, view, buttonBar, actionsContainer, topMask,
                            manager);
            cropPanel.setConfig(config);
            rotatePanel.setConfig(config);
            filterPanel.setConfig(config);
            framePanel.setConfig(config);
            adjustPanel.setConfig(config);
            blurPanel.setConfig(config);
            doodlePanel.setConfig(config);
            mosaicPanel.setConfig(config);
            bokehPanel.setConfig(config);
            textPanel.setConfig(config);
            crossflarePanel.setConfig(config);
        }
    }

    public void onDetach() {
    }

    public void onPause() {
        if (currentPanel != null) {
            currentPanel.onPause();
        }
    }

    public void onResume() {
        if (currentPanel != null) {
            currentPanel.onResume();
        }
    }

    /**
     * Unlike hide, this asks the panel to clear rather than hide itself; both then reset
     * pendingApply, the bar's selection and selectedId.
     */
    public void clear() {
        if (currentPanel != null) {
            currentPanel.clear();
            currentPanel = null;
        }
        pendingApply = false;
        buttonBar.clearSelectedState();
        selectedId = -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * selectedId is stored even when getPanel returns null for this id, so getSelectedId can
     * report an id that has no current panel.
     */
    public void select(int id) {
        selectedId = id;
        currentPanel = getPanel(id);
        if (currentPanel != null) {
            currentPanel.show();
        }
    }

    public void dispatchText(String text) {
        if (currentPanel != null) {
            currentPanel.dispatchText(text);
        }
    }

    /**
     * The panel argument is not read; any finished panel resets pendingApply.
     */
    public void onPanelDone(int panel) {
        pendingApply = false;
    }

    /**
     * Returns false when no panel is current, and otherwise whatever the current panel reports.
     */
    public boolean isEditing() {
        return currentPanel != null ? currentPanel.isEditing() : false;
    }

    /**
     * Maps a button id to its panel field, returning null for unknown ids and for panels not built
     * in the current mode. The literal 3 selects the special panel, which is null outside special
     * mode.
     */
    public EditorPanel getPanel(int id) {
        EditorPanel result = null;
        switch (id) {
            case R.id.editor_btn_crop:
                result = cropPanel;
                break;
            case R.id.editor_btn_rotate:
                result = rotatePanel;
                break;
            case R.id.editor_btn_filter:
                result = filterPanel;
                break;
            case R.id.editor_btn_frame:
                result = framePanel;
                break;
            case R.id.editor_btn_adjust:
                result = adjustPanel;
                break;
            case R.id.editor_btn_blur:
                result = blurPanel;
                break;
            case R.id.editor_btn_doodle:
                result = doodlePanel;
                break;
            case R.id.editor_btn_mosaic:
                result = mosaicPanel;
                break;
            case R.id.editor_btn_bokeh:
                result = bokehPanel;
                break;
            case R.id.editor_btn_text:
                result = textPanel;
                break;
            case R.id.editor_btn_crossflare:
                result = crossflarePanel;
                break;
            case 3:
                result = specialPanel;
                break;
        }
        return result;
    }

    /**
     * The panel object stays in its field for a later select, since only its hide method runs
     * before the current reference is dropped.
     */
    public void hide() {
        if (currentPanel != null) {
            currentPanel.hide();
            currentPanel = null;
        }
        pendingApply = false;
        buttonBar.clearSelectedState();
        selectedId = -1;
    }

    public boolean hasPanel() {
        return currentPanel != null;
    }

    /**
     * True only while the current panel is the special panel and it reports itself active.
     */
    public boolean isInSpecialMode() {
        return currentPanel != null && currentPanel instanceof SpecialEditPanel
                && ((SpecialEditPanel) currentPanel).isActive();
    }
}
