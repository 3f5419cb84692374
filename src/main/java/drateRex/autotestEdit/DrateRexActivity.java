/*
 * Shows the autotest editor as its own screen when the layout has a single pane. onCreate reads
 * the autotest id, instrument type, welding flag and firmware version from the extras
 * AutotestActivity sets. It then adds a DrateRexFragment2 as the whole content. If the selection
 * frame is visible, meaning two panes, it finishes at once so that the selection screen hosts the
 * editor.
 */
package drateRex.autotestEdit;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.autotest2.DrateRexFragment2;

import si.melnerix.apat.R;

public class DrateRexActivity extends AppCompatActivity
{
    public String pendingText = null;

    public boolean finishedFromSelection;
    public long autotestId;

    /**
     * AutotestActivity fills these extras; WELDING and FW_VERSION also match the literal keys it
     * reads itself.
     */
    public final static String AUTOTEST_ID = "si.melnerix.AUTOTEST_ID";

    public final static String AUTOTEST_TYPE = "si.melnerix.AUTOTEST_TYPE";

    public final static String WELDING = "si.melnerix.autotest.welding";


    public final static String FW_VERSION = "si.melnerix.autotest.fwversion";

    public int autotestType;
    public boolean welding;

    public double fwVersion;

    public DrateRexFragment2 editorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        autotestId = -1;
        finishedFromSelection = false;

        /* Request the progress bar to be shown in the title */
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.autotest_editor_activity);

        /* Check if we are still in one-pane view, otherwise back to the autotest selection */
        View frame = findViewById(R.id.autotestSelectionFragmentFrame);

        if ((frame != null) && (frame.getVisibility() == View.VISIBLE))
        {
            finishedFromSelection = true;
            finish();
            return;
        }


        if (!finishedFromSelection)
        {
            // Only on first creation; after recreation the FragmentManager restores the editor,
            // and adding one here would duplicate it.
            if (savedInstanceState == null)
            { // Init

                autotestId = getIntent().getLongExtra(AUTOTEST_ID, -1);
                autotestType = getIntent().getIntExtra(AUTOTEST_TYPE, 0x56);
                welding = getIntent().getBooleanExtra(WELDING, false);
                fwVersion = getIntent().getDoubleExtra(FW_VERSION, 0);

                DrateRexFragment2 editorFragment = new DrateRexFragment2();
                this.editorFragment = editorFragment.newInstance(autotestId, autotestType, welding, false, fwVersion);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.editorFragment, "EditorFragment").commit();
            }
        }
    }

}
