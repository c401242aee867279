/*
 * An Android text editor bound to one Dialog field. The constructor copies the field's
 * constraints, length limit, hint, text and position into the widget. Every edit goes back to the
 * field through typed, and showText carries changes made by the game the other way, on the UI
 * thread. Once attached, the view polls field.isEditing every 500 ms and calls endEditing when the
 * field no longer wants it, as Done and Enter also do. Detaching stops the polling and hides the
 * keyboard.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The native editor of a Dialog field: a one-line EditText that GameMidlet.showView lays over
 * the game where the field is drawn, with the soft keyboard. What is typed goes straight into
 * the field. Done (or Enter) ends the editing; so does the game, by ending it on the field or by
 * no longer updating or drawing the field.
 */
public class ScreenView extends EditText implements TextWatcher, TextView.OnEditorActionListener, Runnable {
	private Dialog field;

	public ScreenView(Context context, Dialog field) {
		super(context);
		this.field = field;
		// Set before the input type: set after it, it would drop the password masking.
		setSingleLine(true);
		// constraints 1 gives a number keyboard, 2 gives masked password text, and any other value
		// gives plain text.
		if (field.constraints == 1) {
			setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (field.constraints == 2) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT);
		}
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.maxLength)});
		setHint(field.hint != null ? field.hint : field.title);
		setText(field.getText());
		setSelection(length());
		addTextChangedListener(this);
		setOnEditorActionListener(this);
		int zoom = Graphics.zoomLevel;
		// Field coordinates are game pixels, so multiplying by Graphics.zoomLevel places the view
		// over the drawn field: x 40 at zoom 2 gives an 80 px left margin. The top subtracts
		// scrollOffset so that a scrolled field lines up.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(field.width * zoom, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = field.x * zoom;
		params.topMargin = (field.y - field.scrollOffset) * zoom;
		setLayoutParams(params);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Runs on every change, including the setText calls in the constructor and in showText, so
		// the field also receives text it set itself.
		field.typed(s.toString());
	}

	/** Shows a text the game gave the field (e.g. emptied after sending). */
	void showText(final String s) {
		post(new Runnable() {
			public void run() {
				// Skips equal text, so a round trip through afterTextChanged does not move the
				// cursor or repeat itself.
				if (!s.equals(getText().toString())) {
					setText(s);
					setSelection(length());
				}
			}
		});
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for soft-keyboard actions, which is why it is checked before its key code
		// is read.
		if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			field.endEditing(this);
			return true;
		}
		return false;
	}

	/** Removes the view from the layout on the main thread. */
	void dismiss() {
		post(new Runnable() {
			public void run() {
				// getParent is null once the view has been removed, so a second dismiss does
				// nothing.
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.removeView(ScreenView.this);
				}
			}
		});
	}

	/** Checks twice a second whether the field still wants its editor. */
	public void run() {
		if (field.isEditing(this)) {
			postDelayed(this, 500);
		} else {
			field.endEditing(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(this, 500);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending poll keeps run from firing after the view has left the window.
		removeCallbacks(this);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		super.onDetachedFromWindow();
	}
}
