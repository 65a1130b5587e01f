package jp.norleren.android.ktodo.entity.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.SelectIconData;

/**
 * アイコン選択用ホルダ
 *
 */
public class SelectIconHolder {
	// レイアウト
	private ViewGroup mLayoutRoot = null;
	private ImageView mImageIcon = null;

	
	// コンストラクタ
	private SelectIconHolder(){
		init();
	}

	/**
	 * インスタンス生成
	 * @return
	 */
	public static SelectIconHolder getInstance(){
		return new SelectIconHolder();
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
		try{
			// レイアウト
			mLayoutRoot = (ViewGroup) parentView.findViewById(R.id.layout_dialog_root);
			mImageIcon = (ImageView) parentView.findViewById(R.id.img_select_icon);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * アイコンをセットする
	 * @param context
	 * @param sit
	 */
	public void setData(Context context, SelectIconData sit){
		// Any exception is swallowed, and the icon keeps its previous image and visibility.
		try{
			Resources r = null;
			if(context != null){
				r = context.getResources();
			}
			
			// With no context or no data the icon is hidden but keeps its space; data shows it again.
			if(context == null || sit == null){
				if(mImageIcon != null){
					mImageIcon.setVisibility(View.INVISIBLE);
				}
				return;
			}
			if(mImageIcon != null){
				mImageIcon.setVisibility(View.VISIBLE);
				// setImageResource takes a drawable resource id, so getImageId() must return an
				// R.drawable id.
				mImageIcon.setImageResource(sit.getImageId());
			}
		}catch(Exception ex){
		}
	}
}
