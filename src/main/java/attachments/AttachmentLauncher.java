/*
 * Starts comment, photo, video and audio capture for the active project and turns each result into
 * a file attached to a structure object. The picker dialog maps rows 0 to 3 onto the launch
 * methods, and each start calls startActivityForResult with its own code: 2002 comment, 2003
 * photo, 2004 audio, 2005 video. Photo and video starts keep their target file in static fields
 * that onPhotoResult and onVideoResult read later. So a start must come before its handler, and a
 * second start replaces the stored target. On success the handlers copy or write the media under a
 * getAttachmentFilename name and append its path to the structure's attachments, except that a
 * comment for an existing file is overwritten in place.
 */
package attachments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.util2.MimeTypes;

import logging.AppLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import mmo.base.attachments.CommentEnterActivity;
import mmo.base.attachments.RecordAudioActivity;

import app.result.StructureResultHelper;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFAttachemntsHelpers;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;

import app.util.Dialogs;
import app.util.LogTag;

/**
 * Holds only static members and static state, so every caller shares the same pending photo and
 * video targets.
 */
public abstract class AttachmentLauncher {
	/**
	 * Tag used by the log call in onCommentResult; the other handlers log under LogTag.getLogTag()
	 * instead.
	 */
	public static String logTag="APAT: "+AttachmentLauncher.class.getSimpleName();

	/**
	 * The four launch methods are what the picker dialog's click handler calls; each forwards to
	 * the matching start method.
	 */
	public static void launchComment(MainPagerActivity activity) {
		startCommentEnter(activity);
	}

	public static void launchPhoto(MainPagerActivity activity) {
		startPhotoCapture(activity);
	}

	public static void launchVideo(MainPagerActivity activity) {
		startVideoCapture(activity);
	}

	public static void launchAudio(MainPagerActivity activity) {
		startAudioRecording(activity);
	}

	/**
	 * Needs mounted external storage, otherwise it shows an error and starts nothing. The target
	 * is a random-UUID .3gp name in the project's attachments folder, passed as the
	 * target_filename extra. onAudioResult later takes the recording's location from the
	 * saved_filename extra rather than recomputing it.
	 */
	public static void startAudioRecording(MainPagerActivity activity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Dialogs.showError2(activity.getString(R.string.sdcard_must_be_mounted), activity);
			return;
		}
		String filename = PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath())+"/"+UUID.randomUUID().toString()+ ".3gp";
		Intent intent = new Intent(activity, RecordAudioActivity.class);
		intent.putExtra("target_filename", filename);
		// Request code 2004 identifies this launch when its result comes back to the activity.
		activity.startActivityForResult(intent, 2004);
	}
	
	/**
	 * Absolute path the camera is told to write to. It is set by startPhotoCapture and read by
	 * onPhotoResult, stays null until the first capture and holds only the latest one.
	 */
	public static String pendingImagePath;
	public static void startPhotoCapture(MainPagerActivity activity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Dialogs.showError2(activity.getString(R.string.sdcard_must_be_mounted), activity);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A random temporary name; onPhotoResult copies the picture to its final structure-based
		// name and then deletes this file.
		pendingImagePath = PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath())+"/"+UUID.randomUUID().toString()+ ".jpg";
		// The camera app receives a content URI rather than a file path;
		// FileProvider.getUriForFile throws IllegalArgumentException if the authority or the
		// file's folder is not configured for the provider.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(activity, "si.melnerix.apat.provider",new File(pendingImagePath)) ) ;
		activity.startActivityForResult(intent, 2003);
		
	}
	
	/**
	 * No storage check is needed here because nothing is written until onCommentResult, which
	 * reads comment_text and, for edits, existing_file_filename from the result.
	 */
	public static void startCommentEnter(MainPagerActivity activity) {
		Intent intent = new Intent(activity, CommentEnterActivity.class);
		intent.putExtra("multi_line", true);
		activity.startActivityForResult(intent, 2002);
	}
	
	/**
	 * Target of the pending video capture, set by createVideoUri and copied from by onVideoResult;
	 * pendingVideoUri is the content URI handed to the camera for that same file.
	 */
	public static File pendingVideoFile;
	public static Uri pendingVideoUri;
	
	public static void startVideoCapture(MainPagerActivity activity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Dialogs.showError2(activity.getString(R.string.sdcard_must_be_mounted), activity);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		pendingVideoUri = createVideoUri(activity);
		// createVideoUri returns null when the storage folder cannot be created, and that case is
		// reported with the same storage message.
		if (pendingVideoUri == null) {
			Dialogs.showError2(activity.getString(R.string.sdcard_must_be_mounted), activity);
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingVideoUri);
		activity.startActivityForResult(intent, 2005);
	}
	
	/**
	 * Shows a single-choice list of the four attachment kinds. The row order in getView (0
	 * comment, 1 picture, 2 video, 3 audio) must match the order tested in onClick, and the -1
	 * checked index leaves no row preselected.
	 */
	public static void showAttachmentTypeDialog(MainPagerActivity activity) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder
			.setTitle(activity.getString(R.string.pick_attach_type));
		alertDialogBuilder.setSingleChoiceItems(new BaseAdapter() {
			@Override
			public int getCount() {
				// Must equal the number of cases handled in getView and onClick.
				return 4;
			}
			
			@Override
			public Object getItem(int pos) {
				return pos;
			}
			
			@Override
			public long getItemId(int pos) {
				return pos;
			}
			
			@Override
			public View getView(int pos, View convertView, ViewGroup arg2) {
				// A recycled row is reused as is; a fresh one is inflated without a parent.
				if(convertView==null)
					convertView=LayoutInflater.from(activity).inflate(R.layout.attachmenttype_listitem, null);
				// getCount keeps pos within 0 to 3, so each case sets both the icon and the label
				// resource.
				int rid=0,rseq=0;
				switch(pos) {
				case 3:
					rid= R.drawable.audio_record_logo;
					rseq=R.string.attach_audio;
					break;
				case 2:
					rid= R.drawable.video_record_logo;
					rseq=R.string.attach_video;
					break;
				case 1:
					rid= R.drawable.picture_icon;
					rseq=R.string.attach_picture;
					break;
				case 0:
					rid= R.drawable.comment_icon;
					rseq=R.string.attach_comment;
					break;
				}
				((ImageView)convertView.findViewById(R.id.icon)).setImageResource(rid);
				((TextView)convertView.findViewById(R.id.desc)).setText(activity.getString(rseq));
				return convertView;
			}
		},-1,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index, numbered the same way as in getView.
				if(which==0) launchComment(activity);
				else if(which==1) launchPhoto(activity);
				else if(which==2) launchVideo(activity);
				else if(which==3) launchAudio(activity);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	
	/**
	 * Sets pendingVideoFile as a side effect, and returns null instead of a URI when no file could
	 * be prepared.
	 */
	public static Uri createVideoUri(Context context){
		pendingVideoFile = createVideoFile();
		if (pendingVideoFile == null) return null;
		return FileProvider.getUriForFile(context, "si.melnerix.apat.provider", pendingVideoFile);
	}

	
		/**
		 * Builds, but does not create, an .mp4 file in an apatStorage folder under the public
		 * Pictures directory, named from the current time. For a capture at 14:05:09 the name ends
		 * in _140509.mp4, so two calls within the same second give the same file.
		 */
		public static File createVideoFile() {
		File directory = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "apatStorage");

		// An existing folder passes without calling mkdirs; only a missing folder that mkdirs
		// cannot create yields null.
		if(!directory.exists() && !directory.mkdirs()){
			Log.d("apatStorage", "failed to create directory");
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File videoFile = new File(directory.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		return videoFile;
	}
	
	/**
	 * Acts only on RESULT_OK. It copies the recorded file to the structure's attachment name,
	 * deletes the temporary recording and appends the relative path. If the copy throws, the error
	 * is logged, the temporary file stays and nothing is appended.
	 */
	public static void onAudioResult(int resultCode, Intent data, MainPagerActivity activity, StructureResultHelper helper) {
		if (resultCode == Activity.RESULT_OK) {
			String tempFilename = data.getExtras().getString("saved_filename");
			// copy the recording to the attachment name of the active structure
			String newName = PADFAttachemntsHelpers.getAttachmentFilename(helper.getStructureObject(), ".3gp");
			try {
				MimeTypes.copyFile(
						new File(tempFilename), 
						new File(PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath()) + "/" +  newName));
				(new File(tempFilename)).delete();
				// The stored path is relative to the project but built from the same folder the
				// copy went to.
				String path = PADFAttachemntsHelpers.getAttachmentsFolderRelativePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath())+"/"+newName;
				helper.getStructureObject().getFileAttachments().add(path);
			} catch (IOException e) {
				Log.e(LogTag.getLogTag(),e.getMessage());
			}
		}
	}
	
	/**
	 * On RESULT_OK, a non-null existing_file_filename means an edited comment: that file is
	 * overwritten and the attachment list is left alone. Otherwise a new .txt file named by
	 * getAttachmentFilename is written and recorded with a docs/ prefix. Any exception is logged
	 * and shown to the user; RESULT_CANCELED and other codes do nothing.
	 */
	public static void onCommentResult(int resultCode, Intent data, MainPagerActivity activity, StructureResultHelper helper) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String commentText = data.getExtras().getString("comment_text");
			String existingFileAbsolutePath = data.getExtras().getString("existing_file_filename");
			try {
				if(existingFileAbsolutePath!=null)
				{
					// FileWriter truncates the file, so the new text replaces the old text instead
					// of being appended.
					FileWriter ostream = new FileWriter(existingFileAbsolutePath);
					BufferedWriter out = new BufferedWriter(ostream);
				    out.write(commentText);
				    out.flush();
				    out.close();
				}
				else
				{
					// no existing file
					String newFileName = new StringBuilder().
							append(PADFAttachemntsHelpers.getAttachmentFilename(helper.getStructureObject(), ".txt")).
							toString();
					FileWriter ostream = new FileWriter(PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().getAbsolutPathAttachmentsFolder())+"/"+newFileName);
					BufferedWriter out = new BufferedWriter(ostream);
					out.write(commentText);
					out.flush();
					out.close();
					String path = "docs/" +newFileName;
					helper.getStructureObject().getFileAttachments().add(path);
				}
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
				Dialogs.showError2(e.getMessage(), activity);
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		}
	}
	
	/**
	 * Takes no Intent because the camera wrote straight to pendingImagePath. On RESULT_OK the
	 * picture is copied to the structure's .jpg name, the temporary file is deleted, the relative
	 * path is appended and compression is started on the copy.
	 */
	public static void onPhotoResult(int resultCode, MainPagerActivity activity,StructureResultHelper helper) {
		if ( resultCode == Activity.RESULT_OK) {
			String newFileName;
			if (activity == null)  {
				AppLogger.getInstance().log(String.format("handlePhotoTaken: Activity is %s,activeElement is %s ", activity, helper));
			}
			if (helper==null)  {
				AppLogger.getInstance().log(String.format("handlePhotoTaken:activeElement is %s ", helper));
			}

			newFileName = PADFAttachemntsHelpers.getAttachmentFilename(helper.getStructureObject(), ".jpg");
			try {
				// The same absolute folder serves as the copy destination and as the compression
				// task's input folder.
				String attachementsDestFolder = PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath());
				MimeTypes.copyFile(new File(pendingImagePath), new File(
						attachementsDestFolder + 
						"/" +  newFileName));
				
				(new File(pendingImagePath)).delete();
				

				String path = PADFAttachemntsHelpers.getAttachmentsFolderRelativePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath())+"/"+newFileName;
				helper.getStructureObject().getFileAttachments().add(path);
				// The compression level is kept as a string in the apat preferences and defaults
				// to "70" when unset.
				SharedPreferences settings = activity.getSharedPreferences("apat", Context.MODE_PRIVATE);
				String perc = settings.getString("picture_compression", "70");
				// hands the copied picture and its compression setting to a background task
				new CompressImageTask().execute(
						attachementsDestFolder,
						newFileName,
						perc
				);
			} catch (IOException e) {
				// When the copy fails nothing is appended and no compression starts.
				Log.e(LogTag.getLogTag(),e.getMessage());
				AppLogger.getInstance().logException(e);
			}
		}	
	}
	
	/**
	 * On RESULT_OK copies pendingVideoFile to the structure's .mp4 name. data is not read, since
	 * the camera wrote to the URI given at start, and a failed copy is only logged.
	 */
	public static void onVideoResult(int resultCode, Intent data, MainPagerActivity activity, StructureResultHelper helper) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String newFileName = PADFAttachemntsHelpers.getAttachmentFilename(helper.getStructureObject(), ".mp4");
			try {
				MimeTypes.copyFile(pendingVideoFile, new File(PADFAttachemntsHelpers.getAttachmentsFolderAbsolutePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath()) + "/" + newFileName));
				// The path is recorded only when the copy above succeeded.
				String path = PADFAttachemntsHelpers.getAttachmentsFolderRelativePath(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath()) +"/" + newFileName;
				helper.getStructureObject().getFileAttachments().add(path);
			} catch (IOException e) {
				Log.e(LogTag.getLogTag(),e.getMessage());
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		}
	}
	
}
