package jp.norleren.android.ktodo.entity.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditColor;
import jp.norleren.android.ktodo.view.KTodoPenView;

public class ListRowHolder {
	/**
	 * References to the row's child views, set by findView; any of them stays null if the layout
	 * lacks its id or a cast fails, so most uses below check for null first.
	 */
	private ViewGroup mLayoutListRowSection;
	private TextView mTextSectionTitle;
	private ViewGroup mLayoutListRowData;
	private ViewGroup mLayoutTodoColor;
	private ViewGroup mLayoutTodoStatus;
	private ViewGroup mLayoutTodoInfo;
	private TextView mTextTitle;
	private TextView mTextType;
	private TextView mTextAlart;
	private TextView mTextDate;
	private ImageView mImgImageMemo;
	private ImageView mImgExistPic;
	private ImageView mImgTodoStatus;
	/**
	 * Three views serve the hand memo: the pen view draws the first memo's string data,
	 * mImgHandMemo shows its stored image bytes, and mLayoutHandMemo is the container whose
	 * visibility decides whether either is seen.
	 */
	private KTodoPenView mHandMemoView;
	private ViewGroup mLayoutHandMemo;
	private ImageView mImgHandMemo;
	private ViewGroup mLayoutEditTodo;
	
	/**
	 * Most of these getters return views that setData tags with the row position;
	 * getLayoutTodoInfo returns a view that gets no tag.
	 */
	public ImageView getImageViewStatus() {
		return mImgTodoStatus;
	}
	public ViewGroup getLayoutTodoStatus() {
		return mLayoutTodoStatus;
	}
	public ViewGroup getLayoutTodoInfo() {
		return mLayoutTodoInfo;
	}
	public ViewGroup getLayoutEditTodo() {
		return mLayoutEditTodo;
	}
	/**
	 * Returns the hand memo container layout, not the pen view inside it.
	 */
	public ViewGroup getHandMemoView() {
		return mLayoutHandMemo;
	}
	public ImageView getImageMemoView() {
		return mImgImageMemo;
	}	
	public ImageView getImageMemoExistView() {
		return mImgExistPic;
	}	
	/**
	 * The constructor is private, so this factory is the only way to create a holder.
	 */
	public static ListRowHolder getInstance() {
		return new ListRowHolder();
	}
	private ListRowHolder() {
		init();
	}
	/**
	 * Has no body; the constructor still calls it.
	 */
	public void init() {
		
	}
	
	/**
	 * Looks up every child view in one pass; an exception part way through is swallowed, so the
	 * fields after the failing lookup stay null.
	 */
	public void findView(View convertView) {
		try {
			mLayoutListRowSection = (ViewGroup) convertView.findViewById(R.id.layout_list_row_section); 
			mTextSectionTitle = (TextView) convertView.findViewById(R.id.text_section_title); 
			mLayoutListRowData = (ViewGroup) convertView.findViewById(R.id.layout_list_row_data); 
			mLayoutTodoColor = (ViewGroup) convertView.findViewById(R.id.layout_todo_color); 
			mLayoutTodoStatus = (ViewGroup) convertView.findViewById(R.id.layout_todo_status); 
			mLayoutTodoInfo = (ViewGroup) convertView.findViewById(R.id.layout_todo_info); 
			mTextTitle = (TextView) convertView.findViewById(R.id.text_list_row_title); 
			mTextType = (TextView) convertView.findViewById(R.id.text_list_row_type); 
			mTextAlart = (TextView) convertView.findViewById(R.id.text_list_row_alart); 
			mTextDate = (TextView) convertView.findViewById(R.id.text_list_row_date); 
			mImgImageMemo = (ImageView) convertView.findViewById(R.id.img_list_row_pic);
			mImgExistPic = (ImageView) convertView.findViewById(R.id.img_list_row_exist_pic);
			mImgTodoStatus = (ImageView) convertView.findViewById(R.id.img_todo_status);
			mHandMemoView  = (KTodoPenView) convertView.findViewById(R.id.pen_view_list_row_hand_memo);
			mLayoutHandMemo  = (ViewGroup) convertView.findViewById(R.id.layout_list_row_hand_memo);
			mImgHandMemo = (ImageView) convertView.findViewById(R.id.img_list_row_hand_memo);
			mLayoutEditTodo = (ViewGroup) convertView.findViewById(R.id.layout_list_row_btn_edit_todo);
		} catch (Exception e) {
		}
	}	

	/**
	 * Binds data to the views found by findView; pageType only changes the date text for types 4
	 * to 6, and position becomes the suffix of the view tags.
	 */
	public void setData( Context context, TodoData data ,int pageType, int position) {
		try {
			Resources res = context.getResources();
			
			// Tags are cleared first so a holder bound again keeps no position from its previous
			// row; rows that end as placeholders, section headers or no-data rows keep these empty
			// tags.
			if( null!=mLayoutTodoStatus ) {
				mLayoutTodoStatus.setTag( "" );
			}
			if( null!=mImgTodoStatus ) {
				mImgTodoStatus.setTag( "" );
			}
			if( null!=mLayoutHandMemo ) {
				mLayoutHandMemo.setTag( "" );
			}
			if( null!=mImgImageMemo ) {
				mImgImageMemo.setTag( "" );
			}
			if( null!=mImgExistPic ) {
				mImgExistPic.setTag( "" );
			}
			if( null!=mLayoutEditTodo ) {
				mLayoutEditTodo.setTag( "" );
			}
			
			if( null!=mLayoutListRowData ) {
				mLayoutListRowData.setVisibility( View.VISIBLE );
			}
			if( null!=mLayoutListRowSection ) {
				mLayoutListRowSection.setVisibility( View.GONE );
			}
			if( null!=mLayoutTodoStatus ) {
				mLayoutTodoStatus.setVisibility( View.VISIBLE );
			}

			if( null!=mImgImageMemo ) {
				mImgImageMemo.setVisibility( View.GONE );
			}
			if( null!=mImgExistPic ) {
				mImgExistPic.setVisibility( View.GONE );
			}
			if( null!=mHandMemoView ) {
				mHandMemoView.setWriteFlg(false);
			}
			if( null!=mLayoutHandMemo ) {
				mLayoutHandMemo.setVisibility( View.GONE );
			}
			if( null!=mLayoutEditTodo ) {
				mLayoutEditTodo.setVisibility(View.GONE);
			}
			// Applied before the branches so placeholder and section rows also get the current
			// font size and button background.
			setFontSize(context);
			setColor(context);
			
			// With no data the row shows "--" in every text, the none color and no memo images,
			// and stops here.
			if( null==data  ) {
				mTextTitle.setText("--");
				mTextType.setText("--");
				mTextAlart.setText("--");
				mTextDate.setText("--");
				mLayoutTodoColor.setBackgroundColor( res.getColor( R.color.none ) );
				if (null!=mImgImageMemo) {
					mImgImageMemo.setImageBitmap(null);
					mImgImageMemo.setImageDrawable(null);
				}
				if (null!=mHandMemoView) {
					mHandMemoView.setDrawListStr(null, false);
				}
				if (null!=mImgHandMemo) {
					mImgHandMemo.setImageBitmap(null);
					mImgHandMemo.setImageDrawable(null);
				}
				if (null!=mLayoutHandMemo) {
					mLayoutHandMemo.setVisibility(View.GONE);
				}
				if( null!=mLayoutEditTodo ) {
					mLayoutEditTodo.setVisibility( View.GONE );
				}
				
				return;
			} 
			
			// A section row hides the data area and edit button and shows only the title, colored
			// with the button background and text colors from KEditColor.
			if( data.isSectionFlg() ) {

				if( null!=mLayoutEditTodo ) {
					mLayoutEditTodo.setVisibility( View.GONE );
				}
				if( null!=mLayoutListRowData ) {
					mLayoutListRowData.setVisibility( View.GONE );
				}
				if( null!=mLayoutListRowSection ) {
					int sectionColorId = KEditColor.getBtnBackgroundBaseColor(context);
					mLayoutListRowSection.setBackgroundColor( res.getColor( sectionColorId ) );
					mLayoutListRowSection.setVisibility( View.VISIBLE );
				} 
				if( null!=mTextSectionTitle ) {
					int sectionTextColorId = KEditColor.getBtnTextColor(context);
					mTextSectionTitle.setText(data.getTitle());
					mTextSectionTitle.setTextColor( res.getColor( sectionTextColorId ) );
				}
				return;
			}
			// Used as the tag suffix, e.g. position 3 gives tags such as status_3 and
			// layoutEdit_3.
			String tagPosition = String.valueOf( position );
			int status = data.getStatus();
			int todoId = data.getId();
			String title = data.getTitle();
			int level  = data.getLevel();
			int type   = data.getType();
			long date  = data.getDate();
			long periodFrom = data.getPeriodFrom();
			long periodTo = data.getPeriodTo();
			String dayOfWeek = data.getDayOfWeek();
			long updateDate = data.getUpdateDate();
			int colorId = data.getColorId();
			List<HandMemoData> handMemos = data.getHandMemos();
			List<ImageMemoData> imageMemos = data.getImageMemos();
			// Its two entries are used below as a lower and an upper bound: the date range for
			// types 4 to 6 and the cutoff for the overdue check.
			long[] todayInfo = KEdit.getDefaultDateNow();


			String handMemoData = null;
			byte[] handMemoImageData = null;
			byte[] imageMemoData = null;
			// Only the first entry of each memo list is shown; an empty or null list leaves the
			// matching value null.
			if( null!=handMemos && handMemos.size() > 0 ) {
				handMemoData = handMemos.get(0).getHandMemo();
				handMemoImageData = handMemos.get(0).getImageMemo();
			}
			if( null!=imageMemos && imageMemos.size() > 0 ) {
				imageMemoData = imageMemos.get(0).getImageMemo();
			}
			
			// Tags and the edit button are given only to rows with real data.
			if( !data.isNoDataFlg() ) {
				if( null!=mLayoutTodoStatus ) {
					mLayoutTodoStatus.setTag( "layoutStatus_"+tagPosition );
				}
				if( null!=mImgTodoStatus ) {
					mImgTodoStatus.setTag( "status_"+tagPosition );
				}
				if( null!=mLayoutHandMemo ) {
					mLayoutHandMemo.setTag( "memo_"+tagPosition );
				}
				if( null!=mImgImageMemo ) {
					mImgImageMemo.setTag( "imgmemo1_"+tagPosition );
				}
				if( null!=mImgExistPic ) {
					mImgExistPic.setTag( "imgmemo2_"+tagPosition );
				}
				if( null!=mLayoutEditTodo ) {
					mLayoutEditTodo.setTag( "layoutEdit_"+tagPosition );
					mLayoutEditTodo.setVisibility( View.VISIBLE );
				}
			}
			
			if( null!=mTextTitle ){
				// A no-data row shows the str_empty text in black in place of the title.
				if( data.isNoDataFlg() ) {
					if( null!= mTextTitle ) {
						mTextTitle.setText(R.string.str_empty);
						mTextTitle.setTextColor( res.getColor( R.color.black ) );
					}
				} else {
					if(  null==title || title.length() == 0 ) {
						mTextTitle.setText("--");
					} else {
						mTextTitle.setText(title);
					}
					// Level 1 titles are red, all other levels black.
					if( level == 1) {
						mTextTitle.setTextColor( res.getColor( R.color.red ) );
					} else {
						mTextTitle.setTextColor( res.getColor( R.color.black ) );
					}
				}
			}
			
			if( null!=mTextType ){
				// Type 0 hides the type text; a type outside 1 to 6 gets an empty label and no
				// details, so the empty-buffer check below hides it as well.
				if( type == 0 ){
					mTextType.setVisibility( View.GONE );
				} else {
					String strType = "";
					if( type == 1  ) {
						strType = context.getText(R.string.str_date).toString();
					} else if( type == 2 ) {
						strType = context.getText(R.string.str_period).toString();
					} else if( type == 3 ) {
						strType = context.getText(R.string.str_day_of_week).toString();
					} else if( type == 4 ) {
						strType = context.getText(R.string.str_beginning_of_the_month).toString();
					} else if( type == 5 ) {
						strType = context.getText(R.string.str_end_of_the_month).toString();
					} else if( type == 6 ) {
						strType = context.getText(R.string.str_every_month).toString();
					}
					String strDate = null;
					String strPeriodFrom = null;
					String strPeriodTo = null;
					String strDayOfWeek = null;
					// For every shown type the period values are first formatted with getTimeStr;
					// type 2 then replaces them with date strings, so only type 2 shows dates for
					// its period.
					if( type != 0 ) {
						if( periodFrom >= 0 ) {
							strPeriodFrom = KEdit.getTimeStr(periodFrom);
						}
						if( periodTo >= 0 ) {
							strPeriodTo = KEdit.getTimeStr(periodTo);
						}
					}
					if( type == 1  ) {
						if( date >= 0 ) {
							strDate = CommonEdit.changeDateFormatForUserFormat(context, date);
							
						}
					} else if( type == 2 ) {
						if( periodFrom >= 0 ) {
							strPeriodFrom = CommonEdit.changeDateFormatForUserFormat(context, periodFrom);
						}
						if( periodTo >= 0 ) {
							strPeriodTo = CommonEdit.changeDateFormatForUserFormat(context, periodTo);
						}
					} else if( type == 3 ) {
						if( null!=dayOfWeek && dayOfWeek.length() > 0  ) {
							strDayOfWeek = KEdit.getDayOfWeekStr(context, dayOfWeek);
						}
					} 
					// Types 4, 5 and 6 show their date in the user date format when one is set.
					if( (type == 6 || type == 4 || type == 5) && date >= 0 ) {
						strDate = CommonEdit.changeDateFormatForUserFormat(context, date);
					} 
					
					StringBuffer sb = new StringBuffer();
					sb.append( strType );
					if( type == 0 ) {
						// 何もしない
					} else if( type == 1  ) {
						if( null!=strDate && strDate.length() > 0 ) {
							sb.append( ":" );
							sb.append( strDate );
							if( null!=strPeriodFrom && strPeriodFrom.length() > 0 ) {
								sb.append( " " );
								sb.append( strPeriodFrom );
								sb.append( "～" );
							}
						}
					} else if( type == 6 || type == 4 || type == 5 ) {
						sb.append( ":" );
						if( (pageType==1 ) ||
								( todayInfo[0] <= date && date <= todayInfo[1]) ) {
							if( null!=strDate && strDate.length() > 0 ) {
								sb.append( strDate );
							}
						}
						if( null!=strPeriodFrom && strPeriodFrom.length() > 0 ) {
							sb.append( " " );
							sb.append( strPeriodFrom );
							sb.append( "～" );
						}
					} else if( type == 2 ){
						if( null!=strPeriodFrom && strPeriodFrom.length() > 0 
								&& null!=strPeriodTo && strPeriodTo.length() > 0 ) {
							sb.append( ":" );
							sb.append( strPeriodFrom );
							sb.append( "～" );
							sb.append( strPeriodTo );
						}
					} else if( type == 3 ) {
						if( null!=strDayOfWeek && strDayOfWeek.length() > 0 ) {
							sb.append( ":" );
							sb.append( strDayOfWeek );
							if( null!=strPeriodFrom && strPeriodFrom.length() > 0 ) {
								sb.append( " " );
								sb.append( strPeriodFrom );
								sb.append( "～" );
							}
						}
					}
					// Hides the view when nothing was built.
					if( sb.length() > 0 ) {
						mTextType.setText( sb.toString() );
						mTextType.setVisibility( View.VISIBLE );
					} else {
						mTextType.setVisibility( View.GONE );
					} 
				}
			} 
			
			// Status 0 rows are marked overdue when their date (type 1) or period end (type 2) is
			// before todayInfo[0]; the other types never are.
			boolean alartFlg = false;
			if( type == 1 ) {
				if( status == 0 && date < todayInfo[0] ) {
					alartFlg = true;
				}
			} else if( type == 2 ) {
				if( status == 0 && periodTo < todayInfo[0] ) {
					alartFlg = true;
				}
			} 
			
			if( null!=mLayoutTodoColor ) {
				int color = KEdit.getTodoColorId(colorId);
				mLayoutTodoColor.setBackgroundColor( res.getColor( color ) );
			}
			if( null!=mTextAlart ) {
				if( alartFlg ) {
					mTextAlart.setVisibility( View.VISIBLE );
					mTextAlart.setText(R.string.str_alart_date_over);
				} else {
					 mTextAlart.setVisibility( View.GONE );
				} 
				// Status 10 overrides the overdue message with the cancel text, shown whether or
				// not the row was overdue.
				if( status == 10 ) {
					mTextAlart.setVisibility( View.VISIBLE );
					mTextAlart.setText(R.string.str_cancel_todo);
				} 
			}

			// Status 0 uses the row's own icon, 10 the cancel stamp, 9 the done icon from
			// KEditColor, and any other status keeps the icon_000_1 default.
			if( null!=mImgTodoStatus ) {
				if( data.isNoDataFlg() ) {
					mImgTodoStatus.setImageResource( R.drawable.space );
				} else {
					int iconId = data.getIcon();
					int iconImageId = KEdit.getIconImageId( iconId );
					int imgId = R.drawable.icon_000_1;
					if( status == 0 ) {
						imgId = iconImageId;
					} else if( status == 10 ) {
						imgId = R.drawable.stamp_cancel;
					} else if( status == 9 ) {
						imgId = KEditColor.getDoneIconId(context);
					}
					mImgTodoStatus.setImageResource( imgId );
				}
			}
			
			// A negative update date stands for none and shows "--".
			if( updateDate < 0 ) {
				mTextDate.setText( "--" );
			} else {
				String tmpStr = KEdit.changeDateTimeFormatForUserFormat( context, updateDate);
				mTextDate.setText( tmpStr );
			}

			// Set once a hand memo is shown; the image memo further down is shown only when this
			// stays false.
			boolean memoExistFlg = false;
			// 手書きメモ
			if( null!=mHandMemoView && null!=mImgHandMemo && null!=mLayoutHandMemo ) {
				String[] handMemoStrs = null;
				if( null!=handMemoData ) {
					handMemoStrs = handMemoData.split( "_" );
				}
				// The hand memo is hidden when there is no string, or the string has no "_"
				// separator and there are no image bytes; e.g. "a_b" splits into two parts and is
				// shown even without an image, while an empty string gives one part and is hidden
				// unless image bytes exist.
				if( null==handMemoStrs || 0==handMemoStrs.length
						|| (null!=handMemoStrs && 1==handMemoStrs.length
							&& (null==handMemoImageData || null!=handMemoImageData && 0==handMemoImageData.length ) ) ) {
					mImgHandMemo.setImageBitmap(null);
					mImgHandMemo.setImageDrawable(null);
					mHandMemoView.setDrawListStr(null, false);
					mLayoutHandMemo.setVisibility( View.GONE );
				} else {
					// Both the pen view and the image are given the data's aspect ratio at the pen
					// view's layout width, e.g. data size 200 by 100 with width 300 gives height
					// 150.
					mHandMemoView.setDrawListStr(handMemoData, false);
					int[] size = mHandMemoView.getDataViewSize();
					// 異常値の場合は、変換後の値も異常値になるので、チェックする
					if( 0==size[0] || 0== size[1] ) {
						size[0] = 1;
						size[1] = 1;
					}
					float baseSize = mHandMemoView.getLayoutParams().width;
					mHandMemoView.getLayoutParams().height  = (int)( size[1] / (float)size[0] * baseSize );
					mHandMemoView.invalidate();
					
					// 画像に手書きデータがある場合は、手書き部分だけ表示
					mImgHandMemo.getLayoutParams().height  = (int)( size[1] / (float)size[0] * baseSize );
					memoExistFlg = true;
					
					// The image view is shown only when the first hand memo has non-empty image
					// bytes.
					boolean imgExistFlg = true;
					if( null==handMemoImageData || null!=handMemoImageData && 0==handMemoImageData.length ) {
						imgExistFlg = false;
					}
					
					if( imgExistFlg ) {
						ImageManager imageManager = ImageManager.getInstance();									
						// Lookup order: display-size bitmap, then full bitmap, then decoding the
						// stored bytes; each found or made bitmap is put in the cache so later
						// binds skip the work.
						Bitmap sBm = imageManager.controllImage( ImageManager.IMG_MNG_GET, String.valueOf(todoId)+"_memo_0_s", null );
						if( null==sBm ) {
							Bitmap lBm = imageManager.controllImage( ImageManager.IMG_MNG_GET, String.valueOf(todoId)+"_memo_0", null );
							if( null==lBm ) {
								lBm = KEdit.decodeBitmap( handMemoImageData, baseSize );
								if( null!=lBm ) {
									// The old entry under the key is removed before the new bitmap
									// is put.
									imageManager.controllImage( ImageManager.MNG_REMOVE, String.valueOf(todoId)+"_memo_0", null );
									imageManager.controllImage( ImageManager.IMG_MNG_PUT, String.valueOf(todoId)+"_memo_0", lBm );
								} 
							}
							if( null!=lBm ) {
								// 画像サイズが、表示サイズよりも大きい場合は、表示サイズに調整する
								if( lBm.getWidth() <= baseSize ) {
									sBm = lBm;
								} else {
									sBm = KEdit.resizeBitmap( lBm, baseSize );
									if (null!=sBm) {
										imageManager.controllImage( ImageManager.MNG_REMOVE, String.valueOf(todoId)+"_memo_0_s", null );
										imageManager.controllImage( ImageManager.IMG_MNG_PUT, String.valueOf(todoId)+"_memo_0_s", sBm );
									}
								} 
							}
							
						}
						// When no bitmap could be found or made, only the image view is hidden;
						// the pen view and its container stay visible.
						if( null==sBm ) {
							mImgHandMemo.setImageBitmap(null);
							mImgHandMemo.setVisibility( View.GONE );	
						} else {
							mImgHandMemo.setImageBitmap(sBm);
							mImgHandMemo.setVisibility( View.VISIBLE );							
						}
					} else {
						mImgHandMemo.setImageBitmap(null);
						mImgHandMemo.setVisibility( View.GONE );								
					}
					mLayoutHandMemo.setVisibility( View.VISIBLE );
				}
			}
			
			// アイコン表示
			if (null!=mImgExistPic) {
				if (null!=imageMemoData && imageMemoData.length > 0) {
					if (memoExistFlg) {
						mImgExistPic.setVisibility( View.VISIBLE );
					} else {
						mImgExistPic.setVisibility( View.GONE );
					}
				} else {
					mImgExistPic.setVisibility( View.GONE );
				}
			}
				
			// 画像メモ表示
			if (null!=mImgImageMemo) {
				if (null!=imageMemoData && imageMemoData.length > 0) {
					if (memoExistFlg) {
						mImgImageMemo.setImageBitmap(null);
						mImgImageMemo.setVisibility( View.GONE );
					} else {
						try {
							final float baseSize = mImgImageMemo.getLayoutParams().width;
							ImageManager imageManager = ImageManager.getInstance();
							Bitmap sBm = imageManager.controllImage( ImageManager.IMG_MNG_GET, String.valueOf(todoId)+"_s", null );
							if( null==sBm ) {
								Bitmap lBm = imageManager.controllImage( ImageManager.IMG_MNG_GET, String.valueOf(todoId), null );
								if( null==lBm ) {
									lBm = KEdit.decodeBitmap( imageMemoData, baseSize );
									if( null!=lBm ) {
										imageManager.controllImage( ImageManager.MNG_REMOVE, String.valueOf(todoId), null );
										imageManager.controllImage( ImageManager.IMG_MNG_PUT, String.valueOf(todoId), lBm );
									}
								}
								if( null!=lBm ) {
									// 画像サイズが、表示サイズよりも大きい場合は、表示サイズに調整する
									if( lBm.getWidth() <= baseSize ) {
										sBm = lBm;
									} else {
										sBm = KEdit.resizeBitmap( lBm, baseSize );
										if (null!=sBm) {
											imageManager.controllImage( ImageManager.MNG_REMOVE, String.valueOf(todoId)+"_s", null );
											imageManager.controllImage( ImageManager.IMG_MNG_PUT, String.valueOf(todoId)+"_s", sBm );
										}
									}
								}
							}
							if( null==sBm ) {
								mImgImageMemo.setImageBitmap(null);
								mImgImageMemo.setVisibility( View.GONE );
							} else {
								// Keeps the bitmap's aspect ratio at the view's layout width, e.g.
								// a 400 by 300 bitmap at width 200 gives height 150.
								int tmpHeight = (int)((float)sBm.getHeight() / (float)sBm.getWidth() * baseSize);
								mImgImageMemo.getLayoutParams().height = tmpHeight;
								mImgImageMemo.setImageBitmap( sBm );
								mImgImageMemo.setVisibility( View.VISIBLE );
							} 
						} catch( OutOfMemoryError e ) {
							mImgImageMemo.setImageBitmap(null);
							mImgImageMemo.setVisibility( View.GONE );
						} catch( Exception e ) {
							mImgImageMemo.setImageBitmap(null);
							mImgImageMemo.setVisibility( View.GONE );
						}
					} 
				} else {
					mImgImageMemo.setImageBitmap(null);
					mImgImageMemo.setVisibility( View.GONE );
				} 
			}
		} catch( OutOfMemoryError e ) {
		} catch( Exception e ) {
		}
	}
	
	/**
	 * Each text size is a resource base size plus the pref_key_font_size preference divided by
	 * ten, in sp; with the preference unset it adds 0.
	 */
	public void setFontSize(Context context) {
		try {
			Resources res = context.getResources();
			int baseFontSizeTitle = res.getInteger( R.integer.int_font_size_sp_base_list_row_title );
			int baseFontSizeEtc = res.getInteger( R.integer.int_font_size_sp_base_list_row_etc );
			int tmpFontSize = CommonUtility.getPrefernceIntData(context,"pref_key_font_size",0);
			// E.g. base 16 and a stored value of 25 give 18.5 sp.
			float fontSizeTitle = baseFontSizeTitle + tmpFontSize / 10.0f;
			float fontSizeEtc  = baseFontSizeEtc + tmpFontSize / 10.0f;
			if( null!=mTextTitle ) {
				mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSizeTitle);
			}
			if( null!=mTextType ) {
				mTextType.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSizeEtc);
			}
			if( null!=mTextAlart ) {
				mTextAlart.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSizeEtc);
			} 
		} catch( Exception e ) {
		}
	}
	
	/**
	 * Sets only the edit button background, taken from KEditColor for the given context.
	 */
	public void setColor(Context context) {
		try {
			int maruBtnColorId = KEditColor.getBtnMaruBackground(context);
			if( null!=mLayoutEditTodo ) {
				mLayoutEditTodo.setBackgroundResource(maruBtnColorId);
			}
		} catch( Exception e ) {
		}
	}
	
}
