/*
 * Holds the views of a color-choice row and paints its color area from a SelectColorData. Create
 * it with getInstance, bind it once with findView, then call setData for each item to show.
 * Missing context or data hides the color area instead of painting it.
 */
package jp.norleren.android.ktodo.entity.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.SelectColorData;

/**
 * Color選択用ホルダ
 *
 */
public class SelectColorHolder {
	// レイアウト
	private ViewGroup mLayoutRoot = null;
	private ViewGroup mLayoutColor = null;

	
	// コンストラクタ
	private SelectColorHolder(){
		init();
	}

	/**
	 * インスタンス生成
	 * @return
	 */
	public static SelectColorHolder getInstance(){
		return new SelectColorHolder();
	}
	
	/**
	 * 初期化
	 */
	public void init(){

	}

	/**
	 * 各レイアウトのインスタンスを作成する
	 * @param parentView
	 */
	public void findView(View parentView){
		// Any exception during lookup is swallowed and the fields keep their values, null on a new
		// holder, so setData then leaves the views alone.
		try{
			// レイアウト
			mLayoutRoot = (ViewGroup) parentView.findViewById(R.id.layout_dialog_root);
			mLayoutColor = (ViewGroup) parentView.findViewById(R.id.layout_select_color);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Colorレイアウトにセットする
	 * @param context
	 * @param sct
	 */
	public void setData(Context context, SelectColorData sct){
		try{
			Resources r = null;
			if(context != null){
				r = context.getResources();
			}
			// INVISIBLE rather than GONE keeps the color area's space, so the row keeps its size
			// when there is nothing to show.
			if(context == null || sct == null){
				if(mLayoutColor != null){
					mLayoutColor.setVisibility(View.INVISIBLE);
				}
				return;
			}
			if(mLayoutColor != null){
				mLayoutColor.setVisibility(View.VISIBLE);
				// sct.getColor() is treated as a color resource id and resolved through Resources;
				// r is non-null here because context was checked above.
				mLayoutColor.setBackgroundColor(r.getColor(sct.getColor()));
			}
		}catch(Exception ex){
		}
	}
}
