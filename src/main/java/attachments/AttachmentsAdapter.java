/*
 * Shows a structure's attachment files as list rows, choosing layout and content by media kind.
 * The constructor resolves each name against basePath once and fills paths, files and types
 * index-aligned with fileNames; getItemViewType and getView read those lists by position. Kind
 * codes are 0 image, 1 video, 2 text, 3 audio and 4 unknown. Images get a Glide thumbnail, text
 * rows show the file's contents, unknown rows show the file name, and video and audio rows show a
 * fixed icon.
 */
package attachments;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.util2.MimeTypes;

import logging.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import si.melnerix.apat.R;

import app.util.Dialogs;
import app.util.LogTag;

import com.bumptech.glide.request.RequestOptions;

public class AttachmentsAdapter extends ArrayAdapter {
	public static final String TAG = LogTag.getLogTag()+AttachmentsAdapter.class.getSimpleName();
	
	/**
	 * Layout for text and unknown rows; image, video and audio rows use attachment_list_item_image
	 * instead.
	 */
	public final int layoutResource;
	public final Context context;
	public final List fileNames;
	public final List paths;
	public final List types;
	public final List files;
	public final String basePath;
	/**
	 * Image thumbnails are scaled and center-cropped to 400 by 400 with no fade-in.
	 */
	public final RequestOptions thumbnailOptions = new RequestOptions()
			.encodeQuality(70)
			.override(400, 400)
			.centerCrop().dontAnimate();
	
	public boolean enabled;
	
	/**
	 * Caches a row's views. fileNameView is null for the media layout, and only kinds 2 and 4
	 * write to it.
	 */
	public static class ViewHolder {
		public int position;
		public TextView fileNameView;
		public ImageView thumbnailView;
		public TextView typeView;
	}
	
	/**
	 * Example: basePath "/p/att" and name "docs\a.txt" give "/p/att/docs/a.txt", since backslashes
	 * become slashes. Each file's kind is resolved here, so every video-typed file is opened and
	 * probed once when the adapter is built.
	 */
	public AttachmentsAdapter(Context context, int layoutResource, String basePath, List fileNames) {
		
		super(context, layoutResource, fileNames);
		this.layoutResource = layoutResource;
		this.context = context;
		this.fileNames = fileNames;
		this.paths = new ArrayList();
		this.types = new ArrayList();
		this.files = new ArrayList();
		this.basePath = basePath;
		
		for (String filename: (List<String>)this.fileNames) {
			String absoluteFilename = this.basePath+"/"+filename.replace("\\", "/");
			File f = new File(absoluteFilename);
			this.paths.add(absoluteFilename); 
			files.add(new File(absoluteFilename));
			this.types.add(resolveType(MimeTypes.getMimeType(absoluteFilename), f));
		}
		Log.d(LogTag.getLogTag()+"Attachments", "Calling Attachments adapter");
	}
	
	/**
	 * Treats a file as video when MediaPlayer reports a video height above 0 after prepare; any
	 * failure, including a missing file, yields false. The player is released and the stream is
	 * closed in every case.
	 */
	public static boolean isVideoFile(File fd) {
		boolean videoFile = false;
		int videoheight = 0;
		MediaPlayer mp = null;
		FileInputStream fis = null;
		try {
			mp = new MediaPlayer();

			try {
				fis = new FileInputStream(fd);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(LogTag.getLogTag(),"Attchment not found> " + e.getMessage());
				AppLogger.getInstance().log("Attachments not found");
				Dialogs.showToastApp("Attachments are not found.");
			}
			mp.setDataSource(fis.getFD());

			mp.prepare();
			videoheight = mp.getVideoHeight();

		} catch (Exception e) {
			Log.e(LogTag.getLogTag(), "Exception trying to determine if 3gp file is video.", e);
		} finally {
			if (mp != null) {
				mp.release();
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (videoheight>0) {
			videoFile = true;
		}
		return videoFile;
	}
	
	
	// 0 image, 1 video, 2 text, 3 audio, 4 unknown
	public Integer resolveType(String mimeType, File fd) {
		int type = 4;
		if (mimeType.contains("image")) {type=0;}
		else if (mimeType.contains("video")) {
		    if (isVideoFile(fd)){type=1;}
		    else { type = 3;}
		}
		else if (mimeType.contains("audio")) {type=3;}
		else if (mimeType.contains("text")) {type=2;}
		else {type=4;}
		return type;
	}
	
	/**
	 * Returns the file's lines joined with "\n"; a missing or unreadable file returns an error
	 * message as text instead of throwing. Example: "a\r\nb" reads as "a\nb\n" and comes back as
	 * "a\nb", and an empty file gives "".
	 */
	public String readTextFile(String absoluteFilename) {
		StringBuilder text = new StringBuilder();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(absoluteFilename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "Error reading. File missing";
		}
		String line;
		String result;
		try {
			while ((line = br.readLine()) != null) {
			    text.append(line+"\n");
			}
			result = text.toString();
		} catch (IOException e) {
			e.printStackTrace();
			result = "Error reading.";
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// drops the last character, normally the trailing line break
		if(result.length()>0){return result.substring(0,result.length()-1);}
		return result;
	}
	
	/**
	 * One view type per kind code 0 to 4, so a recycled row always comes from the same kind and
	 * layout.
	 */
	@Override    
    public int getViewTypeCount() {
        return 5;
    }

    // Returns the type of a view that the object at index `position` should use for display.
    @Override
    public int getItemViewType(int position) {
       return (int)this.types.get(position);
    }
	
	/**
	 * A fresh row is inflated according to its kind, while a recycled row keeps the holder it got
	 * at creation, whose position is not updated. The content is then filled from the path, file
	 * and type at this position.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View row = view;
		ViewHolder holder = null;
		int type = getItemViewType(position);
		
		// context must be an Activity, because the inflater is taken from it.
		LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
		
			if (view == null) {
		        switch (type) {
	            case 2:
	            case 4:
	            	row = inflater.inflate(layoutResource, parent, false);
	            	holder = new ViewHolder();
					holder.fileNameView = (TextView) row.findViewById(R.id.attachmentFileName);
					holder.thumbnailView = (ImageView)row.findViewById(R.id.attachmentThumbnail);
					holder.typeView = (TextView)row.findViewById(R.id.attachmentType);
					holder.position=position;
					row.setTag(holder);
					
	                break;
	            case 0:
	            case 1:
	            case 3:
	            	row = inflater.inflate(R.layout.attachment_list_item_image, parent, false);
	            	holder = new ViewHolder();
					holder.fileNameView = null;
					holder.thumbnailView = (ImageView)row.findViewById(R.id.attachmentThumbnail);
					holder.typeView = (TextView)row.findViewById(R.id.attachmentType);
					holder.position=position;
					row.setTag(holder);
					
	                break;
		        }
		        
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String absoluteFilename = (String)paths.get(position);
			File fileDescriptor = (File)files.get(position);
			int attachmentType = (int)this.types.get(position);
			
			switch(attachmentType) {
		    	case 0:
		    		holder.thumbnailView.setMaxHeight(400);
		    		holder.thumbnailView.setMaxHeight(400);
		    		// Glide loads and crops the image asynchronously into the view.
		    		Glide.with(context)
		    			.load(absoluteFilename)
		    			.apply(thumbnailOptions)
		    			.into(holder.thumbnailView)
		    			;
		    		holder.typeView.setText("IMAGE");
		            break;
		    	case 1:
		            holder.thumbnailView.setImageResource(R.drawable.video);
		    		
		    		holder.typeView.setText("VIDEO");
		             break;
		    	case 2:
		    		
		    		holder.thumbnailView.setImageResource(R.drawable.document1);
		    		holder.typeView.setText("TEXT");
		    		// The whole text file is read again on every bind, on the thread that calls
		    		// getView.
		    		holder.fileNameView.setText(readTextFile(absoluteFilename));
		    		
		             break;
		    	case 4:
		    		holder.thumbnailView.setImageResource(R.drawable.document1);
		    		holder.typeView.setText("UNKNOWN");
		    		// Unknown kinds show only the file name, not the full path.
		    		holder.fileNameView.setText(fileDescriptor.getName());
		             break;
		    	case 3:
		    		holder.thumbnailView.setImageResource(R.drawable.audio_wave);
		    		holder.typeView.setText("AUDIO");
		             break;	
	    	}

		return row;
	}
}
