/*
 * Caches the views of one calendar list row and paints them from a CalendarItemData. A caller gets
 * a holder from getInstance, calls findView once with the inflated row, then calls setData each
 * time the row is bound. setData skips any view field that findView left null. Any exception in
 * either method is caught and ignored, so the views keep whatever they showed before.
 */
package jp.norleren.android.ktodo.entity.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.CalendarItemData;
import jp.norleren.android.ktodo.utils.KEdit;

/**
 * カレンダー画面・一覧行Holder．
 * KTodo
 */
public class CalendarRowHolder{
	/**一覧行レイアウト*/
	private ViewGroup mLayoutRoot = null;
	
	/**日付*/
	private TextView mTextDate = null;
	/**TODOカラー*/
	private ViewGroup mLayoutColor = null;
	/**TODOアイコン*/
	private ImageView mImageTodoIcon = null;
	
	/**コンストラクタ*/
	private CalendarRowHolder(){
		init();
	}
	
	/**
	 * インスタンス取得．
	 * @return CalendarRowHolderオブジェクト
	 */
	public static CalendarRowHolder getInstance(){
		// Each call returns a new holder whose view fields are all null until findView runs.
		return new CalendarRowHolder();
	}
	
	public void init(){
		
	}
	
	/**
	 * 行Holder設定関数．
	 * @param view 一覧行View
	 */
	public void findView(View view){
		try{	
			// A missing id leaves its field null, and a failed cast stops the remaining lookups,
			// so the fields after it stay null too.
			mLayoutRoot = (ViewGroup)view.findViewById(R.id.layout_row_root);

			//日付
			mTextDate = (TextView)view.findViewById(R.id.text_date);
			//TODOアイコン
			mImageTodoIcon = (ImageView)view.findViewById(R.id.img_todo_icon);
			//TODOカラー
			mLayoutColor = (ViewGroup)view.findViewById(R.id.layout_todo_color);
		
		}catch(Exception ex){
	
		}		
	}
	
	/**
	 * カレンダー画面・一覧行表示関数．
	 * @param context Context
	 * @param data 一覧行データ
	 */
	public void setData(Context context, CalendarItemData data){
		Resources res = null;
		
		try{
			if(context != null){
				// res is set whenever context is non-null, and every color lookup below runs only
				// inside that branch.
				res = context.getResources();
			}
			
			if(context != null && data != null){

				if(mTextDate != null){
					mTextDate.setVisibility(View.VISIBLE);
					if(data.getDay() > 0){
						mTextDate.setText(String.valueOf(data.getDay()));
						// Sunday and Saturday are checked before the holiday flag, so a
						// holiday on a weekend keeps the weekend color.
						if(data.getDayOfWeek() == Calendar.SUNDAY){
							//日曜
							mTextDate.setTextColor(res.getColor(R.color.red));
						}else if(data.getDayOfWeek() == Calendar.SATURDAY){
							//土曜
							mTextDate.setTextColor(res.getColor(R.color.blue));
						}else if(data.isHolidayFlg()){
							//祝日
							mTextDate.setTextColor(res.getColor(R.color.holiday));
						}else{
							//平日
							mTextDate.setTextColor(res.getColor(R.color.black));
						}
					}else{
						// A day of zero or less blanks the text but keeps the view visible and its
						// previous text color.
						mTextDate.setText("");
					}
				}
				
				//TODOアイコン
				if(mImageTodoIcon != null){
					mImageTodoIcon.setVisibility(View.VISIBLE);
					if(data.isTodoExistFlg()){
						mImageTodoIcon.setImageResource(data.getIconImageId());
					}else{
						mImageTodoIcon.setImageResource(R.drawable.space);
					}
				}
				
				//TODOカラー
				if(mLayoutColor != null){
					if(data.isTodoExistFlg()){
						// The stored color id is turned into a color resource by
						// KEdit.getTodoColorId before getColor resolves it.
						int color = KEdit.getTodoColorId(data.getColorId());
						mLayoutColor.setBackgroundColor(res.getColor(color));
					}else{
						mLayoutColor.setBackgroundColor(res.getColor(R.color.none));
					}
				}
				
				//行背景
				if(mLayoutRoot != null){
					if(data.isTodayFlg()){
						mLayoutRoot.setBackgroundColor(res.getColor(R.color.pink_2));
					}else{
						mLayoutRoot.setBackgroundColor(res.getColor(R.color.white));
					}
				}
				
			}else{
				//非表示
				if(mTextDate != null){
					//見えない
					mTextDate.setVisibility(View.INVISIBLE);
				}
				// With null context or data, the date and icon turn INVISIBLE and keep their
				// space, while the color strip and row background keep their last colors.
				if(mImageTodoIcon != null){
					//見えない
					mImageTodoIcon.setVisibility(View.INVISIBLE);
				}
			}
			
		}catch(Exception ex){
	
		}
	}
	

}
