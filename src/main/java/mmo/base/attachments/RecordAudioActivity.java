/*
 * Records microphone audio as 3GPP/AMR-NB to the path given in the target_filename extra, with an
 * elapsed-time counter refreshed every second. Recording starts in onCreate. The done button stops
 * and releases the recorder, and it returns saved_filename with RESULT_OK only if stop succeeded;
 * otherwise the caller receives RESULT_CANCELED. onPause also releases the recorder, and both
 * paths set it to null so it is never released twice. onDestroy cancels the timer.
 */
package mmo.base.attachments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OutputFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import logging.AppLogger;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import app.util.Dialogs;
import app.util.LogTag;

import si.melnerix.apat.R;

public class RecordAudioActivity extends Activity
{
    public static final String TAG = (LogTag.getLogTag() + RecordAudioActivity.class.getSimpleName());

    /**
     * Null once released by the done button or onPause; every use checks for null first.
     */
    public MediaRecorder recorder = null;
    /**
     * Wall-clock start time, read by the timer to compute elapsed seconds.
     */
    public long startTimeMillis;
    private Timer timer;

    public static String formatElapsed(int tSeconds)
    {
        return RecordAudioActivity.formatDuration(tSeconds);
    }

    public static String formatDuration(int tSeconds)
    {
        // Example: 125 gives "2:05" and 59 gives "0:59"; minutes never roll into hours, so 3600
        // gives "60:00".
        int minutes = tSeconds / 60;
        int seconds = tSeconds % 60;
        return minutes + ":" + String.format("%02d", seconds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_recordaudio);

        String filename = getIntent().getStringExtra("target_filename");

        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source before format, format before output file and
        // encoder, and all of them before prepare.
        recorder.setAudioSource(AudioSource.MIC);
        recorder.setOutputFormat(OutputFormat.THREE_GPP);
        recorder.setOutputFile(filename);
        recorder.setAudioEncoder(AudioEncoder.AMR_NB);

        try
        {
            // If prepare fails, the error is shown and logged, but execution continues and start
            // is still attempted.
            recorder.prepare();
        }
        catch (Exception e)
        {
            Dialogs.showError2(e.getMessage(), RecordAudioActivity.this);
            Log.e(TAG, "Error recerd audio:" + e.getMessage());
            AppLogger.getInstance().log("Error recerd audio:" + e.getMessage());
        }

        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        try
        {
            recorder.start();
        }
        catch (Exception e)
        {
            Dialogs.showError2(e.getMessage(), RecordAudioActivity.this);
        }

        findViewById(R.id.doneRecording).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean stopped = false;
                if (null != recorder)
                {
                    try
                    {
                        // stop throws RuntimeException when no valid audio was captured, for
                        // example when done is pressed right after start; stopped then stays false
                        // and no result is set.
                        recorder.stop();
                        stopped = true;
                    }
                    catch (RuntimeException e)
                    {
                        Log.e(TAG, "Error stopping audio:" + e.getMessage());
                    }
                    // Release runs whether or not stop succeeded.
                    recorder.release();
                    recorder = null;
                }

                // Return the recorded file name
                if (stopped)
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("saved_filename", getIntent().getStringExtra("target_filename"));
                    RecordAudioActivity.this.setResult(RESULT_OK, returnIntent);
                }

                // If no result was set, the caller receives RESULT_CANCELED.
                RecordAudioActivity.this.finish();
            }
        });


        // Update the elapsed recording time every second
        final Handler handler = new Handler();
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //Update UI
                        TextView timeCounter = ((TextView)RecordAudioActivity.this.findViewById(R.id.timeCounter));
                        // Elapsed milliseconds are truncated to whole seconds: 61900 ms becomes
                        // 61, shown as "1:01".
                        timeCounter.setText(formatElapsed((int) ((Calendar.getInstance().getTimeInMillis() - startTimeMillis) / 1000)));

                    }
                });
            }
        };

        // Runs with no initial delay and then every 1000 ms, so the counter appears at once.
        timer.schedule(doAsynchronousTask, 0, 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (null != recorder)
        {
            // After a pause the recorder is gone; pressing done later finds it null, leaves
            // stopped false and finishes with no result.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroy()
    {
        if (null != timer)
        {
            // Cancelling stops further ticks, so nothing new is posted to the destroyed activity's
            // views.
            timer.cancel();
        }
        super.onDestroy();
    }
}
