package jp.norleren.android.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonUtility {

	/**
	 * <p>
	 * キーボードを隠す
	 * </p>
	 * @param pContext
	 * @param view
	 */
	public static void hideKeyboard(Context pContext, View view) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Failures, such as a null view or context, are swallowed.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}

	}

	/**
	 * <p>
	 * Backgroundをクリア（16以上）
	 * </p>
	 * @param view
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view) {
		try {
			if (view == null) {
				return;
			}
			// Clears only on API 16 and above. Callers must handle older releases, as
			// unbindDrawables does.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(null);
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * <p>
	 * UnBind Drawable （メモリ解放用）
	 * </p>
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		try {
			if (view == null) {
				return;
			}
			// Clearing the callback means a drawable shared with other views no longer refers back
			// to this view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			view.setAnimation(null);
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
			// Below API 16, setBackground(View) does nothing, so the deprecated
			// setBackgroundDrawable is used instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(view);
			} else {
				view.setBackgroundDrawable(null);
			}

			if (view instanceof ImageView) {
				Drawable d = ((ImageView) view).getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				((ImageView) view).setImageBitmap(null);
				((ImageView) view).setImageDrawable(null);
			}
			if (view instanceof TextView) {
				Drawable[] dd = ((TextView) view).getCompoundDrawables();
				if (dd != null) {
					for (Drawable d : dd) {
						if (d != null) {
							d.setCallback(null);
						}
					}
				}
				((TextView) view).setCompoundDrawables(null, null, null, null);
			}

			// determine if the view is a ViewGroup
			if (!(view instanceof ViewGroup)) {
				return;
			}

			// loop through all child views and unbind
			int i = 0;
			// Children are unbound before removeAllViews so each subtree is still reachable while
			// its drawables and listeners are released. Recursion depth matches the hierarchy
			// depth. An exception stops the walk and leaves the remaining children untouched.
			while (i < ((ViewGroup) view).getChildCount()) {
				View nextChild = ((ViewGroup) view).getChildAt(i);
				unbindDrawables(nextChild);
				i++;
			}

			((ViewGroup) view).removeAllViews();
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * <p>
	 * long 値の取得(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 */
	public synchronized static long getPrefernceLongData(final Context pRContext,
			String pKey, long pDefValue) {
		long returnVal = 0;
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			returnVal = oSharedPref.getLong(pKey, pDefValue);
		} catch (Exception e) {
			// On failure, including a key stored with another type, this returns 0 rather than
			// pDefValue.
			returnVal = 0;
		} finally {
		}
		return returnVal;
	}
	/**
	 * <p>
	 * int 値の取得(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 */
	public synchronized static int getPrefernceIntData(final Context pRContext,
			String pKey, int pDefValue) {
		int returnVal = 0;
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			returnVal = oSharedPref.getInt(pKey, pDefValue);
		} catch (Exception e) {
			returnVal = 0;
		} finally {
		}
		return returnVal;
	}
	
	/**
	 * <p>
	 * string 値の取得(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pDefValue null 可能
	 */
	public synchronized static String getPrefernceStringData(
			final Context pRContext, String pKey, String pDefValue) {
		String returnVal = null;
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			returnVal = oSharedPref.getString(pKey, pDefValue);
		} catch (Exception e) {
			returnVal = null;
		} finally {
		}
		return returnVal;
	}

	/**
	 * <p>
	 * long 値の設定(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pValue
	 */
	public synchronized static void setPrefernceLongData(
			final Context pRContext, String pKey, long pValue) {
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			SharedPreferences.Editor edt = oSharedPref.edit();
			edt.putLong(pKey, pValue);
			// Written synchronously. The result of commit is ignored and errors are swallowed.
			edt.commit();
		} catch (Exception e) {
		} finally {
		}
	}

	
	/**
	 * <p>
	 * int 値の設定(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pValue
	 */
	public synchronized static void setPrefernceIntData(final Context pRContext,
			String pKey, int pValue) {
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			SharedPreferences.Editor edt = oSharedPref.edit();
			edt.putInt(pKey, pValue);
			edt.commit();
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * <p>
	 * string 値の設定(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pValue
	 */
	public synchronized static void setPrefernceStringData(
			final Context pRContext, String pKey, String pValue) {
		try {
			SharedPreferences oSharedPref = PreferenceManager
					.getDefaultSharedPreferences(pRContext);
			SharedPreferences.Editor edt = oSharedPref.edit();
			edt.putString(pKey, pValue);
			edt.commit();
		} catch (Exception e) {
		} finally {
		}
	}
	
}
