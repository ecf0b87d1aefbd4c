/*
 * Records microphone audio as 16-bit mono PCM at 8000 Hz into a timestamped raw file, converts it
 * to MP3, and opens the audition screen with the MP3 path. A click on the start view creates the
 * file and calls startRecording. That starts the AudioRecord, a writer thread that drains it into
 * the file, and a once-a-second tick through pHandler that advances the timer and progress bar. A
 * second click, or the tick reaching 180 seconds, calls stopRecording. It joins the writer, stops
 * the recorder and runs the LAME conversion on a background thread behind a loading dialog. The
 * back button, onDestroy and stopRecording each join the writer before stopping the shared
 * recorder.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pocketdigi.utils.FLameUtils;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.view.LoadingDialog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BabyRecordActivity extends BasicAppCompatActivity
{

    /**
     * The writer thread's loop reads this flag and the UI thread clears it; volatile makes the
     * writer see the change and leave its loop.
     */
    private volatile boolean isRecording = false;//录音状态
    /**
     * startBufferedWrite sets this and stopBufferedWrite clears it after the join, so null means
     * no writer has been started since the last stop.
     */
    private Thread writeThread;
    private static final int REFRESH_PROGRESS = 1;
    private static final int SAMPLE_RATE = 8000;
    private static final String FILE_PREFIX = "hbb_";
    private static final String FILE_TEMP_PREFIX = "_temp";
    private AudioRecord mRecorder = null;
    private short[] mBuffer;
    private static final String TAG = "BabyRecordActivity";
    /**
     * Prefix for every path built in createDestFileName; no separator is added between it and the
     * file prefix.
     */
    public static final String RECORD_DIR = FileMgr.recordPath;
    /**
     * Static flag read in onResume: when it is set, the screen resets its views and toggle state
     * and then clears the flag.
     */
    public static boolean isBack = false;
    private TextView recordDescTxt;
    private ProgressBar timeBar;
    private TextView timeTxt;
    private ImageView startBtn;
    /**
     * Elapsed recording time in seconds, advanced once per tick by pHandler and reset to 0 by
     * init; it drives the progress bar, the timer text, the 5-second enable rule and the
     * 180-second stop.
     */
    private int curTimeLen;
    private ImageView mBtnBack;
    private AnimationDrawable bgImgAnim;
    /**
     * True while a recording runs, so the next click on the start view stops it instead of
     * starting one.
     */
    private boolean startflag = false;
    /**
     * Path of the current temp .raw file; after a successful conversion it is replaced by the .mp3
     * path that finishRecord passes on. Static, so every instance of this screen shares it.
     */
    private static String mFileName = null;
    private LoadingDialog uploadTipsDlg;

    /**
     * Formats seconds as two-digit minutes and seconds, for example 125 gives 02:05 and 180 gives
     * 03:00.
     */
    public String getTimeTxt(int progress)
    {
        return String.format("%02d:%02d", progress / 60, progress % 60);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_record);
        init();
    }


    @Override
    public void onResume() {
        super.onResume();
        if(isBack)
        {
            // Re-running init puts the timer and progress bar back at zero; startBtn's image and
            // enabled state are left as they are.
            init();
            recordDescTxt.setText("\u70b9\u51fb\u5f00\u59cb");
            isBack = false;
            startflag = false;
        }
    }

    /**
     * The audition image's background must be an AnimationDrawable, or the cast throws. The back
     * listener set here joins the writer, stops and releases any recorder, then closes the screen,
     * so going back discards the recording without converting it.
     */
    private void init()
    {
        curTimeLen = 0;
        super.initLayout(false, "\u5f55\u97f3", true, false, "");
        ImageView bgImg = (ImageView) findViewById(R.id.audition_bg_img);
        bgImgAnim = (AnimationDrawable) bgImg.getBackground();
        startBtn = (ImageView) findViewById(R.id.start_record);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The writer must leave its read loop before stop and release, because it keeps
                // calling read on mRecorder until then.
                stopBufferedWrite();
                if (null != mRecorder)
                {
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                }
                finish();

            }
        });
        timeBar = (ProgressBar) findViewById(R.id.record_progress);
        timeBar.setBackgroundColor(this.getResources().getColor(R.color.progressbar_bgc));
        timeBar.setProgress(0);
        timeTxt = (TextView) findViewById(R.id.playing_time);
        timeTxt.setText("00:00");
        recordDescTxt = (TextView) findViewById(R.id.record_txt_desc);

    }

    /**
     * Handles clicks on the start view: the first click starts a recording and the next one stops
     * it.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.start_record:

                if (startflag)
                {
                    startflag = false;
                    startBtn.setImageResource(R.drawable.micro);
                        // Removes the pending tick before stopRecording, so the timer stops
                        // advancing.
                        pHandler.removeCallbacks(updateProgress);
                        recordDescTxt.setText("\u5b8c\u6210");
                        bgImgAnim.stop();
                        stopRecording();
                }
                else
                {
                    startflag = true;
                    // curTimeLen is 0 at a fresh start, so the view is disabled here; the tick
                    // handler enables it again from 5 seconds on, which makes 5 seconds the
                    // earliest manual stop.
                    if (curTimeLen < 5)
                    {
                        startBtn.setImageResource(R.drawable.micro_no_disable);
                        startBtn.setEnabled(false);

                    }
                    else
                    {
                        startBtn.setImageResource(R.drawable.micro_no);
                        startBtn.setEnabled(true);
                    }
                    // The file must exist before startRecording, whose writer thread opens it
                    // through mFileName.
                    boolean isSuccess = createDestFileName();
                    if(isSuccess)
                    {
                        startRecording();
                        bgImgAnim.start();
                        recordDescTxt.setText("\u70b9\u51fb\u5b8c\u6210");
                    }
                    else
                        Toast.makeText(this,"\u97f3\u9891\u6587\u4ef6\u521b\u5efa\u9519\u8bef",Toast.LENGTH_SHORT).show();

                }
                break;

            default:
                break;

        }
    }



    /**
     * Sends the MP3 path to the audition screen in the resourceUrl extra and closes this one; with
     * SINGLE_TOP, that screen is reused if it is already on top of the task.
     */
    private void finishRecord()
    {
        Intent intent = new Intent();
        intent.putExtra("resourceUrl", mFileName);
        intent.setClass(this, NewBabyShowAuditionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds RECORD_DIR + "hbb_" + current millis + "_temp.raw", for example hbb_12345_temp.raw.
     * It creates missing parent directories and replaces an existing file with an empty one. It
     * returns true unless createNewFile throws an IOException.
     */
    private boolean createDestFileName()
    {
        mFileName = RECORD_DIR + FILE_PREFIX + System.currentTimeMillis() + FILE_TEMP_PREFIX + ".raw";
        boolean isSuccess = false;
        File destFile = new File(mFileName);
        if (!destFile.getParentFile().exists())
        {
            destFile.getParentFile().mkdirs();
        }
        if (destFile.exists())
        {
            destFile.delete();
        }
        try
        {
            destFile.createNewFile();
            isSuccess = true;
        }
        catch (IOException e)
        {

        }
        return isSuccess;
    }

    private void startRecording()
    {

        // getMinBufferSize returns a size in bytes; the same number is used as the short count, so
        // mBuffer holds twice the minimum byte size.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mBuffer = new short[bufferSize];

        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // The recorder must be started, and isRecording set, before the writer thread begins
        // calling read on it.
        mRecorder.startRecording();
        isRecording = true;
        startBufferedWrite(mFileName);

        // Runs the first tick at once; each handled tick posts updateProgress again one second
        // later.
        pHandler.post(updateProgress);
    }

    /**
     * Does nothing when no recorder is held, so a call after the recorder was released has no
     * effect.
     */
    private void stopRecording()
    {

        if (null != mRecorder)
        {

            // The raw file is complete only once the writer thread has flushed and closed it.
            stopBufferedWrite();
            mRecorder.stop();
            if (uploadTipsDlg == null)
            {
                // Not cancelable, so no new recording can start while the conversion runs.
                uploadTipsDlg = new LoadingDialog(this, "\u6b63\u5728\u8f6c\u7801...", false);
            }
            uploadTipsDlg.show();
            // The raw file is mono at SAMPLE_RATE, so the converter is given the same rate.
            final FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
            // For example, .../hbb_12345_temp.raw becomes .../hbb_12345.mp3.
            final String formalPath = mFileName.replace(FILE_TEMP_PREFIX + ".raw",".mp3");
            // The conversion runs on a background thread; its result is handled on the UI thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // mFileName still holds the raw path here; it changes only on the UI thread
                    // after the conversion returns.
                    final boolean isConvertOk = lameUtils.raw2mp3(mFileName, formalPath);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // onDestroy released the recorder meanwhile: the screen is gone.
                            if (mRecorder == null)
                                return;
                            uploadTipsDlg.dismiss();
                            // Only on success are the raw file deleted and the recorder released. On
                            // failure both remain, and the back button or onDestroy releases the
                            // recorder.
                            if(isConvertOk)
                            {
                                File tempF = new File(mFileName);
                                if(tempF.exists())
                                    tempF.delete();
                                // From here on mFileName holds the MP3 path that finishRecord
                                // sends on.
                                mFileName = formalPath;
                                mRecorder.release();
                                mRecorder = null;
                                finishRecord();
                            }
                            else
                                Toast.makeText(BabyRecordActivity.this,"\u8f6c\u7801\u5931\u8d25",1).show();
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Each run sends one REFRESH_PROGRESS message while curTimeLen is at most 180. Beyond that it
     * removes itself, and the tick chain ends.
     */
    private Runnable updateProgress = new Runnable()
    {
        public void run()
        {
            if(curTimeLen<=180)
            {
                Message msg = new Message();
                msg.what = REFRESH_PROGRESS;
                pHandler.sendMessage(msg);
            }
            else
            {
                pHandler.removeCallbacks(this);
                return;
            }
        }
    };

    /**
     * Created with the UI thread's looper during construction, so handleMessage and the posted
     * ticks run there and may touch views.
     */
    private Handler pHandler = new Handler()
    {
        @Override
        public void handleMessage(Message m)
        {
            switch (m.what)
            {
                case REFRESH_PROGRESS:
                    // At 180 seconds the recording is stopped from here. The counter still
                    // advances to 181 and one more tick is posted, which finds 181 above 180 and
                    // ends the chain.
                    if(curTimeLen==180)
                    {
                        startBtn.setImageResource(R.drawable.micro);
                        recordDescTxt.setText("\u5b8c\u6210");
                        stopRecording();
                    }
                    curTimeLen += 1;
                    timeBar.setProgress(curTimeLen);
                    timeTxt.setText(getTimeTxt(curTimeLen));
                    // From the fifth second on, the start view is enabled so it can act as the
                    // stop button.
                    if (curTimeLen >= 5)
                    {
                        startBtn.setImageResource(R.drawable.micro_no);
                        startBtn.setEnabled(true);
                    }
                    pHandler.postDelayed(updateProgress, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Joins the writer, then stops and releases a recorder that is still held. Setting mRecorder
     * to null also makes a pending conversion callback return without acting.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopBufferedWrite();
        if (mRecorder != null)
        {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * writeShort writes big-endian, so the raw file holds big-endian 16-bit samples. The stream is
     * flushed and closed in finally, whether the loop ends through isRecording or through an
     * IOException.
     */
    private void startBufferedWrite(final String path)
    {
        final File file = new File(path);
        writeThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DataOutputStream output = null;
                try
                {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (isRecording)
                    {
                        // read fills at most mBuffer.length samples per call; a negative error
                        // code makes the for loop write nothing.
                        int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < readSize; i++)
                        {
                            output.writeShort(mBuffer[i]);
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (output != null)
                    {
                        try
                        {
                            output.flush();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                output.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        writeThread.start();
    }

    /**
     * Ends the writer thread's loop after its current read and waits until it has flushed and
     * closed the raw file, so the recorder can be stopped and the file converted.
     */
    private void stopBufferedWrite()
    {
        isRecording = false;
        if (writeThread != null)
        {
            try
            {
                writeThread.join();
            }
            catch (InterruptedException e)
            {
                // Sets the interrupt status again so code further up the stack can still see it.
                Thread.currentThread().interrupt();
            }
            writeThread = null;
        }
    }
}
