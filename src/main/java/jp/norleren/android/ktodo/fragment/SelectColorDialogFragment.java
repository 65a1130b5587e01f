/*
 * Lets the user pick a color from a grid in an AlertDialog and reports the chosen id to the target
 * fragment. showDialogFragment removes any dialog under TAG, then shows one from newInstance,
 * which stores the selection type in the arguments. onCreateDialog reads that type before calling
 * init. init fills mSelectColorList from the matching KConsts table and backs the GridView with
 * SelectColorAdapter over that same list. A tap sends the item's color id to the pen callback or
 * the general one and then closes the dialog; the cancel button only closes it.
 */
package jp.norleren.android.ktodo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;

import jp.norleren.android.common.activity.BaseActivity;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.SelectColorData;
import jp.norleren.android.ktodo.entity.holder.SelectColorHolder;

public class SelectColorDialogFragment extends DialogFragment {
    /**STATIC Property*/
    protected final static String TAG = SelectColorDialogFragment.class.getSimpleName();
    /**
     * Argument keys; the negative button text key is written by newInstance.
     */
    private final static String KEY_DIALOG_NEGATIVE_BUTTON_TEXT  = "dialogNegativeButtonText";
    private final static String KEY_DIALOG_SELECT_COLOR_TYPE = "dialogSelectColorType";
    /**
     * Static, so all instances share it; its value is put into the arguments and is also used
     * directly as the cancel button label.
     */
    private static int mNegativeButtonTextId = android.R.string.cancel;

    /**Global Property*/
    private SelectColorAdapter mAdapter = null;
    /**
     * Filled by init, then shared with the adapter, which is built over this same list object, and
     * with the click handler, which reads it by grid position.
     */
    private List<SelectColorData> mSelectColorList = null;
    /**
     * 0 selects SELECT_COLOR_ITEMS and the general callback, 1 selects SELECT_PEN_COLOR_ITEMS and
     * the pen callback; any other value leaves the list empty, so the grid shows no cells.
     */
    private int mSelectColorType = 0;

	/**
	 * Callback Interface
	 */
	public interface SelectColorDialogListener {
		/**
		 * Called with the chosen color id: the first when the type is 1, the second for every
		 * other type.
		 */
		public void onDialogSelectPenColorPositiveButtonClick(int colorId);
		public void onDialogSelectColorPositiveButtonClick(int colorId);
	}

	/**
	 * Dialog インスタンスクリア
	 * @param fragmentManager
	 */
	public static void clearDialogFragment(FragmentManager fragmentManager) {
		try {
			Fragment prev = fragmentManager.findFragmentByTag(TAG);
			if (prev != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();;
				ft.remove(prev);
				ft.commit();
			}
		} catch (Exception e) {}
	}

	/**
	 * Dialog表示
	 * @param fragmentManager
	 * @param targetFragment
	 * @param selectColorType
	 */
	public static void showDialogFragment(FragmentManager fragmentManager,
			SelectColorDialogListener targetFragment, int selectColorType) {
		try {
			Fragment prev = fragmentManager.findFragmentByTag(TAG);
			if (prev != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();;
				ft.remove(prev);
				ft.commit();
			}
			SelectColorDialogFragment fragment =
					SelectColorDialogFragment.newInstance(targetFragment, selectColorType);
			// Any exception from the removal or the show is swallowed, so a failed show leaves no
			// dialog and reports nothing to the caller.
			fragment.show(fragmentManager, TAG);
		} catch (Exception e) {}
	}

	/**
	 * new instanceを作成
	 * @param targetFragment
	 * @param selectColorType
	 */
	public static SelectColorDialogFragment newInstance(
			SelectColorDialogListener targetFragment, int selectColorType) {
		SelectColorDialogFragment fragment = new SelectColorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_SELECT_COLOR_TYPE, selectColorType);
		args.putInt(KEY_DIALOG_NEGATIVE_BUTTON_TEXT, mNegativeButtonTextId);
		fragment.setArguments(args);
		// The listener is kept as the target fragment, so it must be a Fragment subclass or this
		// cast throws.
		fragment.setTargetFragment((Fragment) targetFragment , 0);
		return fragment;
	}

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//入力データの取得
		mSelectColorType = this.getArguments().getInt(KEY_DIALOG_SELECT_COLOR_TYPE);
		// ビルダー
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//タイトルの設定
		builder.setTitle(R.string.str_dialog_title_select_color);

        //各種項目の設定
		BaseActivity parentContext = (BaseActivity)getActivity();
        LayoutInflater inflater = parentContext.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_grid, null, false);
        // init has to run after mSelectColorType is read, because it branches on that value.
        init(view);
        builder.setView(view);

        //ボタンの設定
		builder.setNegativeButton(mNegativeButtonTextId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				//キャンセルボタンの場合、クローズするのみ
				dialog.cancel();
			}
		});

		//backキー有効
		builder.setCancelable(true);
		return builder.create();
    }

    /**
     * 内部コンポーネントの初期設定
     * @param mainView
     */
	public void init(View mainView) {
		if (mainView != null) {
			try {
		        //リスト選択肢の初期設定
				GridView gridView = (GridView) mainView.findViewById(R.id.grid_view_select_grid);
				if (gridView != null) {
					//リスト用のカラーデータ保持リストを取得
					if (mSelectColorList == null) {
						mSelectColorList = SelectColorData.getInstanceList();
					}
					// The list is cleared before it is filled, so calling init again rebuilds it
					// instead of appending duplicate cells.
					mSelectColorList.clear();

					//カラーデータ保持リストの追加
					if (mSelectColorType == 0) {
						for(int i=0, len=KConsts.SELECT_COLOR_ITEMS.length; i<len; i++) {
							SelectColorData tmpSelectColorData = SelectColorData.getInstance();
							//色データの取得とセット
							int colorId = 0;
							int colorResId = R.color.todo_color_none;
							if (KConsts.SELECT_COLOR_ITEMS[i] != null
									&& KConsts.SELECT_COLOR_ITEMS[i].length >= 2) {
								colorId = KConsts.SELECT_COLOR_ITEMS[i][0];
								colorResId = KConsts.SELECT_COLOR_ITEMS[i][1];
							}
							tmpSelectColorData.setColorId(colorId);
							tmpSelectColorData.setColor(colorResId);
							mSelectColorList.add(tmpSelectColorData);
						}
					}
					if (mSelectColorType == 1) {
						for(int i=0, len=KConsts.SELECT_PEN_COLOR_ITEMS.length; i<len; i++) {
							SelectColorData tmpSelectColorData = SelectColorData.getInstance();
							//ペン色データの取得とセット
							int colorId = 1;
							int colorResId = R.color.todo_pen_color_black;
							if (KConsts.SELECT_PEN_COLOR_ITEMS[i] != null
									&& KConsts.SELECT_PEN_COLOR_ITEMS[i].length >= 2) {
								colorId = KConsts.SELECT_PEN_COLOR_ITEMS[i][0];
								colorResId = KConsts.SELECT_PEN_COLOR_ITEMS[i][1];
							}
							tmpSelectColorData.setColorId(colorId);
							tmpSelectColorData.setColor(colorResId);
							mSelectColorList.add(tmpSelectColorData);
						}
					}
				}
				//グリッドにアダプタを設定
				mAdapter = new SelectColorAdapter(getActivity(), mSelectColorList);
				gridView.setAdapter(mAdapter);
				gridView.setOnItemClickListener(null);
				//グリッドにリスナーを設定
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The try covers only the lookup and the callback, so the dismiss below
						// still runs when the cast or the callback throws.
						try {
							if(mSelectColorList != null
									&& mSelectColorList.size() > position) {
								// The target fragment is cast to the listener, so the fragment
								// passed at creation must implement this interface.
								SelectColorDialogListener listener =
										(SelectColorDialogListener)SelectColorDialogFragment.this.getTargetFragment();
								//IDの取得
								if(listener != null && mSelectColorList != null
										&& mSelectColorList.size() > position) {
									//初期値
									int colorId = 0;
									// Starts at 1 for pens and 0 otherwise; this default is
									// reported only when the entry at the tapped position is null.
									if (mSelectColorType == 1) {
										//１は PEN COLOR
										colorId = 1;
									}

									//実データは対応リストから取得
									SelectColorData tmpSelectColorData = mSelectColorList.get(position);
									if (tmpSelectColorData != null) {
										colorId = tmpSelectColorData.getColorId();
									}
									//callback実施
									if (mSelectColorType == 1) {
										//Pen choose の場合
										listener.onDialogSelectPenColorPositiveButtonClick(colorId);
									} else {
										// Type 0, and any type other than 1, reports through the
										// general color callback.
										listener.onDialogSelectColorPositiveButtonClick(colorId);
									}
								}
							}
						} catch (Exception e) {}
						//クローズ
						dismiss();
					}
				});
			} catch (Exception e) {}
		}
	}

    /**
    *
    * 内部クラス定義( SelectColorAdapter class )
    */
    public class SelectColorAdapter extends ArrayAdapter<SelectColorData> {
    	/**Global Property*/
    	private LayoutInflater mInflater;

        /**
         * Passes 0 as the resource id; the cell layout is inflated in getView instead.
         */
        public SelectColorAdapter(Context context, List<SelectColorData> objects) {
            this(context, 0, objects);
        }

        public SelectColorAdapter(Context context, int textViewResourceId,
                List<SelectColorData> objects) {
            super(context, textViewResourceId, objects);
			//LayoutInflaterの準備
    		mInflater = (LayoutInflater) context.getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

			SelectColorHolder selectColorHolder;
			// A new cell is inflated and its holder is stored as the view tag; a recycled cell
			// reuses the holder from its tag, so findView runs once per inflated view.
			if (convertView == null) {
            	//レイアウトの読み込み
        		convertView = mInflater.inflate(R.layout.grid_view_select_color, null);

    			//holderの作成
        		selectColorHolder = SelectColorHolder.getInstance();
        		try {
					//Viewの取得
					selectColorHolder.findView(convertView);
				} catch (Exception e) {}

            	//holder保存
            	convertView.setTag(selectColorHolder);
            } else {
            	//holder取得
            	selectColorHolder = (SelectColorHolder) convertView.getTag();
            }

            // Positions at or past getCount leave the cell as it is, and a failure in setData is
            // swallowed, so the view is still returned.
            try {
            	//最大Listサイズを超えている場合、処理無し(クラッシュを避けるため)
            	if (this.getCount() > position) {
            		//データ取得
	        		SelectColorData selectColorData = getItem(position);
	        		//データの更新
	        		if (selectColorHolder != null) {
	        			selectColorHolder.setData(SelectColorDialogFragment.this.getActivity(), selectColorData);
	        		}
	            }
			} catch (Exception e) {}
            return convertView;
        }
    }
}
