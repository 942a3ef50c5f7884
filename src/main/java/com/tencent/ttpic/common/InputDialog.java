/*
 * A dialog with a text field above a row holding a clear button and an OK button. The caller reads
 * the text through getEditText and reacts to the buttons through the two listener setters, each of
 * which hands its listener straight to its button.
 */
package com.tencent.ttpic.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;

/**
 * A dialog to type a text in, with an OK and a clear button.
 */
public class InputDialog extends Dialog {

    private final EditText editText;

    private final Button okButton;

    private final Button clearButton;

    /**
     * The views are built here rather than in onCreate, so getEditText and both listener setters
     * work before the dialog is first shown.
     */
    public InputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setId(R.id.input_text);
        okButton = new Button(context);
        okButton.setId(R.id.input_ok);
        okButton.setText(android.R.string.ok);
        clearButton = new Button(context);
        clearButton.setId(R.id.input_clear);
        clearButton.setText(R.string.paint_clear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(editText);
        LinearLayout buttons = new LinearLayout(getContext());
        // Clear is added before OK, so it sits on the left of the row.
        buttons.addView(clearButton);
        buttons.addView(okButton);
        content.addView(buttons);
        setContentView(content);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Each call replaces the previous confirm listener; until one is set, OK does nothing.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnClearListener(View.OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }
}
