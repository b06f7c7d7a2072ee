/*
 * Drives a KeyboardView that types into one EditText. Constructing an instance loads both keyboard
 * layouts and wires the listener. onKey edits the text at the cursor and switches layouts, and
 * showKeyboard, reset and setkeyboart choose which layout is shown. The view and the letters
 * layout are static, so setkeyboart acts on whatever the latest constructed instance set up, and
 * it does nothing before any instance exists.
 */
package com.bravanor.thumb.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.bravanor.thumb.R;

/**
 * The plate keyboard (R.id.keyboard_view of the activity): the province keyboard (R.xml.symbols)
 * while the plate is empty, then letters and digits (R.xml.qwerty). Key codes: a character key
 * types (char) code; -5 deletes, -2 switches keyboard, -4 hides.
 */
public class KeyboardUtil {

	private static KeyboardView keyboardView;
	private static Keyboard letters;
	private Keyboard provinces;
	private EditText ed;

	public KeyboardUtil(Activity activity, Context context, EditText edit) {
		ed = edit;
		provinces = new Keyboard(context, R.xml.symbols);
		letters = new Keyboard(context, R.xml.qwerty);
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// Edits use only the selection start, so a selected range is never replaced: a
			// character goes in at the start and delete removes the character before it.
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// At the very start nothing is deleted, but an empty field still brings back the
				// province layout below.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
				if (editable.length() == 0) {
					keyboardView.setKeyboard(provinces);
				}
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// Any layout other than provinces switches to provinces, and provinces switches to
				// letters.
				keyboardView.setKeyboard(keyboardView.getKeyboard() == provinces ? letters : provinces);
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
			} else if (primaryCode > 0) {
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/** Shows the keyboard that fits the plate typed so far. */
	public void showKeyboard() {
		keyboardView.setKeyboard(ed.getText().length() == 0 ? provinces : letters);
		keyboardView.setVisibility(View.VISIBLE);
	}

	private void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	/** Clears the plate and starts again with the province keyboard. */
	public void reset() {
		ed.setText("");
		keyboardView.setKeyboard(provinces);
		keyboardView.setVisibility(View.VISIBLE);
	}

	/** The plate has its first character: letters and digits from now on. */
	public static void setkeyboart() {
		// The check leaves the view alone when letters is already shown, so repeated calls cost
		// nothing.
		if (keyboardView != null && keyboardView.getKeyboard() != letters) {
			keyboardView.setKeyboard(letters);
		}
	}
}
