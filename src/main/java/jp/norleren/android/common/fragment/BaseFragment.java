/*
 * Base fragment with shared helpers for subclasses: resource text lookup, short toasts, and
 * logging through the host BaseActivity. It creates a Handler in onResume if none exists and drops
 * it in onDestroyView and onDestroy, calling clearListener in both places. The empty hooks
 * (findView, setListener, init, update and others) do nothing here and are filled in by
 * subclasses.
 */
package jp.norleren.android.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.ktodo.R;

public class BaseFragment extends Fragment
{
	//=============================================================
	// static final
	//=============================================================
	public static final String TAG = "BaseFragment";

	//=============================================================
	// protected variables
	//=============================================================
	protected Handler mHandler;

	//=============================================================
	// 初期化
	//=============================================================
	public BaseFragment()
	{
		this.mHandler = null;
	}

	//=============================================================
	// protected method
	//=============================================================
	protected BaseActivity getBaseActivity() throws Exception
	{
		// Returns null when the fragment has no host. Throws ClassCastException when the host is
		// not a BaseActivity.
		return (BaseActivity)getActivity();
	}

	//=============================================================
	// public method
	//=============================================================
	public CharSequence tc(int id)
	{
		return getText(id);
	}

	public String ts(int id)
	{
		// toString drops any styling spans the resource text carries.
		return getText(id).toString();
	}

	public void ToastShow(int id)
	{
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	public void ToastShow(String str)
	{
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any failure, such as no host, a host of the wrong type or an error inside the activity's
	 * log, is ignored silently.
	 */
	public void log(String tag, String value)
	{
		try
		{
			BaseActivity activity = getBaseActivity();
			activity.log(tag, value);
		}
		catch (Exception e)
		{
			// 処理なし
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// new Handler() binds to the Looper of the calling thread. The handler is kept across
			// pause and resume and is only created again after a destroy callback cleared it.
			if (mHandler == null)
			{
				mHandler = new Handler();
			}
		}
		catch (Exception e)
		{
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try
		{
			// clearListener runs here and again in onDestroy, so subclass versions must tolerate
			// being called twice.
			clearListener();
			mHandler = null;
		}
		catch (Exception e)
		{
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			clearListener();
			mHandler = null;
		}
		catch (Exception e)
		{
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	//=============================================================
	// デザイン系まとめメソッド
	//=============================================================
	public void findView(View parent)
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

	public void setBundleData(Bundle bundle)
	{
		// 継承先で定義
	}

	public void update()
	{
		// 継承先で定義
	}

	public void menu()
	{
		// 継承先で定義
	}

	public void setColor()
	{
		// 継承先で定義
	}

	//=============================================================
	// デザイン系メソッド
	//=============================================================
	public void setListenerNull(View view)
	{
		// A null view is ignored. Both click and long-click listeners are removed, so the view no
		// longer holds references back to its listener.
		if (view != null)
		{
			try
			{
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
			}
			catch (Exception e)
			{
				// 処理なし
			}
		}
	}
}
