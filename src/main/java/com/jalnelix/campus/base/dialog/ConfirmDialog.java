/*
 * A confirmation dialog with a title, a message, cancel and submit buttons, and an optional text
 * input. Setters store each value in a field and return the dialog for chaining. If the dialog's
 * views already exist, the setter also updates them. Otherwise onCreate inflates the layout and
 * initViews applies the stored values, so settings made before show() still appear. A cancel click
 * dismisses the dialog and then notifies the cancel listener. A submit click only notifies the
 * confirm listener and leaves dismissing to the caller.
 */
package com.jalnelix.campus.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.campus.base.R;

/**
 * 公用的确认对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView subTitleView;
	private TextView cancelView;
	private TextView submitView;
	private EditText inputView;
    /**
     * Both listeners may stay null. onClick checks each before calling it.
     */
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

	public ConfirmDialog setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
		return this;
	}

	public ConfirmDialog setCancelListener(CancelListener listener) {
		cancelListener = listener;
		return this;
	}

	public ConfirmDialog setOnConfirmListener(ConfirmListener listener) {
		return setConfirmListener(listener);
	}

	/**
	 * An ExitListener is stored as the cancel listener. Its default onCancel forwards to onExit.
	 */
	public ConfirmDialog setOnExitListener(ExitListener listener) {
		return setCancelListener(listener);
	}

	/**
	 * Becomes true after setInputHint or setInputText and is never reset to false. It controls
	 * both the input's visibility and whether getInputText reads the field.
	 */
	private boolean showInput;

	private String title;
	private String message;
	private String cancelText;
	private String submitText;
    private String inputHint;
    private String inputText;
	/**
	 * Parsed with Color.parseColor, for example "#FF0000". A string it cannot parse throws
	 * IllegalArgumentException when the color is applied.
	 */
	private String cancelColor;

	public ConfirmDialog(Context context) {
		super(context, R.style.wdc_base_confirm_dialog);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById searches it. initViews
		// must run before initListeners, because the listeners attach to the views it finds.
		setContentView(R.layout.wdc_base_confirm_dialog);

		initViews();
		initListeners();
	}

	private void initListeners() {
		cancelView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.wdc_base_confirm_dialog_title);
		subTitleView = (TextView) findViewById(R.id.wdc_base_confirm_dialog_sub_title);
		cancelView = (TextView) findViewById(R.id.wdc_base_confirm_dialog_cancel);
		submitView = (TextView) findViewById(R.id.wdc_base_confirm_dialog_submit);
		inputView = (EditText) findViewById(R.id.wdc_base_confirm_dialog_input);

		// Existing input text takes priority. The hint, or the built-in default hint, is used only
		// when the text is empty.
		if (showInput) {

			inputView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(inputText)) {
                inputView.setText(inputText);
            } else {
				inputView.setHint(TextUtils.isEmpty(inputHint) ? "请输入文字" : inputHint);
            }
		}

		// Null or empty values are skipped, so the layout's own text stays in place.
		setTextIfNotEmpty(titleView, title);
		setTextIfNotEmpty(subTitleView, message);
		setTextIfNotEmpty(cancelView, cancelText);
		setTextIfNotEmpty(submitView, submitText);

		setColorIfNotEmpty(cancelView, cancelColor);
	}

	private void setTextIfNotEmpty(TextView view, String text) {
		if (view == null || TextUtils.isEmpty(text)) {
			return;
		}
		view.setText(text);
	}

	private void setColorIfNotEmpty(TextView view, String color) {
		if (view == null || TextUtils.isEmpty(color)) {
			return;
		}
		view.setTextColor(Color.parseColor(color));
	}

	public ConfirmDialog setTitle(String title) {
		this.title = title;
		// Before onCreate the view is null and only the field is set. This path writes the text
		// even when it is empty, unlike initViews.
		if (titleView != null) {
			titleView.setText(this.title);
		}

		return this;
	}

	public ConfirmDialog setMessage(String message) {
		this.message = message;
		if (subTitleView != null) {
			subTitleView.setText(this.message);
		}

		return this;
	}

	public ConfirmDialog setConfirmText(String text) {
		return setSubmitText(text);
	}

	public ConfirmDialog setCancelTextColor(String color) {
		return setCancelColor(color);
	}

	public ConfirmDialog setSubmitText(String text) {
		submitText = text;
		if (submitView != null) {
			submitView.setText(submitText);
		}

		return this;
	}

	public ConfirmDialog setCancelText(String text) {
		cancelText = text;
		if (cancelView != null) {
			cancelView.setText(cancelText);
		}

		return this;
	}

	public ConfirmDialog setCancelColor(String color) {
		cancelColor = color;
		// Goes through setColorIfNotEmpty, so passing an empty string keeps the current color
		// rather than clearing it.
		if (cancelView != null) {
			setColorIfNotEmpty(cancelView, cancelColor);
		}

		return this;
	}

	public ConfirmDialog setInputHint(String hint) {
		showInput = true;
		inputHint = hint;

		if (inputView != null) {
			inputView.setVisibility(View.VISIBLE);
			inputView.setHint(TextUtils.isEmpty(inputHint) ? "请输入文字" : inputHint);
		}
		return this;
	}

    public ConfirmDialog setInputText(String text) {
        showInput = true;
        inputText = text;

        if (inputView != null) {
            inputView.setVisibility(View.VISIBLE);
            inputView.setText(inputText);
            // Clearing the text brings back the hint so the field is not left blank.
            if (TextUtils.isEmpty(inputText)) {
                inputView.setHint(TextUtils.isEmpty(inputHint) ? "请输入文字" : inputHint);
            }
        }
        return this;
    }

	public String getInputText() {
		// Returns "" when the input was never enabled or the dialog has not been created yet.
		return showInput && inputView != null ? inputView.getText().toString() : "";
	}

	@Override
	public void onClick(View v) {
		// Cancel dismisses first and then calls the listener. The submit branch below never
		// dismisses.
		if (v.getId() == R.id.wdc_base_confirm_dialog_cancel) {
			dismiss();
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
		} else if(v.getId() == R.id.wdc_base_confirm_dialog_submit) {
			if (confirmListener != null) {
				confirmListener.onConfirm();
			}
		}
	}

	public interface ConfirmListener {
		void onConfirm();
	}

	public interface CancelListener {
		void onCancel();
	}

	/** The cancel button read as "exit". */
	public interface ExitListener extends CancelListener {
		void onExit();

		/**
		 * Lets an ExitListener be used anywhere a CancelListener is expected.
		 */
		default void onCancel() {
			onExit();
		}
	}
}
