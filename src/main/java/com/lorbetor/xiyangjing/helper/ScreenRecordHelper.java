/*
 * Drives a single screen capture session. A per-API-level native library is copied into the app's
 * cache and launched through shell commands, the microphone can be recorded to a separate 3GP
 * file, and the two files are muxed into one MP4 that is stored in the database. startRecording
 * fixes all file paths from one timestamp and hands the helper to a RecordTask on its own thread
 * pool. stopRecording ends the session and releases the audio recorder. A flag file in the cache
 * is created before the capture command runs and deleted on stop; together with the running field
 * it tells waiting from recording.
 */
package com.lorbetor.xiyangjing.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.activity.RecordSettingActivity;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;
import com.lorbetor.xiyangjing.service.RecordingService;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.StatisticsManager;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenRecordHelper {

	private static ScreenRecordHelper instance = null;

	
	private static final String appDataDir = "/data/data/" + ApplicationWrapper.getInstance().packageName;
	private static final String cacheDir = appDataDir + "/cache";
	// Its presence marks a capture that is actually running
	private static final String flagFilePath = cacheDir + "/scflag";
	private static final String libDir = appDataDir + "/lib";
	/**
	 * The library name carries the API level, so on API 19 it is libscr19.so, and the copy in the
	 * cache keeps that name.
	 */
	private static final String soSourcePath = libDir + "/libscr" + Build.VERSION.SDK_INT + ".so";
	private static final String soDestPath = cacheDir + "/libscr" + Build.VERSION.SDK_INT + ".so";
	
	String recordCommand;
	String packageName;
	RecordStopListener listener = null;
	RecordStopListener defaultListener = null;
	long delayMillis = 0;
	boolean voiceEnabled = true;
	
	private MediaRecorder recorder = null;
	boolean running = false;
	private boolean pending = false;
	boolean stopped = false;
	
	String fileBaseName = "";
	
	String videoPath = "";
	
	String audioPath = "";
	
	String finalPath = "";

	/**
	 * The default listener is a RecordStopHandler bound to this helper, made once with the
	 * singleton.
	 */
	private ScreenRecordHelper(){
		defaultListener = new RecordStopHandler(this);
	}

	public static ScreenRecordHelper getInstance(){
		if(instance == null){
			instance = new ScreenRecordHelper();
		}
		return instance;
	}

	/**
	 * Makes the cache directory if needed and copies the library there, but only returns the chmod
	 * command that makes the copy executable; the caller has to run that command before the
	 * library can be launched.
	 */
	public String prepareLibrary(){
		File dir = new File(cacheDir);
		if(!dir.exists()) dir.mkdirs();
		LogUtils.debug("ScreenrecordHelper", "chmod: SO_SRC_File " + soSourcePath);
		LogUtils.debug("ScreenrecordHelper", "chmod: SO_DEST_FILE " + soDestPath);
		FileUtils.copyFile(new File(soSourcePath), new File(soDestPath));
		return "chmod 755 " + soDestPath;
	}

	/**
	 * Returns the singleton rather than this, which is the same object, so setter calls can chain.
	 */
	public ScreenRecordHelper setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
		return instance;
	}

	public void startRecording(long delayMillis, RecordStopListener recordListener){
		StatisticsManager.getInstance().add("k_sr_start");
		// Cleared so that stopRecording fills it from the app in front if nothing sets it first.
		packageName = null;
		// Sound follows the setting only on API 18 and above, where an unset setting means on;
		// below that it is forced off.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			voiceEnabled = PreferenceHelper.getPreferences().getBoolean("setting_record_voice", true);
		}else{
			voiceEnabled = false;
		}
		this.setDelayMillis(delayMillis);
		this.startRecording(recordListener);
	}

	public void startRecording(RecordStopListener recordListener){
		// A null listener keeps the one from an earlier call.
		if(recordListener != null){
			this.listener = recordListener;
		}
		// When a session is already active, only the listener changes and no new task starts.
		if(!this.isActive()){
			// running is set before the task runs, so isActive is true at once and a second start
			// is ignored.
			running = true;
			RecordingService.onRecordStart();
			
			// One timestamp names all three files, e.g. base T gives T.mp4 in tempVideoDir, T.3gp
			// in hiddenRootDir and T.mp4 in videoDir, so they can be matched to each other.
			fileBaseName = FileUtils.currentTimestamp();
			
			videoPath = "/sdcard/" + FileUtils.tempVideoDir + fileBaseName + ".mp4";
			
			audioPath = FileUtils.hiddenRootDir + fileBaseName + ".3gp";
			
			finalPath = "/sdcard/" + FileUtils.appDir + File.separator + FileUtils.videoDir + fileBaseName + ".mp4";
			
			LogUtils.debug("ScreenrecordHelper", "mFilename = "+fileBaseName+"   video = "+videoPath+"   audio = "+audioPath+"   final = "+finalPath);
			
			RecordTask task = new RecordTask(this);
			// A fresh pool of ten threads with a ten second keep-alive is made for each session.
			ThreadPoolExecutor exec = new ThreadPoolExecutor(10, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			task.executeOnExecutor(exec);
			// The pool ends once the recording has run.
			exec.shutdown();
		}
	}

	public void stopRecording(){
		LogUtils.debug("ScreenrecordHelper", "stop record");

		// Returns early when nothing is active or a stop has already run, so repeated calls change
		// nothing.
		if(!this.isActive()) return;
		if(stopped) return;

		LogUtils.debug("ScreenrecordHelper","stop: " + flagFilePath);
		// Deleting the flag file turns isRecording false and isWaiting true while running stays
		// set.
		File flagFile = new File(flagFilePath);
		if(flagFile.exists()){
			LogUtils.debug("ScreenrecordHelper","stop: delete file is " + flagFile.delete());
		}
		this.stopped = true;
		RecordingService.onRecordStop();
		RecordingService.onRecordFinish();
		// A failure in stop, reset or release is only logged, and the recorder is cleared in
		// finally whatever happens.
		if(recorder != null){
			try{
				recorder.stop();
				recorder.reset();
				recorder.release();
			}catch(Exception e){
				LogUtils.error("ScreenrecordHelper", "stop: " + e.toString());
			}finally{
				recorder = null;
			}
		}

		// The package name comes from the top app at stop time only if nothing set it; saveFile
		// uses it for the statistics key and the database row.
		if(TextUtils.isEmpty(packageName)){
			packageName = AppUtils.getTopPackageNameOrEmpty();		
		}
	}

	/**
	 * Recreates the flag file, then builds and runs the capture command; the result is what the
	 * shell executor returns, or false if the flag file cannot be created.
	 */
	boolean recordWithScreenrecord18(String sFilePath){
		LogUtils.debug("ScreenrecordHelper", "screenrecord18: " + flagFilePath);
		File flagFile = new File(flagFilePath);
		if(flagFile.exists()){
			LogUtils.debug("ScreenrecordHelper","screenrecord18: delete file is " + flagFile.delete());
		}

		boolean result = false;

		try {
			LogUtils.debug("ScreenrecordHelper","screenrecord18: create file is " + flagFile.createNewFile());
			HashMap<String, String> params = RecordSettingActivity.getRecordParams();
			float sizeFactor = Float.valueOf(params.get("sizepoint"));
			String command = soDestPath;
			// The screen size is scaled by the sizepoint factor and truncated, e.g. factor 0.5 on
			// a 1080 by 1920 screen gives --size 540x960.
			command += " --size " + (int)(sizeFactor * ScreenWrapper.getInstance().getScreenWidth()) + "x" + (int)(sizeFactor * ScreenWrapper.getInstance().getScreenHeight());
			command += " --bit-rate " + params.get("bitrate");
			command += " --fps " + params.get("fps");
			command += " " + sFilePath;
			LogUtils.debug("ScreenrecordHelper",command);
			result = ShellExecutor.execute(command);
		} catch (IOException e) {
			LogUtils.error("ScreenrecordHelper", "screenrecord18: " + e.toString());
		}
		return result;
	}

	/**
	 * Used in two steps: with reuse false it recreates the flag file and only builds
	 * recordCommand, returning true without running it; a later call with reuse true runs that
	 * stored command and returns its result.
	 */
	boolean prepareScreenrecord16(boolean reuse, String sFilePath){
		LogUtils.debug("ScreenrecordHelper", "screenrecord18: " + flagFilePath);
		boolean result = false;

		if(reuse){
			result = ShellExecutor.execute(recordCommand);
		}else{
			File flagFile = new File(flagFilePath);
			if(flagFile.exists()){
				LogUtils.debug("ScreenrecordHelper", "screenrecord16: delete file is " + flagFile.delete());
			}

			try{
				LogUtils.debug("ScreenrecordHelper", "screenrecord16: create file is " + flagFile.createNewFile());
				HashMap<String, String> params = RecordSettingActivity.getRecordParams();
				recordCommand = soDestPath;
				// Here sizepoint is passed through as text, not multiplied by the screen size.
				recordCommand += " -c " + params.get("sizepoint");
				recordCommand += " -b " + params.get("bitrate");
				recordCommand += " -f " + sFilePath;

				result = true;
			} catch (IOException e) {
				LogUtils.error("ScreenrecordHelper", "screenrecord16: " + e.toString());
			}
		}
		return result;
	}

	/**
	 * Must first be called with start false, which only prepares the recorder, and later
	 * with true to start it.
	 */
	final void recordAudio(boolean start, String audioFilePath){
		if(start){
			LogUtils.debug("ScreenrecordHelper", "audiorecord   before start");
			this.recorder.start();
			LogUtils.debug("ScreenrecordHelper", "audiorecord   after start");

		}else{
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, all before prepare.
			this.recorder = new MediaRecorder(); 
			this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			this.recorder.setOutputFile(audioFilePath);
			// A failed prepare is only logged and leaves the recorder set but unprepared.
			try {
				this.recorder.prepare();
				LogUtils.debug("ScreenrecordHelper", "audiorecord:  start");
			} catch (IllegalStateException e) {	
				LogUtils.error("ScreenrecordHelper", "audiorecord: " + e.toString());				
			} catch (IOException e) {				
				LogUtils.error("ScreenrecordHelper", "audiorecord: " + e.toString());
			}
		}
	}

	public boolean isActive(){
		// Checking also clears a flag file left behind when no session is running.
		if(!this.running && new File(flagFilePath).exists()){
			LogUtils.debug("ScreenrecordHelper", "NOT running but SCFLAG is exists , try to delete it "+ new File(flagFilePath).delete());
		}
		return this.running;
	}

	public boolean isWaiting(){
		// True while the session is running but the flag file is not there yet or was removed by a
		// stop.
		boolean r = this.running && !new File(flagFilePath).exists();
		LogUtils.debug("ScreenrecordHelper", "isWaitting " + r);
		return r;
	}

	public boolean isRecording(){
		boolean r = this.running && new File(flagFilePath).exists();
		LogUtils.debug("ScreenrecordHelper", "isRecording " + r);
		return r;
	}

	public boolean isStopped(){
		return this.stopped;
	}

	/**
	 * Copies track 0 of the video file and track 0 of the audio file into the final MP4. It
	 * returns false when a file cannot be opened, the output cannot be created, a track format
	 * cannot be read or a sample read fails.
	 */
	final boolean mixMediaUsingMuxer(){
		LogUtils.debug("ScreenrecordHelper","mixMediaUsingMuxer start");
		LogUtils.debug("ScreenrecordHelper","mixMediaUsingMuxer: " + videoPath);
		LogUtils.debug("ScreenrecordHelper","mixMediaUsingMuxer: " + audioPath);
		LogUtils.debug("ScreenrecordHelper","mixMediaUsingMuxer: " + finalPath);
		
		MediaExtractor vExtractor = new MediaExtractor();
		MediaExtractor aExtractor = new MediaExtractor();
		try {
			vExtractor.setDataSource(videoPath);
		} catch (IOException e) {
			LogUtils.error("ScreenrecordHelper", "cloneMixMediaUsingMuxer: VideoExtractor    " + e.toString());
			return false;
		}
		try {
			aExtractor.setDataSource(audioPath);
		} catch (IOException e) {
			LogUtils.error("ScreenrecordHelper", "cloneMixMediaUsingMuxer: AudioExtractor    " + e.toString());
			return false;
		}

		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(finalPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			return false;
		}

		boolean sawEOS = false;

		MediaFormat format;
		try{
			// A select failure is only logged; a missing track then fails the format read below,
			// which releases the muxer.
			vExtractor.selectTrack(0);
		}catch(Exception e){
			LogUtils.error("ScreenrecordHelper","Error when vExtractor.selectTrack(0)");
		}

		try{
			format = vExtractor.getTrackFormat(0);
		}catch(Exception e){
			LogUtils.error("ScreenrecordHelper","Error when vExtractor.getTrackFormat(0)");
			muxer.release();
			return false;
		}
		int videoTrack = muxer.addTrack(format); 

		try{
			aExtractor.selectTrack(0);
		}catch(Exception e){
			LogUtils.error("ScreenrecordHelper","Error when aExtractor.selectTrack(0)");
		}
		try{
			format = aExtractor.getTrackFormat(0);
		}catch(Exception e){
			LogUtils.error("ScreenrecordHelper","Error when aExtractor.getTrackFormat(0)");
			muxer.release();
			return false;
		}
		// Both tracks have to be added before muxer.start.
		int audioTrack = muxer.addTrack(format);  
		// Each sample is read 100 bytes into a 256 KiB buffer, so one sample can hold at most
		// 262044 bytes; a larger one fails the mixing.
		int sampleSize = 256 * 1024; 
		ByteBuffer videoBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
		ByteBuffer audioBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

		muxer.start();

		boolean sampleUnread = false;
		// Each pass reads one sample from each file and writes whichever has data, so the two
		// tracks are interleaved sample by sample.
		while(!sawEOS){
			// Sample bytes are read starting at byte 100 of the buffer, and the info offset has to
			// match so the muxer writes from the same place.
			videoBufferInfo.offset = 100;
			try{
				videoBufferInfo.size = vExtractor.readSampleData(videoBuf, 100);
			} catch (Exception e) {
				LogUtils.error("ScreenrecordHelper",e.getMessage());
				sampleUnread = true;
			} 

			audioBufferInfo.offset = 100;
			try{
				audioBufferInfo.size = aExtractor.readSampleData(audioBuf, 100);
			} catch (Exception e) {
				LogUtils.error("ScreenrecordHelper",e.getMessage());
				sampleUnread = true;
			} 

			// A sample that could not be read fails the mixing, and the video is then kept without
			// the sound. Releasing also stops the muxer, which fails when nothing was written yet.
			if (sampleUnread) {
				try {
					muxer.release();
				} catch (IllegalStateException e) {
				}
				return false;
			}
			// The loop ends only when both reads return a negative size; if video returns -1 while
			// audio returns 320, the max is 320 and only the audio sample is written.
			if(Math.max(videoBufferInfo.size, audioBufferInfo.size) < 0){
				sawEOS = true;
				videoBufferInfo.size = 0;
				audioBufferInfo.size = 0;
				LogUtils.debug("ScreenrecordHelper", "saw input EOS.");
			}else {
				if(videoBufferInfo.size > 0){
					videoBufferInfo.presentationTimeUs = vExtractor.getSampleTime();
					videoBufferInfo.flags = vExtractor.getSampleFlags();
					muxer.writeSampleData(videoTrack, videoBuf, videoBufferInfo);
					vExtractor.advance();
				}
				if(audioBufferInfo.size > 0){
					audioBufferInfo.presentationTimeUs = aExtractor.getSampleTime();
					audioBufferInfo.flags = aExtractor.getSampleFlags();
					muxer.writeSampleData(audioTrack, audioBuf, audioBufferInfo);
					aExtractor.advance();
				}
			}
		}

		muxer.stop();
		muxer.release();
		LogUtils.debug("ScreenrecordHelper","mixMediaUsingMuxer end");
		return true;
	}

	final void saveFile(){
		LogUtils.debug("ScreenrecordHelper","saveFile");

        File videoFile = new File(finalPath);
        // Only a non-empty final file is counted and stored in the database; the delete task runs
        // either way.
        if(videoFile.exists() && videoFile.length() > 0){
            StatisticsManager.getInstance().add("k_sr_ok");
            StatisticsManager.getInstance().add("k_app_sr_" + packageName);

            // The record holds the final path and the package name found at start or stop.
            FileWrapper fileInfo = new FileWrapper();
            fileInfo.setFilePath(finalPath);
            fileInfo.setPackageName(packageName);
            long fileId = ExtendedDBHandler.getInstance().saveRecordFile(fileInfo);
            // The new-recording flag is set only when the database returns a positive id.
            if(fileId > 0){
                VideoCatalog.newRecordingSaved = true;
            }
        }

		new DeleteVideosTask(this).execute();
	}
	
}
