/*
 * Takes QR code text typed into a field and returns it to the calling activity as a scan result.
 * Pressing Enter returns the text with RESULT_OK even if it is empty. The OK button returns
 * RESULT_CANCELED when the text is empty, and the cancel button always returns an empty cancel.
 * Each time the activity resumes, it shows an error unless the language from DebugLog starts with
 * "en".
 */
package quariLia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DebugLog;
import app.util.Dialogs;

import si.melnerix.apat.R;

public class externalBtQRdialog extends AppCompatActivity {
    public EditText qrContent;

    /**
     * The extras use the keys SCAN_RESULT and SCAN_RESULT_FORMAT, with the format fixed to
     * QR_CODE; finish then closes the activity.
     */
    public final void returnResult(String code, int returnCode){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SCAN_RESULT", code);
        returnIntent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        setResult(returnCode, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_bt_qrdialog);

        qrContent = (EditText)findViewById(R.id.qr_content);
        qrContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only key-down acts, so one Enter press returns once rather than on both down and
                // up.
                if ((keyEvent.getAction()==KeyEvent.ACTION_DOWN)){
                    switch (i){
                        case KeyEvent.KEYCODE_ENTER:
                            returnResult(qrContent.getText().toString(), RESULT_OK);
                            break;
                    }
                }
                // Returning false leaves the key event unconsumed, so the field still handles it.
                return false;
            }
        });

        Button button = (Button)findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String resultText = qrContent.getText().toString();
                // Empty text counts as a cancel, but the empty string is still sent as the result.
                if (!resultText.isEmpty())
                    returnResult(resultText, RESULT_OK);
                else
                    returnResult(resultText, RESULT_CANCELED);
            }
        });

        button =(Button)findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               returnResult("", RESULT_CANCELED);
            }
        });
    }

    @Override
    public void onResume(){
        String lang = DebugLog.getLanguage(this);
        // The check runs on every resume, so the message comes back each time the activity returns
        // to the foreground while the language does not start with "en".
        if (!lang.startsWith("en")){
            Dialogs.showErrorMessage(this, getString(R.string.keyboard_device_should_be_set_to_english));
        }
        super.onResume();
    }

}
