/*
 * Collects a line of text and returns it as comment_text with hyphens removed, configured entirely
 * by intent extras. It can optionally show an introductory HTML text, a length limit and a manual
 * serial field. Instead of typing, the field can be filled from a barcode scan or from a licence
 * file chosen in a file picker. Both sources must supply two parts separated by ";", and only the
 * second part ends up in the field.
 */
package activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import filepicker.ProjecttExplorerActivity;

import java.io.File;

import app.util.HtmlUtil;
import app.util.LogTag;

import app.bluetooth3.DialogUtils;

import storage.StorageUtils;

import si.melnerix.apat.R;

public class TextEnterActivity extends Activity {
	/**
	 * Gates the debug logging of the chosen licence file path.
	 */
	public boolean debug = false;
	public String logTag = LogTag.getLogTag() + TextEnterActivity.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation_textenter);

		final EditText textEntry = (EditText)findViewById(R.id.textentry);
		final EditText manualSerialEntry = (EditText) findViewById(R.id.manualSerialEntry);

		// The manual serial field is shown only when the extra is present and true. Its contents
		// are returned as serial_text only in that case.
		final boolean manualSerialEntryExtra = getIntent().hasExtra("manualSerialEntry") ?
				getIntent().getBooleanExtra("manualSerialEntry", false) : false;
		if (!manualSerialEntryExtra) {
			manualSerialEntry.setVisibility(View.GONE);
		}

		if (getIntent().hasExtra("existing_text")) {
			textEntry.setText(getIntent().getStringExtra("existing_text"));
		}

		// The filter is added only when the extra exists, so the -1 fallback is never applied.
		if (getIntent().hasExtra("max_length")) {
			textEntry.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getIntent().getIntExtra("max_length", -1))});
		}

		if (getIntent().hasExtra("html_text")) {
			final TextView introText = (TextView) findViewById(R.id.introText);
			introText.setVisibility(View.VISIBLE);
			introText.setText(HtmlUtil.fromHtml(getIntent().getStringExtra("html_text")));
		} else {
			// INVISIBLE keeps the intro area's space in the layout, unlike GONE.
			findViewById(R.id.introText).setVisibility(View.INVISIBLE);
		}

		if (getIntent().hasExtra("text_input_type")) {
			textEntry.setInputType(getIntent().getIntExtra("text_input_type", InputType.TYPE_CLASS_TEXT));
		}

		// The field is single-line unless multi_line is true.
		textEntry.setSingleLine(!getIntent().getBooleanExtra("multi_line", false));

		textEntry.requestFocus();
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard as soon as the screen appears, so the user can type straight
		// away.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		final boolean manualSerialEntryValue = manualSerialEntryExtra;
		// The done button, the Enter key and the send button all end in returnEnteredText. The key
		// listener returns false, so the key event is still passed on to the field.
		findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnEnteredText(textEntry, manualSerialEntry, inputMethodManager, manualSerialEntryValue);
			}
		});

		textEntry.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					returnEnteredText(textEntry, manualSerialEntry, inputMethodManager, manualSerialEntryValue);
				}
				return false;
			}
		});

		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnEnteredText(textEntry, manualSerialEntry, inputMethodManager, manualSerialEntryValue);
			}
		});

		findViewById(R.id.barcodeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				// Uses request code 1 for the scan. If no activity handles this action, the launch
				// exception is caught and the tap has no effect.
				Intent intent = new Intent("com.google.zxing.client.melnerix.android.SCAN");
				intent.putExtra("SAVE_HISTORY", false);
				try {
					startActivityForResult(intent, 1);
				} catch (Exception e) {

				}
			}
		});
		Button importLicenceButton = (Button) findViewById(R.id.importLicenceButton);
		importLicenceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLicenceFilePicker();
			}
		});
	}

	/**
	 * Request code 2020 brings back the chosen path in licenceFilePath.
	 */
	public final void openLicenceFilePicker() {
		Intent intent = new Intent(TextEnterActivity.this, ProjecttExplorerActivity.class);
		intent.putExtra("availableLicenceFiles", 10011);
		startActivityForResult(intent, 2020);
	}

	public final void returnEnteredText(EditText editText, EditText manualEditText, InputMethodManager inputMethodManager, boolean manualSerialEntryExtra) {
		final boolean allowEmptyString = getIntent().getBooleanExtra("allow_empty_string", false);
		// Blank or whitespace-only input is rejected unless allow_empty_string is true.
		if (!allowEmptyString && editText.getText().toString().trim().length() == 0) {
			DialogUtils.showError3(this, getString(R.string.empty_text_not_allowed));
		} else {
			final Intent data = new Intent();
			if (manualSerialEntryExtra) {
				data.putExtra("serial_text", manualEditText.getText().toString());
			}
			// Hyphens are stripped from the text, so "12-34-56" is returned as "123456".
			data.putExtra("comment_text", editText.getText().toString().replace("-", ""));
			setResult(Activity.RESULT_OK, data);
			// The keyboard is hidden before finishing so it does not stay open over the calling
			// screen.
			inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			finish();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final EditText textEntry = (EditText) findViewById(R.id.textentry);
			String serialNumber = null;

			if (requestCode == 1) {
				serialNumber = data.getStringExtra("SCAN_RESULT");
			}

			if (requestCode == 2020) {
				String fullPath = data.getStringExtra("licenceFilePath");
				if (debug) {
					Log.d(logTag, "param list csv:" + fullPath);
				}
				// A missing file ends the handling here with its own toast, without touching the
				// field.
				if (!new File(fullPath).exists()) {
					Toast.makeText(getApplicationContext(), "Licence file missing.", Toast.LENGTH_LONG).show();
					return;
				} else {
					try {
						// If reading fails, serialNumber stays null and the "wrong format" toast
						// below is shown.
						serialNumber = StorageUtils.readFile(fullPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (serialNumber != null && serialNumber.length() > 0) {
				// The text must split into exactly two parts. "ABC;12-34" leaves "1234" in the
				// field, because the second setText replaces the first. String.split drops
				// trailing empty parts, so "ABC;" gives only one part and is rejected.
				String[] split = serialNumber.split(";");
				if (split.length == 2) {
					textEntry.setText(split[0]);
					textEntry.setText(split[1].replace("-", ""));
				} else {
					Toast.makeText(getApplicationContext(), "Wrong format of licence.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Wrong format of licence.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
