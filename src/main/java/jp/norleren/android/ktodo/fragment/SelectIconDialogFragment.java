/*
 * Lets the user pick an icon from a grid in an AlertDialog and reports the chosen icon id to the
 * target fragment. showDialogFragment removes any dialog under TAG, then shows one from
 * newInstance, which stores the selection type in the arguments. onCreateDialog reads that type
 * before calling init. init builds mSelectIconList from SELECT_ICON_ITEMS for type 0 or
 * DONE_TODO_ICON_ITEMS for type 1 and backs the GridView with SelectIconAdapter. A tap passes the
 * item's icon id to the listener and closes the dialog; cancel only closes it.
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
import jp.norleren.android.ktodo.entity.SelectIconData;
import jp.norleren.android.ktodo.entity.holder.SelectIconHolder;

public class SelectIconDialogFragment extends DialogFragment {
    /**STATIC Property*/
    protected final static String TAG = SelectIconDialogFragment.class.getSimpleName();
    private final static String KEY_DIALOG_NEGATIVE_BUTTON_TEXT  = "dialogNegativeButtonText";
    /**
     * Argument keys; the selection type is read back in onCreateDialog.
     */
    private final static String KEY_SELECT_ICON_TYPE = "key_select_icon_type";
    /**
     * Static and shared by all instances; it is stored in the arguments and also used directly as
     * the cancel button label.
     */
    private static int mNegativeButtonTextId = android.R.string.cancel;

    /**Global Property*/
    private int mSelectType = 0;
    private SelectIconAdapter mAdapter = null;
    /**
     * Built at most once per fragment instance: init fills it only while it is still null, so a
     * later init call reuses the existing entries.
     */
    private List<SelectIconData> mSelectIconList = null;

	/**
	 * Callback Interface
	 */
	public interface SelectIconDialogListener {
		/**
		 * Receives the icon id of the tapped cell.
		 */
		public void onDialogSelectIconPositiveButtonClick(int icon);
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
	 * @param selectType
	 */
	public static void showDialogFragment(FragmentManager fragmentManager,
			SelectIconDialogListener targetFragment, int selectType) {
		try {
			Fragment prev = fragmentManager.findFragmentByTag(TAG);
			if (prev != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();;
				ft.remove(prev);
				ft.commit();
			}
			SelectIconDialogFragment fragment =
					SelectIconDialogFragment.newInstance(targetFragment, selectType);
			// Exceptions from the removal or the show are swallowed, so the caller gets no sign
			// that the dialog failed to appear.
			fragment.show(fragmentManager, TAG);
		} catch (Exception e) {}
	}

	/**
	 * new instanceを作成
	 * @param targetFragment
	 * @param selectType
	 */
	public static SelectIconDialogFragment newInstance(
			SelectIconDialogListener targetFragment, int selectType) {
		SelectIconDialogFragment fragment = new SelectIconDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DIALOG_NEGATIVE_BUTTON_TEXT, mNegativeButtonTextId);
		args.putInt(KEY_SELECT_ICON_TYPE, selectType);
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
		// ビルダー
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//入力データの取得
		mSelectType = this.getArguments().getInt(KEY_SELECT_ICON_TYPE);
		//タイトルの設定
		builder.setTitle(R.string.str_dialog_title_select_icon);

        //各種項目の設定
		BaseActivity parentContext = (BaseActivity)getActivity();
        LayoutInflater inflater = parentContext.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_grid, null, false);
        // init must run after mSelectType is read, since the type decides which table fills the
        // grid.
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
					//リスト用のアイコンデータ保持リストを取得
					if (mSelectIconList == null) {
						mSelectIconList = SelectIconData.getInstanceList();

						//アイコンデータ保持リストの追加
						int[][] iconItems = null;
						// Any type other than 0 or 1 leaves iconItems null, so the list stays
						// empty and the grid shows no cells.
						if (mSelectType == 0) {
							iconItems = KConsts.SELECT_ICON_ITEMS;
						} else if (mSelectType == 1) {
							iconItems = KConsts.DONE_TODO_ICON_ITEMS;
						}
						if (iconItems != null) {
							for(int i=0, len=iconItems.length; i<len; i++) {
								SelectIconData tmpSelectIconData = SelectIconData.getInstance();

								//アイコンデータの取得とセット
								int iconId = 0;
								// Per-row defaults for a null row or one with fewer than two
								// entries: id 0 with icon_000_1, or id 0 with stamp_completion_00
								// for type 1.
								int drawableId = R.drawable.icon_000_1;
								if (mSelectType == 1) {
									iconId = 0;
									drawableId = R.drawable.stamp_completion_00;
								}
								// Each table row is read as {iconId, drawableId}.
								if (iconItems[i] != null && iconItems[i].length >= 2) {
									iconId = iconItems[i][0];
									drawableId = iconItems[i][1];
								}
								tmpSelectIconData.setIconId(iconId);
								tmpSelectIconData.setImageId(drawableId);
								mSelectIconList.add(tmpSelectIconData);
							}
						}
					}

					//グリッドにアダプタを設定
					mAdapter = new SelectIconAdapter(getActivity(), mSelectIconList);
					gridView.setAdapter(mAdapter);
					//グリッドにリスナーを設定
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								if(mSelectIconList != null
										&& mSelectIconList.size() > position) {
									SelectIconDialogListener listener =
											(SelectIconDialogListener)SelectIconDialogFragment.this.getTargetFragment();
									//IDの取得
									if(listener != null && mSelectIconList != null
											&& mSelectIconList.size() > position) {
										//初期値
										int iconId = 0;
										if (mSelectType == 1) {
											iconId = 0;
										}
										//実データは対応リストから取得
										SelectIconData tmpSelectIconData = mSelectIconList.get(position);
										// Both types start from id 0, which is reported only when
										// the entry at the tapped position is null.
										if (tmpSelectIconData != null) {
											iconId = tmpSelectIconData.getIconId();
										}
										//callback実施
									    listener.onDialogSelectIconPositiveButtonClick(iconId);
									}
								}
							} catch (Exception e) {}
							// Runs after every tap, including when the cast or the callback threw
							// inside the try above.
							dismiss();
						}
					});
				}
			} catch (Exception e) {}
		}

	}

    /**
    *
    * 内部クラス定義( SelectIconAdapter class )
    */
    public class SelectIconAdapter extends ArrayAdapter<SelectIconData> {
    	/**Global Property*/
    	private LayoutInflater mInflater;

        /**
         * Passes 0 as the resource id; getView inflates grid_view_select_icon itself.
         */
        public SelectIconAdapter(Context context, List<SelectIconData> objects) {
            this(context, 0, objects);
        }

        public SelectIconAdapter(Context context, int textViewResourceId,
                List<SelectIconData> objects) {
            super(context, textViewResourceId, objects);
			//LayoutInflaterの準備
    		mInflater = (LayoutInflater) context.getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	SelectIconHolder selectIconHolder;
			// The holder is created and bound once per inflated cell and kept as the view tag;
			// recycled cells read it back instead of searching the views again.
			if (convertView == null) {
            	//レイアウトの読み込み
				convertView = mInflater.inflate(R.layout.grid_view_select_icon, null);

            	//holderの作成
        		selectIconHolder = SelectIconHolder.getInstance();
        		try {
					//Viewの取得
    				selectIconHolder.findView(convertView);
				} catch (Exception e) {}

            	//holder保存
            	convertView.setTag(selectIconHolder);
            } else {
            	//holder取得
            	selectIconHolder = (SelectIconHolder) convertView.getTag();
            }

            // Positions at or past getCount leave the cell unchanged, and errors from setData are
            // swallowed, so a view is always returned.
            try {
            	//最大Listサイズを超えている場合、処理無し(クラッシュを避けるため)
            	if (this.getCount() > position) {
            		//データ取得
	        		SelectIconData selectIconData = getItem(position);
	        		//データの更新
	        		if (selectIconHolder != null) {
	        			selectIconHolder.setData(SelectIconDialogFragment.this.getActivity(), selectIconData);
	        		}
	            }
            } catch (Exception e) {}
            return convertView;
        }
    }
}
