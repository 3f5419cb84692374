/*
 * Drives the selected element's Parameters, Measurements and Attachments pages through the Shell
 * helper, then reads the project back with saved under the same name given to Shell.open. Capture
 * flows go through addAttachment, which picks a row in the add dialog and returns the request it
 * started. They then go through reply, which delivers that request's result between a pause and a
 * resume of the shell. Tests that change the project wait on its changed flag before reading it
 * back, and closeShell ends the shell after every test.
 */
package mmo.base;

import static mmo.base.Shell.idle;
import static mmo.base.Shell.page;
import static mmo.base.Shell.save;
import static mmo.base.Shell.saved;
import static mmo.base.Shell.select;
import static mmo.base.Shell.shell;
import static mmo.base.Shell.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.measurements.AttachmentsFragment;
import mmo.base.attachments.CommentEnterActivity;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.apat.R;

/** The Parameters, Measurements and Attachments pages of the selected element. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @After
    public void closeShell() {
        Shell.close();
    }

    /**
     * Depth-first search from view for the parameter input whose tag starts with "PARAM_" and
     * whose third "|"-separated part is the id. For a tag "PARAM_a|b|212", split gives ["PARAM_a",
     * "b", "212"], and index 2 matches 212. Returns the first match in child order, or null when
     * none matches.
     */
    private static AutoCompleteTextView field(View view, int parameterId) {
        // A tag starting with "PARAM_" needs at least three "|" parts, otherwise the index 2
        // lookup throws ArrayIndexOutOfBoundsException.
        if (view instanceof AutoCompleteTextView && view.getTag() != null
                && view.getTag().toString().startsWith("PARAM_")
                && view.getTag().toString().split("\\|")[2].equals(String.valueOf(parameterId))) {
            return (AutoCompleteTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AutoCompleteTextView found = field(((ViewGroup) view).getChildAt(i), parameterId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aValueTypedIntoTheParametersFormIsWrittenToTheElement() throws Exception {
        // Each test uses its own project name, and saved later reads back the project stored under
        // that name.
        Shell.open("params");
        select("Kettle");
        // Page 1 holds the parameters form that the lookup in parameters_frame relies on; the
        // tests use page 2 for attachments and page 3 for measurements.
        page(1);
        // 212 is the id both this lookup and the getById check below use, so the typed text and
        // the saved value belong to the same parameter.
        AutoCompleteTextView description = field(shell.findViewById(R.id.parameters_frame), 212);
        description.setText("Blue kettle");
        // Runs the main looper so the text-change handling happens before save is called.
        idle();
        save();

        StructureObject kettle = saved("params").findByGuid("guid-1");
        // The saved text is read as the first DataValue of parameter 212, and the name check
        // confirms guid-1 is still the Kettle element selected above.
        assertEquals("Blue kettle", ((DataValue) kettle.getStructureParameters().getById(212).getValues().get(0)).getRawValue());
        assertEquals("Kettle", kettle.getName());
    }

    @Test
    public void theMeasurementsPageShowsTheElementsMeasurements() throws Exception {
        Shell.open("measured");
        select("Toaster");
        page(3);
        assertTrue(shows(shell.findViewById(R.id.pager), "Visual inspection"));
    }

    /** Picks an attachment type in the add dialog and returns the capture request it starts. */
    private static ShadowActivity.IntentForResult addAttachment(int type, java.util.function.Predicate<Intent> capture) {
        // type is the row position in the add dialog's list; the tests use 0 for a comment, 1 for
        // a photo, 2 for a video and 3 for a recording.
        Shell.menu(R.id.add_attachment);
        ListView types = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        idle();
        ShadowActivity.IntentForResult request;
        // Each call removes a request from the queue, so requests that fail capture are dropped
        // and the loop ends once the queue is empty.
        while ((request = shadowOf(shell).getNextStartedActivityForResult()) != null) {
            if (capture.test(request.intent)) return request;
        }
        throw new AssertionError("no capture started");
    }

    /** The capture screen covers the shell, which takes its result before it resumes. */
    private static void reply(ShadowActivity.IntentForResult request, Intent result) {
        // Pausing first gives the shell the state it has while the capture screen is on top, so
        // the result arrives before onResume runs again.
        Shell.controller.pause();
        shadowOf(shell).receiveResult(request.intent, Activity.RESULT_OK, result);
        Shell.controller.resume();
    }

    @Test
    public void aPhotoAndARecordingAreStoredWithTheElement() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Shell.open("captured");
        select("Kettle");
        page(2);
        ShadowActivity.IntentForResult camera = addAttachment(1,
                intent -> android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        // The camera writes its picture to the file the app asked for.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // pendingImagePath is the file named in the capture request, and a real PNG written there
        // plays the camera's output.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(attachments.AttachmentLauncher.pendingImagePath)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The reply carries no data, so the picture reaches the shell only through the file
        // written above.
        reply(camera, new Intent());
        // Polls until the project no longer reports unsaved changes before the next capture starts
        // or the project is read back.
        Shell.waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());

        ShadowActivity.IntentForResult recorder = addAttachment(3, intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(mmo.base.attachments.RecordAudioActivity.class.getName()));
        // The recorder request names its output file in "target_filename", and three bytes written
        // there make a non-empty recording.
        File recording = new File(recorder.intent.getStringExtra("target_filename"));
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        reply(recorder, new Intent().putExtra("saved_filename", recording.getAbsolutePath()));
        Shell.waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());

        List<String> stored = saved("captured").findByGuid("guid-1").getFileAttachments();
        assertEquals(2, stored.size());
        // Order follows capture order: the photo first as .jpg, then the recording as .3gp.
        assertTrue(stored.get(0).endsWith(".jpg") && stored.get(1).endsWith(".3gp"));
        // Stored paths are relative to the project's folder under Shell.projects, so each one is
        // resolved there and must hold data.
        for (String path : stored) assertTrue(new File(Shell.projects + "/captured/" + path).length() > 0);
    }

    @Test
    public void aRecordingLeftAndResumedEndsWithoutAResult() throws Exception {
        Intent start = new Intent().putExtra("target_filename", File.createTempFile("rec", ".3gp").getAbsolutePath());
        org.robolectric.android.controller.ActivityController<mmo.base.attachments.RecordAudioActivity> recorder =
                org.robolectric.Robolectric.buildActivity(mmo.base.attachments.RecordAudioActivity.class, start).setup();
        // Leaving the recorder and coming back before tapping done is the case under test.
        recorder.pause().resume();

        recorder.get().findViewById(R.id.doneRecording).performClick();

        assertTrue(recorder.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder.get()).getResultCode());
        // Runs the rest of the lifecycle so the activity is destroyed before the test ends.
        recorder.pause().stop().destroy();
    }

    @Test
    public void aVideoIsStoredWithTheElement() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // As on a device, the public Pictures folder lies in the shared storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        Shell.open("filmed");
        select("Kettle");
        page(2);
        ShadowActivity.IntentForResult camera = addAttachment(2,
                intent -> android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction()));
        // The camera writes its video to the file the app asked for.
        Files.write(attachments.AttachmentLauncher.pendingVideoFile.toPath(), new byte[]{1, 2, 3});
        reply(camera, new Intent());
        Shell.waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());

        List<String> stored = saved("filmed").findByGuid("guid-1").getFileAttachments();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).endsWith(".mp4"));
        // Three bytes were written, so a length of 3 shows the stored video kept its content.
        assertEquals(3, new File(Shell.projects + "/filmed/" + stored.get(0)).length());
    }

    @Test
    public void aCommentAttachmentIsAddedOpenedAndDeleted() throws Exception {
        Shell.open("attached");
        select("Kettle");
        page(2);
        // Row 0 is the comment entry, and its request is checked with peek, which leaves it in the
        // queue.
        Shell.menu(R.id.add_attachment);
        ListView types = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        idle();
        ShadowActivity.IntentForResult comment = shadowOf(shell).peekNextStartedActivityForResult();
        assertEquals(CommentEnterActivity.class.getName(), comment.intent.getComponent().getClassName());
        // The comment screen covers the shell, which takes the result before it resumes.
        Shell.controller.pause();
        shadowOf(shell).receiveResult(comment.intent, Activity.RESULT_OK, new Intent().putExtra("comment_text", "Plug cracked"));
        Shell.controller.resume();
        Shell.waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());

        List<String> attachments = saved("attached").findByGuid("guid-1").getFileAttachments();
        assertEquals(1, attachments.size());
        File text = new File(Shell.projects + "/attached/" + attachments.get(0));
        // The attachment file holds exactly the text returned in "comment_text".
        assertEquals("Plug cracked", new String(Files.readAllBytes(text.toPath())));

        // Opening the text attachment edits it in the comment screen.
        page(2);
        ListView list = shell.findViewById(R.id.attachmentListDisplay);
        // Tapping the stored comment opens the comment screen with its text in "existing_text".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        Intent open = shadowOf(shell).getNextStartedActivity();
        assertEquals("Plug cracked", open.getStringExtra("existing_text"));

        // Delete from the long-press action mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // findFirst().get() throws if no AttachmentsFragment is attached.
        AttachmentsFragment attachmentsPage = (AttachmentsFragment) shell.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AttachmentsFragment).findFirst().get();
        attachmentsPage.actionMode.getMenu().performIdentifierAction(R.id.attachment_delete, 0);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed by the file vanishing, polled after the dialog's positive button.
        Shell.waitFor(() -> !text.exists());
        // save writes the project so saved reads the element with an empty attachment list.
        save();
        assertTrue(saved("attached").findByGuid("guid-1").getFileAttachments().isEmpty());
    }
}
