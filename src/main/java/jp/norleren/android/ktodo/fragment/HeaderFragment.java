/*
 * Builds the app's header bar from R.layout.header. onCreateView inflates it, findView caches the
 * root layout, title and buttons in fields, setListener wires each button to send a fixed request
 * code to the hosting BaseActivity, and init runs. Colors are re-applied from KEditColor on every
 * onResume. The owning screen calls setViewVisibility and setHeaderText to adapt the bar. On view
 * or fragment destruction, listeners are detached and the cached views are released and nulled, so
 * each later use checks its field for null first.
 */
package jp.norleren.android.ktodo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.utils.KEditColor;

public class HeaderFragment extends BaseFragment {
	/**
	 * Cached views are null until findView runs and again after clearView, which is why every
	 * method tests them before use.
	 */
	protected LinearLayout mLayoutHeaderRoot = null;
	protected TextView mTextViewHeader = null;
	protected ImageView mBtnBack = null;
	protected ViewGroup mBtnMenu = null;
	protected ViewGroup mBtnEditTodo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.header, container, false);
		// The order matters: setListener only attaches to buttons that findView has already looked
		// up, so swapping these calls would leave every button without a listener.
		findView(v);
		setListener();
		init();

		return v;
	}

	@Override
	public void onStart() {
        super.onStart();
	}

	@Override
	public void onResume() {
        super.onResume();
        // Running this on each resume makes the header take whatever KEditColor returns at that
        // moment, not only the value in effect when the view was created.
        try {
			//ページ表示時カラー設定
            setColor();
		} catch (Exception e) {
			log( "Err" , "onResume:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}

	public void clearView() {
		try {
			// Drawables are unbound while the root reference still exists, since nulling it first
			// would leave no handle to reach them.
			CommonUtility.unbindDrawables(mLayoutHeaderRoot);
			mTextViewHeader = null;
			mBtnBack = null;
			mBtnMenu = null;
			mBtnEditTodo = null;
			mLayoutHeaderRoot = null;
		} catch(Exception e) { }
	}

	@Override
	public void onDestroyView () {
        super.onDestroyView();
		try {
			// Listeners are removed before clearView nulls the fields; in the reverse order the
			// null checks in clearListener would skip every button.
			clearListener();
			clearView();
		} catch (Exception e) {
			log( "Err" , "onDestroy:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		try {
			// If onDestroyView already ran, the fields are null here, so clearListener finds
			// nothing to detach.
			clearListener();
			clearView();
		} catch (Exception e) {
			log( "Err" , "onDestroy:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void findView(View v) {
		super.findView(v);
		try {
			// A lookup gives null if the id is absent from the layout, which the later null checks
			// absorb. A wrong view type throws ClassCastException, which is logged and toasted and
			// leaves the remaining fields unset.
			mLayoutHeaderRoot = (LinearLayout) v.findViewById(R.id.layout_header_root);
			mTextViewHeader = (TextView) v.findViewById(R.id.text_header_title);
			mBtnBack = (ImageView) v.findViewById(R.id.btn_back);
			mBtnMenu = (ViewGroup) v.findViewById(R.id.layout_btn_menu);
			mBtnEditTodo = (ViewGroup) v.findViewById(R.id.layout_btn_edit_todo);
		} catch (Exception e) {
			log("Err", "findView:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void setListener() {
		super.setListener();
		try {
			// Each listener casts the host activity to BaseActivity and passes a fixed request
			// code with a null argument, so the host decides what each button does.
			if(mBtnMenu != null) {
				mBtnMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity) getActivity()).process(13, null);
					}
				});
			}
			if(mBtnEditTodo != null) {
				mBtnEditTodo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity) getActivity()).process(2, null);
					}
				});
			}
			if(mBtnBack != null) {
				mBtnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity) getActivity()).process(10, null);
					}
				});
			}
		} catch (Exception e) {
			log("Err", "setListener:" + e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void clearListener() {
	    super.clearListener();
		try {
			if(mBtnBack != null) {
				mBtnBack.setOnClickListener(null);
			}
			if(mBtnMenu != null) {
				mBtnMenu.setOnClickListener(null);
			}
			if(mBtnEditTodo != null) {
				mBtnEditTodo.setOnClickListener(null);
			}
		} catch (Exception e) {
			log( "Err" , "clearListener:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setColor() {
		super.setColor();
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			Context context = activity.getApplicationContext();
			// The KEditColor values are passed to setBackgroundResource, so they are resource ids,
			// not color values. The edit and menu buttons share one id and always match.
			int bkColor = KEditColor.getHeaderBackground(context);
			if(mLayoutHeaderRoot != null) {
				mLayoutHeaderRoot.setBackgroundResource(bkColor);
			}

			int colorId = KEditColor.getBtnMaruBackground(context);
			if(mBtnEditTodo != null) {
				mBtnEditTodo.setBackgroundResource(colorId);
			}
			if(mBtnMenu != null) {
				mBtnMenu.setBackgroundResource(colorId);
			}

		} catch (Exception e) {
			log( "Err" , "setColor:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}

	public void setViewVisibility() {
		try {
			BaseActivity activity = (BaseActivity) getActivity();
			// The Application object must be a PrefData; otherwise the cast throws and the empty
			// catch leaves all visibilities unchanged.
			PrefData prefData = (PrefData) activity.getApplication();
			if(prefData != null) {
				int prefFunc = prefData.getFunction();
				// A function value of 1 shows the edit and menu buttons but hides the root layout;
				// any other value shows the root and hides both buttons. For example,
				// getFunction() returning 2 gives a visible bar without those two buttons.
				boolean bMenuOnFlg = prefFunc == 1 ? true : false;
				if(mBtnEditTodo != null) {
					if(bMenuOnFlg) {
						mBtnEditTodo.setVisibility(View.VISIBLE);
					}
					else {
						mBtnEditTodo.setVisibility(View.GONE);
					}
				}
				if(mBtnMenu != null) {
					if(bMenuOnFlg) {
						mBtnMenu.setVisibility(View.VISIBLE);
					}
					else {
						mBtnMenu.setVisibility(View.GONE);
					}
				}
				if(mLayoutHeaderRoot != null) {
					if(prefFunc == 1) {
						mLayoutHeaderRoot.setVisibility(View.GONE);
					}
					else {
						mLayoutHeaderRoot.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void setHeaderText(String title) {
		try {
			if(mTextViewHeader != null) {
				// A null title clears the text instead of handing null to setText.
				if(title == null) {
					mTextViewHeader.setText("");
				}
				else {
					mTextViewHeader.setText(title);
				}
			}
		} catch (Exception e) {
			log( "Err" , "setHeaderText:" + e.toString() );
			ToastShow(R.string.str_error);
		}
	}
}
