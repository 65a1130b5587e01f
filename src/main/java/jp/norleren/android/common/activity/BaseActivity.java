/*
 * Shared activity plumbing: string lookup, short toasts, logging gated by LOG_MODE, and clearing
 * of the app cache folder. trimCache walks the cache folder through deleteDir, removing its
 * contents but keeping the folder itself. onKeyDown sends only the first Back press to
 * keyDownProcess and returns its result without calling super.
 */
package jp.norleren.android.common.activity;

import java.io.File;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import jp.norleren.android.common.consts.CommonConsts;
import jp.norleren.android.ktodo.BuildConfig;

/**
 * Base for activities. Subclasses fill the empty hook methods; the Back key is handed to
 * keyDownProcess.
 */
public class BaseActivity extends FragmentActivity
{
	//=============================================================
	// static final
	//=============================================================
	public static final String TAG = "BaseActivity";
	// Logs only in debug builds.
	public static final int LOG_MODE = BuildConfig.DEBUG ? CommonConsts.LOG_ON : CommonConsts.LOG_OFF;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	//=============================================================
	// public method
	//=============================================================
	public String ts(int id)
	{
		// getText may return styled text; toString drops any spans so callers get a plain String.
		return getText(id).toString();
	}

	public void ToastShow(int id)
	{
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	public void log(String tag, String value)
	{
		// LOG_MODE is fixed when the class loads, from BuildConfig.DEBUG, so release builds never
		// reach Log.d.
		if (LOG_MODE == CommonConsts.LOG_ON)
		{
			// String.valueOf turns a null value into the text "null" instead of passing null on.
			Log.d(tag, String.valueOf(value));
		}
	}

	/**
	 * キャッシュフォルダの中身を削除
	 */
	public void trimCache(Context context)
	{
		// Any exception while listing or deleting is logged, not thrown, so a failed cleanup never
		// stops the caller.
		try
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory())
			{
				// false keeps the cache folder itself; only what is inside it is removed.
				deleteDir(dir, false);
			}
		}
		catch (Exception e)
		{
			log(TAG, e.toString());
		}
	}

	/**
	 * Depth first: a folder's children go before the folder, since File.delete does not remove a
	 * folder that still has entries.
	 */
	private static void deleteDir(File dir, boolean self)
	{
		File[] children = dir.listFiles();
		// listFiles gives null when the folder cannot be read; then only the self step below
		// applies.
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
				{
					// true so each subfolder is removed once its own contents are gone.
					deleteDir(child, true);
				}
				else
				{
					// A file that cannot be deleted stays in place and the walk goes on.
					child.delete();
				}
			}
		}
		if (self)
		{
			dir.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 keeps auto-repeats from a held Back key from calling the hook again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			return keyDownProcess();
		}
		// Keys other than a first Back press get the platform's default handling.
		return super.onKeyDown(keyCode, event);
	}

	//=============================================================
	// デザイン系まとめメソッド
	//=============================================================
	public void findView()
	{
		// 継承先で定義
	}

	public void setListener()
	{
		// 継承先で定義
	}

	public void clearListener()
	{
		// 継承先で定義
	}

	public void init()
	{
		// 継承先で定義
	}

	public void setColor()
	{
		// 継承先で定義
	}

	public void process(int process, Bundle bundle)
	{
		// 継承先で定義
	}

	/**
	 * Back key; true when handled.
	 */
	public boolean keyDownProcess()
	{
		// Default false: the Back press is reported as not handled, and super.onKeyDown is still
		// skipped for it.
		return false;
	}
}
