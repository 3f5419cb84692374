/*
 * Text-entry screen, configured by intent extras, that returns the entered text to its caller.
 * onCreate reads the extras for existing text and filename, maximum length, intro HTML, input type
 * and multi-line mode, then shows the keyboard. The IME done action and two buttons all route
 * through submitText to finishWithComment, which checks for empty text, builds the result intent
 * and finishes. The barcode button launches an external scanner with request code 1, and
 * onActivityResult appends its result to the text.
 */
package mmo.base.attachments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util.Dialogs;
import app.util.HtmlUtil;

import si.melnerix.apat.R;

public class CommentEnterActivity extends Activity
{
    /**
     * Both fields are set only in onCreate, when the existing_text extra is present;
     * finishWithComment echoes the filename back to the caller.
     */
    public boolean hasExistingFile;
    public String existingFilename = null;

    /**
     * Static entry point shared by the editor-action listener and both buttons; it only forwards
     * to finishWithComment.
     */
    public static void submitText(CommentEnterActivity activity, final EditText textEntry, final InputMethodManager inputManager)
    {
        activity.finishWithComment(textEntry,inputManager);
    }

    /**
     * Whitespace-only text counts as empty: for example, "  " trims to length 0, so an error
     * dialog is shown and the activity stays open, unless allow_empty_string is true.
     */
    public final void finishWithComment(EditText textEntry, InputMethodManager inputManager)
    {
        // If empty strings are not allowed, and we have an empty strings - then show error dialog
        if (!getIntent().getBooleanExtra("allow_empty_string", false) && textEntry.getText().toString().trim().length() == 0)
        {
            Dialogs.showError2(getString(R.string.empty_text_not_allowed), CommentEnterActivity.this);
            return;
        }

        // Return comment text and dismiss the keyboard
        Intent returnIntent = new Intent();
        // The returned text is not trimmed, even though the emptiness check trims it.
        returnIntent.putExtra("comment_text", textEntry.getText().toString());
        if (hasExistingFile)
        {
            // This can be null when existing_text was passed without existing_filename.
            returnIntent.putExtra("existing_file_filename", existingFilename);

        }
        CommentEnterActivity.this.setResult(RESULT_OK, returnIntent);

        // toggleSoftInput flips the current keyboard state, so it closes the keyboard that
        // onCreate forced open.
        inputManager.toggleSoftInput(1,0);      // Hide

        CommentEnterActivity.this.finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the scanner launch; a cancelled scan or any other request code is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            // Get the received string from the optional QR/Bar-code scanner app
            String receivedQR = data.getStringExtra("SCAN_RESULT");
            EditText textEntry = ((EditText) findViewById(R.id.comment_textentry));
            // Scanned text is appended to what is already typed instead of replacing it.
            textEntry.setText(textEntry.getText().toString() + receivedQR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.attachment_comment);

        // Declared final so the anonymous listeners below can capture it.
        final EditText textEntry = ((EditText) findViewById(R.id.comment_textentry));

        // Handle edit existing file (if specified)
        if (getIntent().hasExtra("existing_text"))
        {
            textEntry.setText(getIntent().getStringExtra("existing_text"));
            hasExistingFile = true;
            existingFilename = getIntent().getStringExtra("existing_filename");
        }

        // Handle maximum input length
        if (getIntent().hasExtra("max_length"))
        {
            // The filter is installed after the existing text was set, so text loaded from
            // existing_text is not cut to max_length; only later input is limited.
            textEntry.setFilters( new InputFilter[] {new InputFilter.LengthFilter(getIntent().getIntExtra("max_length", -1))} );
        }

        // Handle "on what does the file apply" intro text, if passed
        if (getIntent().hasExtra("html_text"))
        {
            TextView introText = (TextView) findViewById(R.id.introText);
            introText.setVisibility(View.VISIBLE);
            introText.setText(HtmlUtil.fromHtml(getIntent().getStringExtra("html_text")));
        }
        else
        {
            // INVISIBLE keeps the intro's layout space, unlike GONE.
            findViewById(R.id.introText).setVisibility(View.INVISIBLE);
        }

        // Handle input type
        if (getIntent().hasExtra("text_input_type"))
        {
            // The TYPE_CLASS_TEXT default applies only if the extra is present but not an int.
            int nInputType = getIntent().getIntExtra("text_input_type", InputType.TYPE_CLASS_TEXT);
            textEntry.setInputType(nInputType);
        }

        // The field is single-line unless multi_line is passed as true.
        textEntry.setSingleLine(!getIntent().getBooleanExtra("multi_line", false));

        textEntry.requestFocus();

        final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced open at start; the toggles in finishWithComment and before
        // scanning then close it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);      // Show

        // Handle ENTER (done)
        textEntry.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the done action is consumed; returning false leaves other actions to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitText(CommentEnterActivity.this, textEntry, inputManager);
                    return true;
                }
                return false;
            }
        });

        // Handle done
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitText(CommentEnterActivity.this, textEntry, inputManager);
            }
        });
        // This button does the same as sendButton.
        findViewById(R.id.comment_button_done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitText(CommentEnterActivity.this, textEntry, inputManager);
            }
        });

        findViewById(R.id.barcodeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is closed before handing control to the scanner app.
                inputManager.toggleSoftInput(1,0);      // Hide keyboard

                // Get QR code (from optional QR-code / bar-code reader application)
                Intent intent = new Intent("com.google.zxing.client.melnerix.android.SCAN");
                intent.putExtra("SAVE_HISTORY", false);
                try
                {
                    // The catch covers the case where no installed app handles this intent, which
                    // startActivityForResult reports by throwing ActivityNotFoundException.
                    startActivityForResult(intent, 1);
                }
                catch (Exception e)
                {
                    // No scanner app available to handle the request
                    Dialogs.showError2(getResources().getString(R.string.must_install_barcode), CommentEnterActivity.this);
                }

            }
        });
    }
}
