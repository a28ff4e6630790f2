/*
 * Plays the app's prompt sounds: eight short clips through a SoundPool and one looping tick
 * through a MediaPlayer, shared as a single instance. getInstance(ctx) creates the instance, Init
 * loads all the sounds, and Release frees both players. Clips are addressed by their position in
 * Init's resource list, and the int constants name those positions. play records each clip's
 * stream ID so pause can find it. Playback is refused with a toast until the load-complete
 * listener sets isLoaded.
 */
package com.dalvavex.szt.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.dalvavex.szt.util.BaseModuleInterface;
import com.alderel.um.dao.MResource;

import java.util.HashMap;

public class PlaySoundInstance implements BaseModuleInterface {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private SparseIntArray mStreamIds = new SparseIntArray(); // 每个片段最近一次播放的流ID
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private float mVolume;
	private boolean mInit = false;
	private boolean isLoaded = false;
	/**
	 * TICK is not a pool index, because the tick sound runs on the MediaPlayer. SUCCESS through UP
	 * follow the order of resIds in Init, so SUCCESS plays "succeed" at index 0 and UP plays "up"
	 * at index 7.
	 */
	public static final int TICK=-1;
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int CHECK = 2;
	public static final int ANEAR = 3;
	public static final int FRONT = 4;
	public static final int MOUTH = 5;
	public static final int EYE = 6;
	public static final int UP = 7;
	

	private PlaySoundInstance(Context ctx) {
		mContext = ctx;
	}

	private static PlaySoundInstance mInstance = null;

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static PlaySoundInstance getInstance() {
		return mInstance;
	}

	/**
	 * The context from the first call is kept, and later calls ignore theirs.
	 */
	public static PlaySoundInstance getInstance(Context ctx) {
		if (mInstance == null) {

			synchronized (PlaySoundInstance.class) {
				if (mInstance == null) {
					mInstance = new PlaySoundInstance(ctx);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Must run before any play call. The pool gets at most 2 simultaneous streams, and the tick
	 * player is built looping, so it repeats until it is paused or stopped.
	 */
	public boolean Init() {
		int resIds[] = { MResource.getIdByName(mContext, "raw", "succeed"),
				MResource.getIdByName(mContext, "raw", "failed"),
				MResource.getIdByName(mContext, "raw", "check"),
				MResource.getIdByName(mContext, "raw", "anear"),
				MResource.getIdByName(mContext, "raw", "front"),
				MResource.getIdByName(mContext, "raw", "mouth"),
				MResource.getIdByName(mContext, "raw", "eye"),
				MResource.getIdByName(mContext, "raw", "up")};
		initSoundPool(2, resIds);
		initMediaPlayerSound(MResource.getIdByName(mContext, "raw", "tick"),
				true);
		mInit = true;
		return true;
	}

	public boolean IsInit() {
		return mInit;
	}

	public boolean Release() {
		if (mInit) {
			releaseMediaPlay();
			releaseSoundPool();
		}
		mInit = false;
		return true;
	}

	public String getLastError() {
		return null;
	}

	// MediaPlayer
	public boolean initMediaPlayerSound(int resid, boolean IsLoop) {
		// create returns an already prepared player, so startMediaPlay can start it without a
		// prepare step.
		mMediaPlayer = MediaPlayer.create(mContext, resid);
		mMediaPlayer.setLooping(IsLoop);
		return true;
	}

	public boolean startMediaPlay() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
		return true;
	}

	public boolean pauseMediaPlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		return true;
	}

	public boolean IsMediaPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	public boolean stopMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		return true;
	}

	public boolean releaseMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return true;
	}

	// SoundPool
	@SuppressLint({ "NewApi", "UseSparseArrays" })
	public boolean initSoundPool(int iMaxStreams, final int[] resIds) {
		// The pool is built only once. Later calls reuse it but still rebuild the index map and
		// load the given clips.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(iMaxStreams, AudioManager.STREAM_MUSIC, 0);
		}

		// Maps array position to the sample ID that load returns; play looks clips up through this
		// map.
		mSoundPoolMap = new HashMap<Integer, Integer>();
		if (resIds != null) {
			for (int i = 0; i < resIds.length; i++) {
				mSoundPoolMap.put(i, mSoundPool.load(mContext, resIds[i], 1));
			}
		}

		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId,
							int status) {
						// the last sample finishing marks the whole set as loaded
						if (sampleId == resIds.length && status == 0)
							isLoaded = true;
					}
				});

		setSoundPoolVolume(mContext);
		return true;
	}

	public float setSoundPoolVolume(Context ctx) {
		AudioManager mgr = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Both values are floats, so the division keeps the fraction; for example, level 6 of max
		// 15 gives 0.4.
		mVolume = streamVolumeCurrent / streamVolumeMax;
		return mVolume;
	}
	
	public float getmVolume() {
		return mVolume;
	}

	/**
	 * Returns 0 when nothing was played, either because loading is unfinished or because the pool
	 * is gone. iLoop is passed straight to SoundPool, where 0 plays once and -1 loops forever.
	 */
	public int playSoundPoolById(int resIdIndex, int iLoop, float fVolume) {
		int playId=0;
		if(!isLoaded){
			Toast.makeText(mContext, "正在加载声音文件，请稍后...", Toast.LENGTH_SHORT).show();
		}else {
			// A negative volume means the stored stream ratio is used, so -1 becomes 0.4 with the
			// example above.
			if (fVolume < 0) {
				fVolume = mVolume;
			}
			if (mSoundPool != null) {
				playId = mSoundPool.play(mSoundPoolMap.get(resIdIndex),
						fVolume, fVolume, 1, iLoop, 1f);
				// Overwrites any earlier stream of the same clip, so pause only reaches the latest
				// one.
				mStreamIds.put(resIdIndex, playId);
			}
		}
		return playId;
	}

	public boolean pauseSoundPoolById(int resIdIndex) {
		if (mSoundPool != null) {
			// pause takes the stream ID that play returned for this clip
			mSoundPool.pause(mStreamIds.get(resIdIndex));
		}
		return true;
	}

	public boolean stopSoundPoolById(int resIdIndex) {
		if (mSoundPool != null) {
			mSoundPool.stop(resIdIndex);
		}
		return true;
	}

	public boolean releaseSoundPool() {
		if (mSoundPool != null) {
			mSoundPool.release();
			// Nulling the field lets a later initSoundPool build a fresh pool.
			mSoundPool = null;
		}
		return true;
	}
}
