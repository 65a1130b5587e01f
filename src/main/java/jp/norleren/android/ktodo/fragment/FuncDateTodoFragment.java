/*
 * Shows a scrollable to-do list in one of two page modes, read from the bundle arguments: a normal
 * page with "today and memo" and "all" list types, and a single-day page for one target date.
 * onCreateView binds the views, listeners and adapter; onResume sets visibility and colors, starts
 * a half-second icon timer and starts ListTask. ListTask reads rows from KEditDbTodo in the
 * background and copies them into mDataList, the same list the ListAdapter was built on. The
 * timer, the comment bar and the row click handlers all read mDataList and find row views through
 * view tags. onPause stops the task and the timer, and the destroy callbacks release views and
 * data.
 */
package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.common.fragment.BaseFragment;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.entity.holder.ListRowHolder;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/**
 * Implements both scale-dialog listener interfaces so that showDialogScaleImageMemo and
 * showDialogScaleHandMemo can pass this fragment to the dialog fragments as the callback target.
 */
public class FuncDateTodoFragment extends BaseFragment
	implements ScaleHandMemoDialogFragment.ScalePenViewDialogListener, ScaleImageMemoDialogFragment.ScaleImageMemoDialogListener {
	// DEBUG
	public static final String TAG = "FuncTodoListFragment";
	// リスト種類
	// 1:今日+メモ,2:全件
	private int mListType = 1;
	// 表示ページ種類
	// 1:TODO一覧,2:日にちまとめ
	protected int mPageType = 1;
	// 日付データ
	protected long mTargetDate = -1;
	// レイアウト
	private ViewGroup mLayoutRoot = null;
	/**
	 * Round edit button; its click handler reads mPageType and mTargetDate at click time, not when
	 * the listener is attached.
	 */
	private ViewGroup mLayoutBtnEditTodo = null;
	// リスト
	private ListView mListView = null;
	/**
	 * Text shown in place of the list when mDataList is empty after a load; loadingOn hides it and
	 * loadingOff decides whether to show it.
	 */
	private TextView mTextViewComment = null;
	// プログレスバー
	private ProgressBar mProgressBar = null;
	// コメント
	private ViewGroup mLayoutComment = null;
	/**
	 * Tapping this text or mImgComment calls updateComment(true), which moves on to the next
	 * comment.
	 */
	private TextView mTextComment = null;
	private ImageView mImgComment = null;
	/**
	 * Position in KConsts.COMMENT_INFO; it only grows and is wrapped back to 0 inside
	 * updateComment when it passes the end.
	 */
	private int mCommentIndex = 0;
	/**
	 * Row of KConsts.COMMENT_ICON_ITEMS used for the comment image; mImageIconIndex picks the
	 * column, so every row must hold at least two entries.
	 */
	private int mCommentImageIndex = 0;
	// リスト
	private List<TodoData> mDataList = null;
	/**
	 * Built once in initSettingListView on mDataList; setListData fills that same list in place so
	 * the adapter stays bound to it.
	 */
	private ListAdapter mAdapter = null;
	// データベース処理スレッド
	private ListTask mListTask = null;
	// テキスト情報
	private TextView mTextInfo = null;
	// ボタン
	private Button mBtnTodayAndMemo = null;
	private Button mBtnAll = null;
	// トップレイアウト
	private ViewGroup mLayoutTop = null;
	// ミニメモレイアウト
	private ViewGroup mLayoutMiniMemo = null;
	private EditText mEditTextMiniMemo = null;
	private Button mBtnMiniMemo = null;
	// アイコンイメージ表示用スレッド
	private Timer mImageIconTimer = null;
	// アイコン表示インデックス
	private int mImageIconIndex = 0;
	// 更新許可フラグ
    private boolean mImageIconUpdateFlg = false;
	// アニメーション
	private Animation mTransAnime = null;

	/**
	 * Reads the page mode and target date, keeping the current field values when a key is missing;
	 * any exception leaves the fields as they were.
	 */
	@Override
	public void setBundleData(Bundle bundle) {
		if (bundle != null) {
			try {
				mPageType = bundle.getInt("key_date_type", mPageType);
				mTargetDate = bundle.getLong("key_todo_target_date", mTargetDate);
				// A single-day page needs a date, so with no date in the bundle it falls back to
				// element 0 of KEdit.getDefaultDateNow().
				if (mPageType == 2 && mTargetDate == -1) {
					mTargetDate = KEdit.getDefaultDateNow()[0];
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * The order matters: setBundleData must set mPageType before the listeners are built, findView
	 * must fill the fields that setListener and init null-check, and init builds the adapter that
	 * getView depends on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.func_todo_list, container, false);
		Bundle bundle = getArguments();
		setBundleData(bundle);

		findView(view);
		setListener();
		init();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs on every return to the screen: reapplies colors, empties the mini memo box, shows or
	 * hides the sections for the current page mode, then restarts the icon timer and reloads the
	 * list, so edits made on other screens show up.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();
			Context mContext = parentActivity.getApplicationContext();

			// カラー設定
			setColor();

			// ミニメモ
			if (mEditTextMiniMemo != null) {
				mEditTextMiniMemo.setText("");
				mEditTextMiniMemo.clearFocus();
				// キーボードを閉じる
				CommonUtility.hideKeyboard(mContext, mEditTextMiniMemo);
			}

			// Preference defaults: the comment bar shows unless the preference says otherwise
			// (default 1), and the mini memo bar is hidden unless it is set to 1 (default 0).
			int diaplayCommentType = CommonUtility.getPrefernceIntData(mContext, "pref_key_display_comment", 1);
			int diaplayMiniMemoType = CommonUtility.getPrefernceIntData(mContext, "pref_key_display_mini_memo", 0);

			// The single-day page hides the comment bar, the mini memo bar and the top button row,
			// and shows the formatted target date in mTextInfo instead.
			if (mPageType == 2) {
				// コメント
				if (mLayoutComment != null) {
					mLayoutComment.setVisibility(View.GONE);
				}
				// ミニメモ
				if (mLayoutMiniMemo != null) {
					mLayoutMiniMemo.setVisibility(View.GONE);
				}
				//タイトル
				setHeaderText(ts(R.string.str_func_title_todo));

				// トップレイアウト
				if (mLayoutTop != null) {
					mLayoutTop.setVisibility(View.GONE);
				}
				// 日付表示
				if (mTextInfo != null) {
					// Fallback for a date that was never set, e.g. when arguments were missing, so
					// the date text and getListData both have a value to use.
					if (mTargetDate == -1) {
						long[] dateInfo = KEdit.getDefaultDateNow();
						mTargetDate = dateInfo[0];
					}
					String dateStr = CommonEdit.changeDateFormatForUserFormat(mContext, mTargetDate);
					mTextInfo.setText(dateStr);
					mTextInfo.setVisibility(View.VISIBLE);
				}
			}
			else {
				// On the normal page the comment bar appears only when the language_type string
				// resource is "ja" and the preference is 1; any other language hides it whatever
				// the preference says.
				if (mLayoutComment != null) {
					// 日本語表示以外 非表示
					if (ts(R.string.language_type).equals("ja") == false) {
						mLayoutComment.setVisibility(View.GONE);
					}
					else {
						if (diaplayCommentType == 1) {
							mLayoutComment.setVisibility(View.VISIBLE);
						}
						else {
							mLayoutComment.setVisibility(View.GONE);
						}
					}
				}
				if (mLayoutMiniMemo != null) {
					if (diaplayMiniMemoType == 1) {
						mLayoutMiniMemo.setVisibility(View.VISIBLE);
					}
					else {
						mLayoutMiniMemo.setVisibility(View.GONE);
					}
				}
				if (mLayoutTop != null) {
					mLayoutTop.setVisibility(View.VISIBLE);
				}
				if (mTextInfo != null) {
					mTextInfo.setVisibility(View.GONE);
				}
			}

			// アイコンイメージタイマー処理
			startIconImageTimer();

			// リスト表示 非同期スレッド 起動
			startListTask();
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Hiding the keyboard and dropping mTransAnime sit in their own try block so that a failure
	 * there cannot stop the task and timer from being stopped in the second block.
	 */
	@Override
	public void onPause() {
		super.onPause();

		try {
			Context mContext = getActivity().getApplicationContext();
			// キーボードを閉じる
			CommonUtility.hideKeyboard(mContext, mLayoutRoot);
			// The animation is loaded again on the next status tap, so the cached instance does
			// not outlive the pause.
			mTransAnime = null;
		}
		catch (Exception e) {;}

		try {
			// リスト表示 非同期スレッド 停止
			stopListTask();
			stopIconImageTimer();
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}


	/**
	 * Releases images and views in order: empties each row's icon image, dismisses both scale
	 * dialogs, unbinds drawables under the root, then nulls every view field. Later calls to
	 * clearListener, loadingOn and similar null checks then skip the views.
	 */
	public void clearView() {
		// アイコンイメージ削除
		try {
			if (mDataList != null) {
				for (int i = 0; i < mDataList.size(); i++) {
					TodoData tmpData = mDataList.get(i);
					if (tmpData != null) {
						// アイコン
						ImageView iconView = (ImageView)mListView.findViewWithTag(String.valueOf(i));
						if (iconView != null) {
							iconView.setImageBitmap(null);
							iconView.setImageDrawable(null);
						}
					}
				}
			}
		}
		catch (Exception e) {;}

		// ダイアログ終了
		try {
			// Dialog fragments live in the activity's fragment manager and would stay open once
			// this fragment's views are gone, so both kinds are cleared here.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			ScaleImageMemoDialogFragment.clearDialogFragment(fm);
			ScaleHandMemoDialogFragment.clearDialogFragment(fm);
		}
		catch (Exception e) {;}

		try {
			// 全体
			CommonUtility.unbindDrawables(mLayoutRoot);
			mLayoutComment = null;
			mTextComment = null;
			mImgComment = null;
			mLayoutRoot = null;
			mLayoutBtnEditTodo = null;
			mLayoutTop = null;
			// リスト
			mListView = null;
			mTextViewComment = null;
			// プログレスバー
			mProgressBar = null;
			// テキスト
			mTextInfo = null;
			// ボタン
			mBtnTodayAndMemo = null;
			mBtnAll = null;
			// ミニメモ
			mLayoutMiniMemo = null;
			mEditTextMiniMemo = null;
			mBtnMiniMemo = null;
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Cleans up in an order that needs the views: listeners are removed before clearView nulls the
	 * fields. Dropping mListTask loses the reference only; the task itself holds the fragment
	 * weakly. Each row is cleared before the list is emptied.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 後始末処理
		try {
			// リスナー
			clearListener();
			// ビューを削除
			clearView();
			// 非同期スレッド 初期化
			mListTask = null;

			// リストデータ初期化 クリア
			if (mDataList != null) {
				for (TodoData data : mDataList) {
					if (data != null) {
						data.clear();
					}
				}
				mDataList.clear();
			}
			mDataList = null;
			mAdapter = null;
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Repeats the view cleanup because this can run without a prior onDestroyView; when it already
	 * ran, the fields are null and each step is skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 後始末処理
		try {
			// リスナー
			clearListener();
			// ビューを削除
			clearView();

			// リストデータ初期化 クリア
			if (mDataList != null) {
				for (TodoData data : mDataList) {
					if (data != null) {
						data.clear();
					}
				}
				mDataList.clear();
			}
			mDataList = null;
			mAdapter = null;
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Every lookup sits in one try block, so if one cast fails the fields after it stay null and
	 * the later null checks skip them.
	 */
	@Override
	public void findView(View view) {
		// 親クラス呼び出し
		super.findView(view);
		// 子クラスビュー初期化
		try {
			// 全体
			mLayoutRoot = (ViewGroup) view.findViewById(R.id.layout_root);
			mLayoutBtnEditTodo = (ViewGroup) view.findViewById(R.id.layout_btn_edit_todo);
			mLayoutTop = (ViewGroup) view.findViewById(R.id.layout_top);

			// リスト
			mListView = (ListView) view.findViewById(R.id.my_list_view);
			mTextViewComment = (TextView) view.findViewById(R.id.my_list_comment);
			// プログレスバー
			mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
			// テキスト
			mTextInfo = (TextView) view.findViewById(R.id.text_list_info);
			// ボタン
			mBtnTodayAndMemo = (Button) view.findViewById(R.id.btn_today_and_memo);
			mBtnAll = (Button) view.findViewById(R.id.btn_all);
			// コメント
			mLayoutComment = (ViewGroup) view.findViewById(R.id.layout_comment);
			mTextComment = (TextView) view.findViewById(R.id.text_comment);
			mImgComment = (ImageView) view.findViewById(R.id.img_comment);
			// ミニメモ
			mLayoutMiniMemo = (ViewGroup) view.findViewById(R.id.layout_mini_memo);
			mEditTextMiniMemo = (EditText) view.findViewById(R.id.edit_mini_memo);
			mBtnMiniMemo = (Button) view.findViewById(R.id.btn_mini_memo);
			// エディットエキストは、フォーカスが、無い状態になるようにセット
			if (mEditTextMiniMemo != null) {
				// Keeps the box focusable by touch but starts it without focus, so the soft
				// keyboard does not open when the page appears.
				mEditTextMiniMemo.setFocusable(true);
				mEditTextMiniMemo.setFocusableInTouchMode(true);
				mEditTextMiniMemo.clearFocus();
			}
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * All listeners are anonymous classes that read fields when clicked, not when attached, so
	 * they always see the current mListType, mPageType and mTargetDate.
	 */
	@Override
	public void setListener() {
		super.setListener();

		try {
			// TODO編集ボタン
			if (mLayoutBtnEditTodo != null) {
			    mLayoutBtnEditTodo.setOnClickListener(new View.OnClickListener() {
		    		@Override
					public void onClick(View v) {
		    			try {
		    				BaseActivity parentActivity = (BaseActivity)getActivity();
		    				Bundle bundle = null;
		    				if (mPageType == 2) {
		    					bundle = new Bundle();
		    					bundle.putString("key_todo_id", "");
		    					bundle.putLong("key_todo_target_date", mTargetDate);
		    				}
		    				parentActivity.process(2, bundle);
			       		}
		    			catch (Exception e) {
			       			ToastShow(R.string.str_error);
			       		}
			       	}
			    });
			}
			// 全件ボタン
			if (mBtnAll != null) {
				mBtnAll.setOnClickListener(new View.OnClickListener() {
		    		@Override
					public void onClick(View v) {
		    			// UIスレッド
		    			try {
		    				// 変更無しの場合は、処理しない
		    				if (mListType != 2) {
		    					// The field is set at once, while the button recoloring is posted
		    					// to mHandler; startListTask then cancels any running load and
		    					// starts one for the new list type.
		    					mListType = 2;
		    					if (mHandler != null)
		    						mHandler.post(new Runnable(){
		    							public void run() {
		    								setBtnColor();
		    							}
		    						});
		    					// リスト表示１
		    					startListTask();
		    				}
		    			}
		    			catch (Exception e) {
			       			ToastShow(R.string.str_error);
			       		}
			       	}
			    });
			}
			// 今日とメモボタン
			if (mBtnTodayAndMemo != null) {
			    mBtnTodayAndMemo.setOnClickListener(new View.OnClickListener() {
			    	@Override
					public void onClick(View v) {
			    		// UIスレッド
			    		try {
			    			// 変更無しの場合は、処理しない
		    				if (mListType != 1) {
		    					mListType = 1;
		    					if (mHandler != null)
									mHandler.post(new Runnable(){
										public void run() {
											setBtnColor();
										}
									});
								// リスト表示１
									startListTask();
		    				}
						}
			    		catch (Exception e) {
			    			ToastShow(R.string.str_error);
			    		}
			       	}
			    });
			}
			// リスト
			if (mListView != null) {
				// ロングタップ
		        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    		public boolean onItemLongClick(AdapterView<?> parent,
		    				View view, int position, long id) {
		    			try {
			    			// リストビューオブジェクトを取得
			    			ListView listView = (ListView)parent;
			    			// タップした行のデータを取得
			    			TodoData item = (TodoData)listView.getItemAtPosition(position);

			    			// Section headers and "no data" placeholder rows have no record behind
			    			// them, so only real rows open the menu.
			    			if (item != null && item.isSectionFlg() == false && item.isNoDataFlg() == false) {
			    				String memoId = String.valueOf(item.getId());
			    				showItemDialog(memoId);
			    			}
		    			}
		    			catch (Exception e) {
			    			ToastShow(R.string.str_error);
			    		}
		    			// 戻り値の変更
		    			// FALSE
		    			// 親クラス呼び出す ロングクリック後、ショートクリック リスナー 処理が動く
		    			// TRUE
		    			// 親クラス呼び出さない ロングクリック後、ショートクリック リスナー 処理が動かない
		    			return true;
		    		}
		    	});
				// ショートタップ
		        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    			try {
		    				// リストビューオブジェクトを取得
		    				ListView listView = (ListView)parent;
		    				// タップした行のデータを取得
		    				TodoData item = (TodoData)listView.getItemAtPosition(position);

		    				// Short tap on a real row sends its id as a string under "key_todo_id"
		    				// to the activity with code 3; header and placeholder rows do nothing.
		    				if (item != null && item.isSectionFlg() == false && item.isNoDataFlg() == false) {

		    					String memoId = String.valueOf(item.getId());
		    					Bundle bundle = new Bundle();
		    					bundle.putString("key_todo_id", memoId);
		    					// サブフラグメント へ遷移
		    					BaseActivity parentActivity = (BaseActivity)getActivity();
		    					parentActivity.process(3, bundle);
		    				}
		    			}
						catch (Exception e) {
			    			ToastShow(R.string.str_error);
			    		}
		    		}
		    	});

			}
			// コメント
			if (mTextComment != null) {
	    		mTextComment.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				try {
	    					if (mHandler != null)
	    						mHandler.post(new Runnable(){
	    							public void run() {
	    								try {
	    									updateComment(true);
	    								}
	    								catch (Exception e) {
	    								}
	    							}
	    						});
	    				}
	    				catch (Exception e) {
			    			ToastShow(R.string.str_error);
			    		}
			       	}
			    });
			}
			// コメント画像
			if (mImgComment != null) {
	    		mImgComment.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				try {
	    					if (mHandler != null)
	    						mHandler.post(new Runnable(){
	    							public void run() {
	    								try {
	    									updateComment(true);
	    								}
	    								catch (Exception e) {
	    								}
	    							}
	    						});
	    				}
	    				catch (Exception e) {
			    			ToastShow(R.string.str_error);
			    		}
			       	}
			    });
			}
			// ミニメモ登録ボタン
			if (mBtnMiniMemo != null) {
				mBtnMiniMemo.setOnClickListener(new View.OnClickListener() {
		    		@Override
					public void onClick(View v) {
		    			// The handler needs mEditTextMiniMemo; after clearView nulls it, taps do
		    			// nothing.
		    			if (mEditTextMiniMemo != null) {
			    			try {
			    				Context mContext = getActivity().getApplicationContext();
			    				String miniMemo = mEditTextMiniMemo.getText().toString();
			    				// Whitespace-only input trims to length 0 and is ignored, so no
			    				// empty memo is stored.
			    				if (miniMemo != null) {
			    					miniMemo = miniMemo.trim();
			    					if (miniMemo.length() != 0) {

			    						// Stored with type 0, which getCommentStrTodoInfo counts
			    						// as a memo, and with every date field set to -1.
			    						TodoData todoData = TodoData.getInstance();
			    						todoData.setStatus(0);
			    						todoData.setTitle(miniMemo);
			    						todoData.setType(0);
			    						todoData.setDate(-1);
			    						todoData.setDateInfo(-1);
			    						todoData.setPeriodFrom(-1);
			    						todoData.setPeriodTo(-1);

			    						// メモ登録
			    						KEditDbTodo.insertData(mContext, todoData);
			    						mEditTextMiniMemo.setText("");
			    						mEditTextMiniMemo.clearFocus();
			    						// キーボードを閉じる
			    						CommonUtility.hideKeyboard(mContext, mEditTextMiniMemo);
				    					// Forces the "today and memo" list type so the memo just
				    					// added shows in the list that is about to load.
				    					mListType = 1;
										// UIスレッド
				    					if (mHandler != null)
											mHandler.post(new Runnable(){
												public void run() {
													setBtnColor();
												}
											});
				    					// リスト表示
							    		startListTask();
			    					}
			    				}
							}
			    			catch (Exception e) {
				    			ToastShow(R.string.str_error);
				    		}
		    			}
			       	}
			    });
			}
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Removes every listener that setListener may have set; each field is null-checked, so this
	 * also works after clearView.
	 */
	@Override
	public void clearListener() {
		super.clearListener();
		try {
			// リスナー解除
			if (mLayoutBtnEditTodo != null) {
				mLayoutBtnEditTodo.setOnClickListener(null);
			}
			if (mBtnTodayAndMemo != null) {
				mBtnTodayAndMemo.setOnClickListener(null);
			}
			if (mBtnAll != null) {
				mBtnAll.setOnClickListener(null);
			}
			if (mListView != null) {
				mListView.setOnItemClickListener(null);
				mListView.setOnItemLongClickListener(null);
			}
			if (mImgComment != null) {
				mImgComment.setOnClickListener(null);
			}
			if (mTextComment != null) {
				mTextComment.setOnClickListener(null);
			}
			if (mBtnMiniMemo != null) {
				mBtnMiniMemo.setOnClickListener(null);
			}
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	@Override
	public void init() {
		super.init();
		try {
			initSettingListView();
		}
		catch (Exception e) {
			log(TAG, e.toString());
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * Creates mDataList and binds the adapter to it; the adapter keeps this list object for its
	 * whole life. Errors are logged and rethrown to init, which shows the error toast again.
	 */
	public void initSettingListView() throws Exception {
		try {
			// リスト表示
			if (mListView != null) {
				// リスト作成、リスト初期化
				mDataList = TodoData.getInstanceList();
				// アダプターオブジェクト
				mAdapter = new ListAdapter(getActivity(), mDataList);
				// リスト表示
				mListView.setAdapter(mAdapter);
			}
		}
		catch (Exception e) {
			log("Err", "initSettingListView:" + e.toString());
			ToastShow(R.string.str_error);
			throw e;
		}
	}

	/**
	 * リストデータ取得
	 */
	public List<TodoData> getListData() {
		// Called from ListTask.doInBackground, so it runs off the UI thread and only reads the DB
		// and fields. A null result means "no rows" to setListData, which empties the list.
		List<TodoData> dataList = null;
		try {
			Context mContext = getActivity().getApplicationContext();
			// 有効データ検索
			boolean onlyNotCheckFlg = false;

			if (mPageType == 1) {
				// 全TODOリスト
				if (mListType == 2) {
					dataList = KEditDbTodo.getAfterTomorrowData(mContext);
					// リスト並べ替え
					KEdit.todoListSort(dataList);

				}
				// 今日のリスト+メモリスト
				else {
					// メモ
					List<TodoData> memoList = KEditDbTodo.getMemoData(mContext, onlyNotCheckFlg);
					// TODO
					List<TodoData> todoList = KEditDbTodo.getTodayData(mContext, onlyNotCheckFlg);
					// リスト並べ替え
					KEdit.todoListSort(memoList);
					// リスト並べ替え
					KEdit.todoListSort(todoList);

					if ((memoList != null && memoList.size() != 0)
							|| (todoList != null && todoList.size() != 0)) {

						if (dataList == null)
							dataList = TodoData.getInstanceList();

						{
							// 「今日のToDo」ヘッダーを追加します
							TodoData headerData = TodoData.getInstance();
							headerData.setSectionFlg(true);
							headerData.setTitle(ts(R.string.str_today_todo));
							dataList.add(headerData);
							if (todoList != null && todoList.size() != 0) {
								dataList.addAll(todoList);
							}
							else {
								TodoData noDataItem = TodoData.getInstance();
								noDataItem.setNoDataFlg(true);
								dataList.add(noDataItem);
							}
						}
						{
							// クイックメモ
							// 「クイックメモ」ヘッダーを追加します
							TodoData headerData = TodoData.getInstance();
							headerData.setSectionFlg(true);
							headerData.setTitle(ts(R.string.str_memo));
							dataList.add(headerData);
							if (memoList != null && memoList.size() != 0) {
								dataList.addAll(memoList);
							}
							else {
								TodoData noDataItem = TodoData.getInstance();
								noDataItem.setNoDataFlg(true);
								dataList.add(noDataItem);
							}
						}
					}
				}
			}
			else if (mPageType == 2) {
				if (mTargetDate == -1) {
					mTargetDate = KEdit.getDefaultDateNow()[0];
				}

				// Single-day page: the rows for mTargetDate, sorted, with no headers.
				dataList = KEditDbTodo.getOneDayData(mContext, mTargetDate);
				// リスト並べ替え
				KEdit.todoListSort(dataList);
			}
		}
		catch (Exception e) {
			// エラーの場合は、それまでに取得したリストを返す
			ToastShow(R.string.str_error_db);
		}

		return dataList;
	}

	/**
	 * Copies the task's rows into mDataList item by item instead of replacing the list, so the
	 * adapter built on mDataList sees the new rows. Null or empty input empties mDataList.
	 */
	private void setListData(List<TodoData> dataList) {
		try {
			if (dataList == null || dataList.size() == 0) {
				if (mDataList == null) {
					mDataList = TodoData.getInstanceList();
				}
				mDataList.clear();
				return;
			}

			// Example: 5 old rows and 3 new ones; the first 3 are overwritten through copy and the
			// loop below removes the other 2.
			int taskDataSize = dataList.size();
			// 選択処理 追加
			for (int i = 0; i < taskDataSize; i++) {
				TodoData dataObject = dataList.get(i);
				// データが足りない場合の処理
				while (i >= mDataList.size()) {
					mDataList.add(TodoData.getInstance());
				}
				// データ追加
				mDataList.get(i).copy(dataObject);
			}

			// 選択処理 削除
			int cnt = 0;
			// cnt counts from 1 while iterating, so every item at 1-based position above
			// taskDataSize is removed; with size 3, positions 4 and 5 go.
			Iterator<TodoData> itr = mDataList.iterator();
			while (itr.hasNext()) {
				itr.next();
				if (taskDataSize < ++cnt) {
					itr.remove();
				}
			}
		}
		catch (Exception e) {
			log("Err", "setListData:" + e.toString());
			// On any failure the list is left empty rather than half copied.
			if (mDataList == null) {
				mDataList = TodoData.getInstanceList();
			}
			mDataList.clear();
		}
	}

	/**
	 * ダイアログ ロングタップ表示
	 * @param memoId
	 */
	public void showItemDialog(String memoId) {
		// An empty or null id ends here with no dialog; otherwise it offers edit and delete for
		// that id.
		if (memoId == null || memoId.length() == 0) {
			return;
		}
		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();
			// アイテム
			final CharSequence[] items = new CharSequence[] { ts(R.string.str_edit), ts(R.string.str_delete) };
			final String finalMemoId = memoId;
			// ダイアログ
			if (items == null || items.length == 0)
				return;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			alertDialogBuilder.setTitle(ts(R.string.str_menu));
			alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is found by comparing the picked label with the edit and delete
					// resource text, so the two labels must differ; edit sends the id with code 2
					// to the activity.
					if (items[which].equals(tc(R.string.str_edit))) {
						// 編集
						try {
							BaseActivity parentActivity = (BaseActivity)getActivity();
							Bundle bundle = new Bundle();
							bundle.putString("key_todo_id", finalMemoId);
							// サブフラグメント へ遷移
		    				parentActivity.process(2, bundle);
						}
						catch (Exception e) {;}
					}
					else if (items[which].equals(tc(R.string.str_delete))) {
						// 削除
						ShowDialogDeleteConfirm(finalMemoId);
					}
				}
			});
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.setCancelable(true);
			if (!parentActivity.isFinishing()) {
				alertDialogBuilder.create().show();
			}
		}
		catch (Exception e) {
			ToastShow(R.string.str_error);
		}
	}

	/**
	 *  データ削除ダイアログ表示
	 */
	public void ShowDialogDeleteConfirm(String memoId) {
		// Asks before deleting; only the positive button deletes, then reloads the list so the
		// removed row goes away.
		if (memoId == null || memoId.length() == 0) {
			return;
		}
		BaseActivity mActivity = (BaseActivity)getActivity();
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			alertDialogBuilder.setTitle(ts(R.string.str_dialog_delete_title));
			alertDialogBuilder.setMessage(ts(R.string.str_dialog_delete_message));
			final String finalId = memoId;

			alertDialogBuilder.setPositiveButton(tc(R.string.str_yes),
			    new DialogInterface.OnClickListener() {
					// deleteMemo shows its own toast and catches its own errors, so startListTask
					// still runs after a failed delete.
					public void onClick(DialogInterface dialog, int whichButton) {
						// DB書き込み
						try {
							// 削除
							deleteMemo(finalId);

							// リスト取得 非同期スレッド 開始
							startListTask();
						}
						catch (Exception e) {
							;
						}
					}
			});
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.setCancelable(true);
			if (!mActivity.isFinishing()) {
				alertDialogBuilder.create().show();
			}
		}
		catch (Exception e) {
			log("Err", e.toString());
		}
	}

	/**
	 * ダイアログ スケール表示 表示（画像メモ)
	 * @param todoId
	 * @param initData
	 */
	public void showDialogScaleImageMemo(int todoId, byte[] initData) {
		// Needs a real id and non-empty image bytes; the row handlers pass the first image memo of
		// the row.
		if (todoId == -1 || initData == null || initData.length == 0)
			return;
		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();
			FragmentManager fm = parentActivity.getSupportFragmentManager();
			ScaleImageMemoDialogFragment.showDialogFragment(fm, this, todoId, initData);
    	}
    	catch (Exception e) {
    		ToastShow(R.string.str_error);
    	}
	}

	/**
	 * ダイアログ スケール表示 表示
	 * @param todoId
	 * @param initDatas
	 * @param initImageDatas
	 */
	public void showDialogScaleHandMemo(int todoId, String[] initDatas, byte[][] initImageDatas) {
		// Needs at least one hand memo string; the row handler passes null for the image data.
		if (initDatas == null || initDatas.length == 0)
			return;

		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();
			FragmentManager fm = parentActivity.getSupportFragmentManager();
			ScaleHandMemoDialogFragment.showDialogFragment(fm, this, todoId, initDatas, initImageDatas);
    	}
    	catch (Exception e) {
    		ToastShow(R.string.str_error);
    	}
	}

	/**
	 * ダイアログ ステータス表示
	 * @param todoId TODOID
	 */
	public void showDialogStatus(String todoId) {
		// Offers three statuses for the id; the click handler maps the chosen label to a stored
		// value.
		if (todoId == null || todoId.length() == 0)
			return;

		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();

			// アイテム
			final CharSequence[] items = new CharSequence[] { ts(R.string.str_status_none), ts(R.string.str_status_completion), ts(R.string.str_status_cancel) };
			final String finalTodoId = todoId;
			// ダイアログ
			if (items == null || items.length == 0)
				return;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			alertDialogBuilder.setTitle(ts(R.string.str_dialog_title_select_status));
			alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Stored status values: 0 for none, 9 for completion and 10 for cancel,
						// matched by label text like showItemDialog.
						int statusValue = 0;

						if (items[which].equals(tc(R.string.str_status_none))) {
							// ステータス 未完了
							statusValue = 0;
						}
						else if (items[which].equals(tc(R.string.str_status_completion))) {
							// ステータス 完了
							statusValue = 9;
						}
						else if (items[which].equals(tc(R.string.str_status_cancel))) {
							// ステータス キャンセル
							statusValue = 10;
						}
						else {
							return;
						}
						// 文字列をIDへ
						int idValue = -1;
						try {
							// The id comes from a string, so a non-numeric id ends the handler
							// without a toast.
							idValue =  Integer.parseInt(finalTodoId);
						}
						catch (Exception e) {
							return;
						}

						// Todoへ反映
						boolean updateFlg = false;
						{
							//　DB登録
							BaseActivity parentActivity = (BaseActivity)getActivity();
							Context mContext = parentActivity.getApplicationContext();
							try {
								// The DB is written first; the in-memory row changes only when
								// updateStatus returns true, so screen and DB do not disagree
								// after a failed write.
								updateFlg = KEditDbTodo.updateStatus(mContext, idValue, statusValue);
							}
							catch (Exception e) {
								ToastShow(R.string.str_error_db);
								return;
							}
						}
						// UI更新 DB更新後に処理
						if (updateFlg == false || mDataList == null) {
							return;
						}
						// TODO 取得
						updateFlg = false;
						// Scans mDataList for the row with that id and updates only the first
						// match; header and placeholder rows are compared the same way.
						for (int i = 0; i < mDataList.size(); i++) {
							TodoData todoData = mDataList.get(i);
							if (todoData != null) {
								int tmpId = todoData.getId();
								if (tmpId == idValue) {
									// ステータス変更
									todoData.setStatus(statusValue);
									updateFlg = true;
									break;
								}
							}
						}
						// The redraw is posted to mHandler, and the runnable checks mDataList
						// again because the fragment may have been torn down meanwhile.
						try {
							if (updateFlg) {
								// UIスレッド
								if (mHandler != null)
									mHandler.post(new Runnable(){
										public void run() {
											if (mDataList == null)
												return;
											// データを更新
											if (mAdapter != null) {
												mAdapter.notifyDataSetChanged();
											}
											// データ更新後 リスト更新
											if (mListView != null) {
												mListView.invalidateViews();
											}
										}
									});
							}
						}
						catch (Exception e) {
						}
					}
					catch (Exception e) {
						ToastShow(R.string.str_error);
					}
				}
			});
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.setCancelable(true);
			if (!parentActivity.isFinishing()) {
				alertDialogBuilder.create().show();
			}
		}
		catch (Exception e) {
    		ToastShow(R.string.str_error);
		}
	}

	/**
	 * メモを削除
	 * @param memoId
	 */
	public void deleteMemo(String memoId) {
		// The id is parsed with Integer.parseInt; a bad string throws and ends in the DB error
		// toast, as does a failed delete.
		try {
			if (memoId == null || memoId.length() == 0)
				return;

			BaseActivity parentActivity = (BaseActivity)getActivity();
			Context mContext = parentActivity.getApplicationContext();
			KEditDbTodo.deleteData(mContext, Integer.parseInt(memoId));
			ToastShow(R.string.str_finish_delete);
		}
		catch (Exception e) {
			ToastShow(R.string.str_error_db);
		}
	}

	/**
	 * ロード開始表示
	 */
	public void loadingOn() {
		// Hides both the list and the empty-list text while the task runs; any null view, e.g.
		// after clearView, stops the method through the catch.
		try {
			mListView.setVisibility(View.GONE);
			mTextViewComment.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {;}
	}

	/**
	 * ロード終了表示
	 */
	public void loadingOff() {
		try {
			// Chooses between the list and the empty text from mDataList, which setListData must
			// already have filled, and always hides the progress bar.
			if (mDataList == null || mDataList.size() == 0) {
				mListView.setVisibility(View.GONE);
				// コメント文字列
				mTextViewComment.setVisibility(View.VISIBLE);
				mTextViewComment.setText(R.string.str_empty);
			}
			else {
				mListView.setVisibility(View.VISIBLE);
				// コメント文字列
				mTextViewComment.setVisibility(View.GONE);
				// データ更新
				if (mDataList != null) {
					// アダプタ― 通知
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// データ更新後 リスト更新
					if (mListView != null) {
						mListView.invalidateViews();
					}
				}
			}
			mProgressBar.setVisibility(View.GONE);
		}
		catch (Exception e) {;}
	}

	/**
	 * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a cancelled load
	 * never copies its rows into mDataList.
	 */
	private void stopListTask() throws Exception {
		try {
			// 既にスレッドが起動中、キャンセル
			if (mListTask != null) {
				if (mListTask.isCancelled() == false)
					mListTask.cancel(true);
			}
			mListTask = null;
		}
		catch (Exception e) {
			log("Err", "stopListTask:" + e.toString());
			throw e;
		}
	}

	/**
	 * A task still between onPreExecute and onPostExecute/onCancelled is cancelled, so rows it read
	 * before a change are not shown, and a fresh one is started.
	 */
	private void startListTask() throws Exception {
		try {
			// 既にスレッドが起動中、キャンセル
			stopListTask();
			// A new ListTask every time, since an AsyncTask can be executed only once; it holds
			// this fragment weakly.
			mListTask = new ListTask(this);
			mListTask.execute();
		}
		catch (Exception e) {
			log("Err", "startListTask:" + e.toString());
			ToastShow(R.string.str_error);
			throw e;
		}
	}

    /**
     * メニューボタン・メニュー表示・選択
     */
    @Override
    public void menu() {
    	// Errors from the menu dialog are ignored here.
    	try {
    		showMenuDialog();
       }
   		catch (Exception e) {
   			;
   		}
    }
    /**
	 * カスタムダイアログ表示
	 */
	public void showMenuDialog() {
		try {
			BaseActivity parentActivity = (BaseActivity)getActivity();
			// ダイアログ
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			final String list[] = new String[] { ts(R.string.str_dialog_item_todo) };
			// アイテムを設定します
			alertDialogBuilder.setTitle(ts(R.string.str_dialog_menu_title));
			// The menu holds one item; the handler checks that the index is in range before
			// reading the label.
			alertDialogBuilder.setItems(
					list, new DialogInterface.OnClickListener() {
						// 表示されたアイテムをタップした時の処理です。
		        		@Override
		        		public void onClick(DialogInterface dialog, int which) {
		        			try {
		        				BaseActivity parentActivity = (BaseActivity)getActivity();
		        				if (list != null && list.length > which && which >= 0) {
				        			String tmpStr = list[which];
				        			if (tmpStr != null && tmpStr.length() > 0) {
				        				// Matched by label text; sends code 2 with a null bundle,
				        				// the same as the edit button on the normal page.
				        				if (tmpStr.equals(ts(R.string.str_dialog_item_todo))) {
											// TODO編集
				        					Bundle bundle = null;
				        					try {
				        						// サブフラグメント へ遷移
												parentActivity.process(2, bundle);
				        					}
				        					catch (Exception e) {
				        						ToastShow(ts(R.string.str_error) + ":" + e.toString());
				        					}
				        				}
				        			}
		        				}
		        			}
		        			catch (Exception e) {
		        			}
		        		}
					});
			alertDialogBuilder.setNegativeButton(tc(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.setCancelable(true);
			if (!parentActivity.isFinishing()) {
				alertDialogBuilder.create().show();
			}
	    }
		catch (OutOfMemoryError e) {
    		ToastShow(R.string.str_error_outofmemory);
    	}
		catch (Exception e) {
    		ToastShow(ts(R.string.str_error) + ":" + e.toString());
    	}
	}

    /**
	 * カラーセット
	 */
	@Override
	public void setColor() {
		// Theme colors come from KEditColor as resource ids and are applied to the empty-list
		// text, the date text and, through setBtnColor, the buttons.
		try {
			try {
				Context mContext = getActivity().getApplicationContext();
				Resources res = mContext.getResources();

				// コメントテキスト
				int backgroundResId = KEditColor.getBlockTextBackgroundColorId(mContext);		// 背景色
				int commentTextColorResId = KEditColor.getBlockTextColorId(mContext);		// 文字の色
				if (mTextViewComment != null) {
					// 背景色
					mTextViewComment.setBackgroundResource(backgroundResId);
					// テキストカラー
					mTextViewComment.setTextColor(res.getColor(commentTextColorResId));
				}

				// 今日の日付テキスト
				int todayTextbackgroundResId = KEditColor.getColorBlockTextBackgroundColorId(mContext);		// 背景色
				int todayTextColorResId = KEditColor.getColorBlockTextColorId(mContext);			// 文字の色
				if (mTextInfo != null) {
					// 背景色
					mTextInfo.setBackgroundResource(todayTextbackgroundResId);
					// テキストカラー
					mTextInfo.setTextColor(res.getColor(todayTextColorResId));
				}

				// ボタン
				setBtnColor();
			}
			catch (Exception e) {
				ToastShow(R.string.str_error);
			}
		}
		finally {
		}
	}

	/**
	 * Marks the selected list type: the chosen button gets the theme background and text color,
	 * the other the white style; mini memo and round edit buttons always use the theme.
	 */
	public void setBtnColor() {
		try {
			try {
				Context mContext = getActivity().getApplicationContext();
				Resources res = mContext.getResources();

				// ボタン
				int btnRightResId = KEditColor.getBtnRightBackground(mContext);
				int btnLeftResId = KEditColor.getBtnLeftBackground(mContext);
				int btnCenterResId = KEditColor.getBtnCenterBackground(mContext);
				int btnColorResId = KEditColor.getBtnTextColor(mContext);
				int btnTextBackgroundResId = KEditColor.getBtnBackground(mContext);
				// 非選択ボタン
				int whiteBtnRightResId = R.color.button_style_right_white;
				// Fixed resources for whichever of the two list-type buttons is not selected.
				int whiteBtnLeftResId = R.color.button_style_left_white;

				int whiteBtnColorResId = R.color.btn_white_text_color;

				// ミニメモボタン
				if (mBtnMiniMemo != null) {
					mBtnMiniMemo.setBackgroundResource(btnTextBackgroundResId);
					mBtnMiniMemo.setTextColor(res.getColor(btnColorResId));
				}

				// ボタンのステターを設定します
				if (mListType == 1) {
					if (mBtnTodayAndMemo != null) {
						mBtnTodayAndMemo.setBackgroundResource(btnLeftResId);
						mBtnTodayAndMemo.setTextColor(res.getColor(btnColorResId));
					}
					if (mBtnAll != null) {
						mBtnAll.setBackgroundResource(whiteBtnRightResId);
						mBtnAll.setTextColor(res.getColor(whiteBtnColorResId));
					}
				}
				else {
					if (mBtnTodayAndMemo != null) {
						mBtnTodayAndMemo.setBackgroundResource(whiteBtnLeftResId);
						mBtnTodayAndMemo.setTextColor(res.getColor(whiteBtnColorResId));
					}
					if (mBtnAll != null) {
						mBtnAll.setBackgroundResource(btnRightResId);
						mBtnAll.setTextColor(res.getColor(btnColorResId));
					}
				}

				// 丸ボタン
				int maruBtnResId = KEditColor.getBtnMaruBackground(mContext);
				if (mLayoutBtnEditTodo != null) {
					mLayoutBtnEditTodo.setBackgroundResource(maruBtnResId);
				}
			}
			catch (Exception e) {
				ToastShow(R.string.str_error);
			}
		}
		finally {
		}
	}

	/**
	 * Sends the title to the activity under "key_header_text" with code 11; a null title sends an
	 * empty bundle.
	 */
	public void setHeaderText(String headerStr) {
		try {
			Bundle bundle = new Bundle();
			if (headerStr != null) {
				bundle.putString("key_header_text", headerStr);
			}
			// メイン画面は、ヘッダー テキストを書き換えます。
			BaseActivity parentActivity = (BaseActivity)getActivity();
			parentActivity.process(11, bundle);
		}
		catch (Exception e) {
			ToastShow(R.string.str_error);
		}
	}

	/**
	 * アイコンイメージ更新
	 */
	public void updateIconImage() {
		try {		// UIスレッドから呼び出されます
			if (mHandler != null) {
				// インデックス
				mImageIconIndex++;
				// Keeps the index in {0,1}: from 0 it becomes 1, from 1 it becomes 2 and wraps to
				// 0.
				if (mImageIconIndex < 0 || mImageIconIndex >= 2) {
					mImageIconIndex = 0;
				}
				if (mCommentImageIndex < 0 || mCommentImageIndex >= KConsts.COMMENT_ICON_ITEMS.length) {
					mCommentImageIndex = 0;
				}
				// コメント画像
				if (mImgComment != null) {
					// Needs COMMENT_ICON_ITEMS rows of at least two entries, since the column
					// index reaches 1.
					mImgComment.setImageResource(KConsts.COMMENT_ICON_ITEMS[mCommentImageIndex][mImageIconIndex]);
				}

				// 更新許可フラグ
				if (mListView != null && mImageIconUpdateFlg == true && mDataList != null && mDataList.size() != 0) {
					for (int i = 0; i < mDataList.size(); i++) {
						TodoData tmpData = mDataList.get(i);
						if (tmpData != null) {
							// セクション・データ無し行以外
							if (tmpData.isSectionFlg() == false && tmpData.isNoDataFlg() == false) {
								// TODO
								if (tmpData.getLevel() == 1) {
									// ステータス アイコン
									int statusIconType = tmpData.getStatus();
									// 完了/キャンセル以外、多重アイコン
									if (statusIconType == 0) {
										// アイコンイメージ
										int iconType = tmpData.getIcon();
										// Only level-1 rows with status 0 animate; a row whose
										// icon list is shorter than the current frame index keeps
										// its current image.
										int iconImageIds[] = KEdit.getIconImageIds(iconType);
										// 複数アイコン
										if (iconImageIds != null && iconImageIds.length > mImageIconIndex) {
											// ステータス
											ImageView statusView = (ImageView)mListView.findViewWithTag("status_" + String.valueOf(i));
											if (statusView != null)
												statusView.setImageResource(iconImageIds[mImageIconIndex]);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			ToastShow(ts(R.string.str_error) + ":updateIconImage:" + e.toString());
		}
	}

	/**
	 * タイマースタート
	 */
	public void startIconImageTimer() {
		try {
			// Runs only when no timer exists, so the repeated calls from onResume and
			// onPostExecute start a single timer.
			if (mImageIconTimer == null) {
				// スレッド形式で時刻表示する timer オブジェクトを生成
				mImageIconTimer = new Timer(true);
				// タイマーに Repeatスケジュールをセット。0秒後から、0.5秒間隔 画像を切り替えます
				mImageIconTimer.scheduleAtFixedRate(
					new TimerTask() {
						// The TimerTask runs on the timer's own daemon thread, so it only posts
						// updateIconImage to mHandler; views are changed on the handler's thread.
						public void run() {
							try {		// UIスレッドへ処理を渡します
								if (mHandler != null) {
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											updateIconImage();
										}
									});
								}
							}
							catch (OutOfMemoryError e) {
								;
							}
							catch (Exception e) {
								;
							}
						}
					}, 0, 500L);
			}
		}
		catch (Exception e) {
			ToastShow(ts(R.string.str_error) + ":startIconImageTimer:" + e.toString());
		}
	}

	/**
	 * タイマーストップ
	 */
	public void stopIconImageTimer() {
		try {
			// タイマーキャンセル
			if (mImageIconTimer != null) {
				// cancel stops further runs, purge drops the cancelled task, and nulling the field
				// lets startIconImageTimer make a new timer.
				mImageIconTimer.cancel();
				mImageIconTimer.purge();
				mImageIconTimer = null;
			}
			// Cleared even when there was no timer, so rows are not animated before the next load
			// sets it again.
			mImageIconUpdateFlg = false;
		}
		catch (Exception e) {
			ToastShow(ts(R.string.str_error) + ":stopIconImageTimer:" + e.toString());
		}
	}

	/**
	 * Read and written by ListTask around a load.
	 */
	public boolean getImageIconUpdateFlg() {
		return mImageIconUpdateFlg;
	}
	public void setImageIconUpdateFlg(boolean imageIconUpdateFlg) {
		this.mImageIconUpdateFlg = imageIconUpdateFlg;
	}

	// コメント情報
    public void updateComment(boolean nextFlg) {

    	// 日付指定ページの場合は、処理しない
    	if (mPageType == 2) {
    		// The single-day page has no comment bar, so no comment is chosen there.
    		return;
    	}
    	try {
    		if (nextFlg) {
    			// コメント
    			mCommentIndex++;
    			// 画像
            	mCommentImageIndex = CommonEdit.getRandam(0, KConsts.COMMENT_ICON_ITEMS.length - 1);
    		}

    		// 番号を見て、表示されないものがあるなら、次の処理へ
    		if (nextFlg == false) {
    			int tmpCommentNo = 0;
        		if (mCommentIndex >= 0 && mCommentIndex < KConsts.COMMENT_INFO.length) {
            		tmpCommentNo = KConsts.COMMENT_INFO[mCommentIndex];
        		}

        		// ToDo情報以外のコメントの場合は、3回に1回次のコメントへ切り替えます
        		if (tmpCommentNo != 0) {
        			// Using the comment's "one in three" odds: only a draw of 0 advances the
        			// comment and picks a new image.
        			int randomNo = CommonEdit.getRandam(0, 2);
        			if (randomNo == 0) {
        				// コメント
        				mCommentIndex++;
		            	// 画像
		            	mCommentImageIndex = CommonEdit.getRandam(0, KConsts.COMMENT_ICON_ITEMS.length - 1);
        			}
        		}
    		}

        	// 画像
        	if (mCommentImageIndex < 0 || mCommentImageIndex >= KConsts.COMMENT_ICON_ITEMS.length) {
        		mCommentImageIndex = 0;
        	}

    		String commentStr = null;
    		// コメント
    		{
    			// 長さ
    			int dataSize = KConsts.COMMENT_INFO.length;
    			// カウンタ
    			int cnt = 0;
    			// Tries entries from mCommentIndex, wrapping to 0 past the end, until one yields
    			// text; cnt allows dataSize + 1 tries, e.g. 6 for 5 entries, so every entry is
    			// tried at least once.
    			do {
    				cnt++;
    				// 配列外の場合は、初期化
            		if (mCommentIndex < 0 || mCommentIndex >= KConsts.COMMENT_INFO.length) {
            			mCommentIndex = 0;
            		}
            		int commentNo = KConsts.COMMENT_INFO[mCommentIndex];
            		// ToDo情報
            		if (commentNo == 0) {
            			commentStr = getCommentStrTodoInfo();
            		}
            		// 今日の日時
            		else if (commentNo == 1) {
            			commentStr = getCommentTodayInfo();
            		}
            		// KID情報
            		else if (commentNo == 2) {
            			commentStr = getCommentKidInfo();
            		}
            		// アプリ利用情報
            		else if (commentNo == 3) {
            			commentStr = getCommentUseHelp();
            		}
            		// その他
            		else if (commentNo == 4) {
            			commentStr = getCommentEtc1();
            		}

                	if (commentStr == null || commentStr.length() <= 0) {
                		mCommentIndex++;
                	}
                	else {
                		break;
                	}
    			} while (cnt <= dataSize);
    		}
    		// Default text when no entry gave anything.
    		if (commentStr == null || commentStr.length() == 0) {
    			commentStr = "調子はどう？";
    		}

    		// コメント表示
    		if (mTextComment != null) {
    			mTextComment.setText(commentStr);
    		}
    	}
		catch (Exception e) {
		}
    }

    /**
     * 今日の日付情報
     * @return コメント文字列、エラー時はnull
     */
    public String getCommentTodayInfo() {
    	// Builds one of four date messages chosen at random; any exception returns null, which
    	// updateComment skips.
    	String returnStr = null;
       	StringBuffer returnSb = new StringBuffer();

        try {
        	// 現在の時間
        	long currentTimeMillis = System.currentTimeMillis();
        	Context mContext = getActivity().getApplicationContext();

        	Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(currentTimeMillis);
    		// 1日足す
    		cal.add(Calendar.DATE, 1);
        	// Element 0 of KEdit.getDefaultDate for today and for tomorrow bounds the seconds
        	// counts below.
        	long[] nextDateInfo = KEdit.getDefaultDate(cal.getTimeInMillis());
        	long[] currentDateInfo = KEdit.getDefaultDate(currentTimeMillis);
        	// pastSec is seconds from today's element 0 to now, zanSec seconds from now to
        	// tomorrow's; integer division drops the remainder, e.g. 3,600,999 ms gives 3600.
        	int randamNo = CommonEdit.getRandam(0, 3);
       		// 過ぎた時間
        	long pastSec = (currentTimeMillis - currentDateInfo[0]) / 1000;

       		// 残り時間(秒)
        	long zanSec = (nextDateInfo[0] - currentTimeMillis) / 1000;

        	if (randamNo == 0) {
               	// 今日の日付
        		returnSb.append("今日は、\n");
        		String todateStr = CommonEdit.changeDateFormatForUserFormat(mContext, currentTimeMillis);
        		returnSb.append(todateStr);
        		returnSb.append("です。");
        	}
        	else if (randamNo == 1) {
        		// 残り時間
        		returnSb.append("今日は、あと\n");
                returnSb.append(zanSec);
        		returnSb.append("秒です。");
        	}
        	else if (randamNo == 2) {
        		// 過ぎた時間
        		if (pastSec == 0) {
        			// 残り時間
                	returnSb.append("今日は、あと\n");
                    returnSb.append(zanSec);
                	returnSb.append("秒です。");
        		}
        		else {
        			// 過ぎた時間
                	returnSb.append("今日は、\n");
                	returnSb.append(pastSec);
                	returnSb.append("秒すぎました。");
        		}
        	}
        	else {
        		// 残り時間(分)
        		long zanMinute = zanSec / 60;
        		// Under one minute left, e.g. zanSec 59 gives zanMinute 0, the seconds text is
        		// shown instead of "0 minutes".
        		if (zanMinute == 0) {
        			// 残り時間
                	returnSb.append("今日は、あと\n");
                    returnSb.append(zanSec);
                	returnSb.append("秒です。");
        		}
        		else {
        			returnSb.append("今日は、あと\n");
                    returnSb.append(zanMinute);
                	returnSb.append("分です。");
        		}
        	}
        }
        catch(Exception e){
        	return returnStr;
        }
        returnStr = returnSb.toString();
		return returnStr;
    }

    /**
     * ToDo情報
     * @return コメント文字列
     */
    public String getCommentStrTodoInfo() {
    	// Returns null when there are no rows or on a page other than 1, and an empty string for a
    	// list type other than 1 or 2; updateComment treats both as no text.
    	String returnStr = null;
       	StringBuffer returnSb = null;

    	if (mDataList == null || mDataList.size() == 0) {
    		return returnStr;
    	}
        try {
			// 通常ページ以外は処理しない
        	if (mPageType != 1) {
        		return returnStr;
        	}

        	returnSb = new StringBuffer();

            // 登録数
        	int todoAllCnt = 0;
        	// 完了
        	int todoCompletionCnt = 0;

        	// メモ数
        	int memoCnt = 0;

        	// ToDo数
        	int todoCnt = 0;

        	// メモ完了数
        	int todoMemoCompletionCnt = 0;

        	// ToDo完了数
        	int todoToDoCompletionCnt = 0;

        	// MEMO ToDo用 カウンタ
            for (TodoData data : mDataList) {
            	if (data != null && data.isNoDataFlg() == false && data.isSectionFlg() == false) {
            		// Memoカウント (キャンセル以外)
            		if (data.getStatus() != 10) {
            			if (data.getType() == 0) {
                			memoCnt++;
                		}
                		else {
                			// ToDo カウント
                			todoCnt++;
                		}
            		}
            		// 完了
            		if (data.getStatus() == 9) {
                		if (data.getType() == 0) {
                			// メモ カウント
                			todoMemoCompletionCnt++;
                		}
                		else {
                			// ToDo カウント
                			todoToDoCompletionCnt++;
                		}
                		// 完了カウント
        				todoCompletionCnt++;
            		}

            		// 登録数
            		if (data.getStatus() != 10) {
            			todoAllCnt++;
        			}
            	}
            }

            if (mPageType == 1) {
        		if (mListType == 1) {

        			// One draw chooses both the congratulation text and, when that is skipped,
        			// which status line is shown.
        			int randomNo = CommonEdit.getRandam(0, 4);

        			// ToDo完了時の処理
        			if (todoCnt > 0 && todoToDoCompletionCnt == todoCnt) {
        				if (randomNo == 0) {
        					returnSb.append("おめでとう！\n今日のTODOは、すべて完了だよ！");
        				}
        				else if (randomNo == 1) {
        					returnSb.append("Congratulations! \n今日のTODOを、すべて完了したよ。");
        				}
        				else {
        					returnSb.append("おつかれさま!\n");
        					returnSb.append(todoCnt);
        					returnSb.append("件のTODOを消化したよ！");
        				}
        			}

        			// 完了件数、未完了件数などの表示処理
        			if (returnSb.length() == 0) {
        				if (randomNo == 0) {
        					returnSb.append("調子はどう? 今日のToDoの残りは、\n");
            				int zanCnt = todoCnt - todoToDoCompletionCnt;
            				returnSb.append(zanCnt);
        					returnSb.append(" 件だよ!");
        				}
        				else if (randomNo == 1) {
        					returnSb.append("調子はどう? 今日のMemoの残りは、\n");
            				int zanCnt = memoCnt - todoMemoCompletionCnt;
            				returnSb.append(zanCnt);
        					returnSb.append(" 件だよ!");
        				}
        				else if (randomNo == 2) {
        					returnSb.append("調子はどう? 今日のToDoの状況は、\n");
            				returnSb.append(todoToDoCompletionCnt);
        					returnSb.append(" / ");
        					returnSb.append(todoCnt);
        					returnSb.append(" だよ!");
        				}
        				else {
        					returnSb.append("調子はどう? 今日のMemoの状況は、\n");
            				returnSb.append(todoMemoCompletionCnt);
        					returnSb.append(" / ");
        					returnSb.append(memoCnt);
        					returnSb.append(" だよ!");
        				}
        			}
        		}
        		else if (mListType == 2) {
        			// TODO登録数
        			returnSb.append("Todoの登録数は\n");
        			// For the "all" list type the message is just the count of rows that are not
        			// cancelled.
        			returnSb.append(todoAllCnt);
					returnSb.append(" 件だよ!");
        		}
        	}
		}
		catch (Exception e){
			return returnStr;
		}
    	returnStr = returnSb.toString();
    	return returnStr;
    }


    public String getCommentEtc1() {
    	// Picks one fixed phrase at random; the result is range-checked before indexing, and an
    	// empty pick gives a zero-length string, which updateComment skips.
    	String returnStr = null;
       	StringBuffer returnSb = null;

        try {
       		returnSb = new StringBuffer();

        	String commentStrs[] = new String[] {
        			"", "今日はなにするのかな？", "忘れちゃ困るものは、メモしておこう！", "今日やることは全部やったかな？"
        	};
       		// Drawn across the whole array, so entry 0 can be picked.
       		int randomNo = CommonEdit.getRandam(0, commentStrs.length - 1);
       		if (randomNo >= 0 && randomNo < commentStrs.length) {
       			returnSb.append(commentStrs[randomNo]);
       		}
		}
		catch (Exception e){
			return returnStr;
		}
		returnStr = returnSb.toString();
    	return returnStr;
    }

    /**
     * Same pattern as getCommentEtc1, picking one hint about using the app.
     */
    public String getCommentUseHelp() {
    	String returnStr = null;
       	StringBuffer returnSb = null;

        try {
       		returnSb = new StringBuffer();

        	String commentStrs[] = new String[] {
        			"", "右のページで、カレンダーの確認ができるよ！",
        			"左のページで、今日は何の日か確認できるよ！",
        			"ToDoのアイコンをクリックすると、完了/未完了を切り替えられるよ！",
        			"Todoの手書きのメモをタップすると、拡大して確認できるよ！",
        			"このコメント部分をタップすると、コメントの内容が切り替わるよ！",
        			"設定画面でこのコメント部分を非表示にできるよ。",
        			"ウィジェットも活用してね！"
        	};
       		int randomNo = CommonEdit.getRandam(0, commentStrs.length - 1);
       		if (randomNo >= 0 && randomNo < commentStrs.length) {
       			returnSb.append(commentStrs[randomNo]);
       		}
		}
		catch (Exception e){
			return returnStr;
		}
		returnStr = returnSb.toString();
    	return returnStr;
    }

    /**
     * Same pattern; its list has empty entries at both ends.
     */
    public String getCommentKidInfo() {
    	String returnStr = null;
       	StringBuffer returnSb = null;

        try {
       		returnSb = new StringBuffer();

        	String commentStrs[] = new String[] {
        			"", "「K天気予報」アプリも試してみてね。お知らせページをチェック。",
        			"おかしな動作をしたら、報告してくれるとうれしいな。",
        			"アプリの使い勝手はどうかな？", ""
        	};
       		int randomNo = CommonEdit.getRandam(0, commentStrs.length - 1);
       		if (randomNo >= 0 && randomNo < commentStrs.length) {
       			returnSb.append(commentStrs[randomNo]);
       		}
		}
		catch (Exception e){
			return returnStr;
		}
		returnStr = returnSb.toString();
    	return returnStr;
    }

	/**
     * リスト データクラス
     *
     */
	public class ListAdapter extends ArrayAdapter<TodoData> {
		/** レイアウト インフレータ */
		private LayoutInflater mInflater;

		/**
		 * Uses resource id 0 because getView inflates its own row layout and never uses the
		 * ArrayAdapter default view.
		 */
		public ListAdapter(Context context, List<TodoData> dataList) {
			this(context, 0, dataList);
		}

		/**
		 * The inflater comes from the context given here, which initSettingListView supplies as
		 * the activity.
		 */
		public ListAdapter(Context context, int resId, List<TodoData> dataList) {
			super(context, resId, dataList);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Listeners are attached once when a row is inflated and reused as the row is recycled, so
		 * each one reads the row position from the clicked view's tag at click time rather than
		 * keeping a position of its own.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListRowHolder holder = null;

			// 行生成
			if ( convertView == null ) {
				// New rows get a fresh ListRowHolder stored as the row tag; recycled rows take it
				// back from the tag in the else branch.
				convertView = mInflater.inflate(R.layout.list_row, null);
				// ビューホルダーを取得
				holder = ListRowHolder.getInstance();
				try {
					holder.findView(convertView);
					// 行クリック処理
					ViewGroup editTextLayout = holder.getLayoutEditTodo();
					ViewGroup handMemoView = holder.getHandMemoView();
					ImageView imageMemoView = holder.getImageMemoView();
					ImageView imageMemoExistView = holder.getImageMemoExistView();
					// 編集
					if (editTextLayout != null) {
						editTextLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v != null) {
									try {
										// 対象の位置情報
										String target = (String)v.getTag();
										if (target != null) {
											// The tag is split on "_" and part 1 is the position,
											// e.g. "x_3" gives ["x","3"] and row 3; a tag without
											// "_" is ignored.
											String targetData[] = target.split("_");
											if (targetData != null && targetData.length >= 2) {
												int position = Integer.valueOf(targetData[1]);
												// 行データ
												TodoData data = getItem(position);
												if (data != null && data.isNoDataFlg() == false &&  data.isSectionFlg() == false) {
													BaseActivity parentActivity = (BaseActivity)getActivity();
													Bundle bundle = new Bundle();
													bundle.putString("key_todo_id", String.valueOf(data.getId()));
													// サブフラグメント へ遷移
													parentActivity.process(2, bundle);
												}
											}
										}
									}
									catch (Exception e) {
									}
								}
							}
					    });
					}

					// 手書きメモ
					if (handMemoView != null) {
					    handMemoView.setOnClickListener(new View.OnClickListener() {
					    	@Override
					       public void onClick(View v) {
					   			if (v != null) {
					   				try {
					       				// 対象の位置情報
					       				String target = (String)v.getTag();
					       				if (target != null) {
					       					String targetData[] = target.split("_");
					       					if (targetData != null && targetData.length >= 2) {
					       						int position = Integer.valueOf(targetData[1]);
					       						// 行データ
					       						TodoData data = getItem(position);
							       				if (data != null) {
							       					// 手書きメモ
							       					List<HandMemoData> handMemos = data.getHandMemos();
										    		if (handMemos == null || handMemos.size() == 0)
										    			return;
										    		// データ
										    		String[] handMemoDatas = new String[handMemos.size()];
										    		// Collects the hand memo strings in list order for
										    		// the scale dialog.
										    		for (int i = 0; i < handMemos.size(); i++) {
										    			HandMemoData handMemoData = handMemos.get(i);
										    			handMemoDatas[i] = handMemoData.getHandMemo();
										    		}
										    		// 表示
										    		showDialogScaleHandMemo(data.getId(), handMemoDatas, null);
							       				}
				       						}
				       					}
					   				}
					       			catch (Exception e) {
						    			ToastShow(R.string.str_error);
						    		}
					   			}
					       }
					    });
					}

					// 画像メモ
					if (imageMemoExistView != null) {
						imageMemoExistView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v != null) {
									try {
										// 対象の位置情報
										String target = (String)v.getTag();
										if (target != null) {
											String targetData[] = target.split("_");
											if (targetData != null && targetData.length >= 2) {
												int position = Integer.valueOf(targetData[1]);
												// 行データ
												TodoData data = getItem(position);
												if (data != null) {
													// Both image views open only the first image memo of
													// the row; empty bytes open nothing.
													List<ImageMemoData> imageMemos = data.getImageMemos();
													if (imageMemos == null || imageMemos.size() == 0)
														return;
													// データ
													byte[] initData = imageMemos.get(0).getImageMemo();
													if (initData != null && initData.length != 0)
														showDialogScaleImageMemo(data.getId(), initData);
												}
											}
										}
									}
									catch (Exception e) {
										ToastShow(R.string.str_error);
									}
								}
							}
						});
					}
					// Same handler as the image-exists view above, for the image itself.
					if (imageMemoView != null) {
						imageMemoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v != null) {
									try {
										// 対象の位置情報
										String target = (String)v.getTag();
										if (target != null) {
											String targetData[] = target.split("_");
											if (targetData != null && targetData.length >= 2) {
												int position = Integer.valueOf(targetData[1]);
												// 行データ
												TodoData data = getItem(position);
												if (data != null) {
													List<ImageMemoData> imageMemos = data.getImageMemos();
													if (imageMemos == null || imageMemos.size() == 0)
														return;
													// データ
													byte[] initData = imageMemos.get(0).getImageMemo();
													if (initData != null && initData.length != 0)
														showDialogScaleImageMemo(data.getId(), initData);
												}
											}
										}
									}
									catch (Exception e) {
										ToastShow(R.string.str_error);
									}
								}
							}
						});
					}

					// ステータスアイコン（完了/未完了切り替え）
					ViewGroup layoutTodoStatus = holder.getLayoutTodoStatus();
					if (layoutTodoStatus != null) {
						layoutTodoStatus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v != null) {
									try {
										// 対象の位置情報
										String target = (String)v.getTag();
										if (target != null) {
											String targetData[] = target.split("_");
											if (targetData != null && targetData.length >= 2) {
												int position = Integer.valueOf(targetData[1]);
												// 行データ
												TodoData data = getItem(position);
												// ステータスアイコン
												if (mListView != null) {
													// The status icon is found in the list by a
													// "status_" tag with the position, the tag
													// updateIconImage also uses.
													ImageView statusView = (ImageView)mListView.findViewWithTag("status_" + position);
													if (statusView != null) {
														// Starts with the row's normal icon; only a switch
														// to done replaces it with the theme's done icon.
														int iconType = data.getIcon();

														// アイコン画像
														int statusIconId = KEdit.getIconImageId(iconType);
														// 現在のステータス
														int currentStatus = data.getStatus();

														{
															// キャンセル以外
															if (data.getStatus() != 10) {
																// 完了 → 未完了へ切り替え
																if (data.getStatus() == 9) {
																	// Tapping a done row makes it open again (0),
																	// keeping the normal icon.
																	currentStatus = 0;
																}
																// 未完了 → 完了へ切り替え
																else {
																	statusIconId = KEditColor.getDoneIconId(getContext());
																	currentStatus = 9;
																}
																boolean updateFlg = false;

																Context mContext = getActivity().getApplicationContext();

																{
																	//　DB登録
																	try {
																		// The DB write comes first; a thrown error or a
																		// false result stops before the row or icon changes.
																		updateFlg = KEditDbTodo.updateStatus(mContext, data.getId(), currentStatus);
																	}
																	catch (Exception e) {
																		ToastShow(R.string.str_error_db);
																		return;
																	}
																}
																if (updateFlg == false) {
																	return;
																}

																// ToDo更新
																{
																	// Todoステータス変更
																	data.setStatus(currentStatus);
																}

																// クリックエンドアニメーション
																{
																	// ステータスアイコン
																	statusView.setImageResource(statusIconId);
																	// The animation is loaded once and shared by every
																	// status tap until onPause drops it.
																	if (mTransAnime == null)
																		mTransAnime = AnimationUtils.loadAnimation(mContext, R.anim.move_anime_2);
																	statusView.startAnimation(mTransAnime);

																	// 今日のToDo、完了件数、未完了件数などの表示処理

																	if (mHandler != null) {
																		// 通常ページ以外は処理しない
																		if (mPageType == 1 && mListType == 1) {
																			// コメント更新だけです
																			mHandler.post(new Runnable(){
																				// On the today list the comment is refreshed with
																				// nextFlg false so the counts reflect the changed
																				// status.
																				public void run() {
																					updateComment(false);
																				}
																			});
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
									catch (Exception e) {
									}
								}
							}
					    });
			        }
				}
				catch (Exception e) {
				}
				// 行にビューホルダーを保持
				convertView.setTag(holder);
			}
			// 画面表示
			else {
				// ビューホルダーを取得
				holder = (ListRowHolder) convertView.getTag();
			}
			// The getCount check guards against a position past the end after the list shrank.
			try {
				// カウントチェック
				if (getCount() > position) {
					// リスト行データ取得
					final TodoData data = this.getItem(position);
					// Both layouts get the position as an Integer tag, then holder.setData fills
					// the row for that data, page type and position.
					if (holder != null) {
						ViewGroup layoutTodoStatus = holder.getLayoutTodoStatus();
						ViewGroup layoutTodoInfo = holder.getLayoutTodoInfo();
		   				// ビューにデータ(=タグ)をセット
						layoutTodoStatus.setTag(Integer.valueOf(position));
						layoutTodoInfo.setTag(Integer.valueOf(position));
						// データセット
						holder.setData(getActivity(), data, mPageType, position);
					}
				}
			}
			catch(Exception e) {
				log("Err", "getView:" + e.toString());
			}

			return convertView;
		}
	}

	/**
	 * リスト取得スレッド
	 */
	private class ListTask extends AsyncTask<String, Void, Integer> {
		/** 戻り値パターン */
		private static final int PROCESS_OK = 1;
		/**
		 * Any result other than these two is treated like OK in onPostExecute.
		 */
		private static final int PROCESS_NG = 0;
		/**
		 * Rows read in the background; they exist only between doInBackground and the copy in
		 * onPostExecute, and clearList clears them when the task ends.
		 */
		private List<TodoData> mTaskDataList = null;
		/** プロセス実行中 */
		private boolean mProcessFlg = false;
		/** 親フラグメント */
		private WeakReference<FuncDateTodoFragment> mParent = null;

		/**
		 * コンストラクタ
		 */
		public ListTask(FuncDateTodoFragment parent) {
			// A weak reference lets the fragment be collected while the task runs; every callback
			// checks for null before using it.
			mParent = new WeakReference<FuncDateTodoFragment>(parent);
		}

		/**
		 * Runs on the UI thread before the background work: shows the progress bar and stops row
		 * icon updates while rows change.
		 */
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				mTaskDataList = null;
				// Set on the UI thread before the background work starts.
				mProcessFlg = true;
				FuncDateTodoFragment parent = null;

				if (mParent != null) {
					parent = mParent.get();
				}
				if (parent != null) {
					// ロード処理
					parent.loadingOn();
					// リスト イメージアイコン
					parent.setImageIconUpdateFlg(false);
				}
			}
			catch (Exception e) {;}
		}

		/**
		 * Reads the rows through getListData; a fragment that is already gone gives a null list,
		 * which onPostExecute turns into an empty list.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int iRet = PROCESS_OK;
			FuncDateTodoFragment parent = null;

			try {
				if (mParent != null) {
					parent = mParent.get();
				}
				if (parent == null) {
					Integer.valueOf(PROCESS_NG);
				}
				else {
					// 一覧データ
					mTaskDataList = parent.getListData();
				}
			}
			catch(Exception e) {
		    	iRet = PROCESS_NG;
		    }
			return iRet;
		}

		/**
		 * Copies rows into mDataList before updateComment and loadingOff, since both read
		 * mDataList; icon updates and the timer resume only when rows came back.
		 */
		@Override
		protected void onPostExecute(Integer result){
			try {
				super.onPostExecute(result);
				if (result.intValue() == PROCESS_NG) {
					ToastShow(R.string.str_error);
				}
				FuncDateTodoFragment parent = null;
				if (mParent != null) {
					parent = mParent.get();
				}
				// The fragment has been collected, so nothing can be shown.
				if (parent == null) {
					ToastShow(R.string.str_error);
					return;
				}
		   	 	// リストへ
		    	parent.setListData(mTaskDataList);

		    	// 追加情報
				{
					// コメント
					parent.updateComment(false);
					// ロード
					parent.loadingOff();
					// イメージアイコン
					if (mTaskDataList != null && mTaskDataList.size() > 0) {
						// startIconImageTimer does nothing when a timer already runs, so this only
						// restarts it after onPause stopped it.
						parent.setImageIconUpdateFlg(true);
						parent.startIconImageTimer();
					}
				}
			}
		    catch (Exception e) {}
		    finally {
			   	// Runs however onPostExecute exits, after setListData has used the rows, and drops
			   	// the fragment reference.
			   	clearList();
		    	mProcessFlg = false;
		    	mParent = null;
		   	}
		}
		/**
		 * Called instead of onPostExecute after cancel: the rows read are not shown, mDataList is
		 * emptied and the loading view is turned off.
		 */
		@Override
		protected void onCancelled(){
			try {
		   		mProcessFlg = false;
		   		FuncDateTodoFragment parent = null;
		   		if (mParent != null) {
					parent = mParent.get();
				}
				if (parent == null) {
					ToastShow(R.string.str_error);
					return;
				}
				// リスト初期化
				parent.setListData(null);
				// ロード
				parent.loadingOff();
			}
		    catch (Exception e) {}
		    finally {
			   	mProcessFlg = false;
			   	clearList();
			   	mParent = null;
		   	}
		}

		/**
		 * Clears each row the task read, then the list, and drops it; called only from the end
		 * callbacks.
		 */
		private void clearList() {
		   	// リストデータ初期化 クリア
	   		if (mTaskDataList != null) {
				for (TodoData data : mTaskDataList) {
					if (data != null) {
						data.clear();
					}
				}
				mTaskDataList.clear();
			}
	   		mTaskDataList = null;
		}

		/**
		 * True from onPreExecute until the task finishes or is cancelled.
		 */
		public boolean getProcessFlg() {
    		return mProcessFlg;
    	}
	}
}
