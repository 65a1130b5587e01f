package jp.norleren.android.ktodo.utils;

import android.content.Context;

import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.R;
import jp.norleren.android.ktodo.consts.KConsts;

/** 
 * 使用する色を決定するためのクラス。
 * 
 */
public class KEditColor {

	/**
	 * 完了ボタンに表示するマークIDを取得する。
	 * @return マークID
	 */
    public static int getDoneIconId(Context pContext) {
    	// The 0 here is only a placeholder: the first statement inside the try assigns the
    	// fallback stamp before anything that could throw runs. So if the preference read or the
    	// table scan throws, the caught exception leaves stamp_completion_00 as the result, not 0.
    	int mRet = 0;
    	
    	try {
    		// The fallback icon is set before the lookup so that both an exception and a stored
    		// number with no matching table entry return this stamp.
    		mRet = R.drawable.stamp_completion_00;
    		// With no saved value the number is 0, so the scan looks for a table entry whose icon
    		// number is 0. The stored value is used as is, with no range check, because an unknown
    		// number simply finds no match.
    		int mNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_done_icon_no", 0);
    		// A linear scan over the icon table. Entries are matched by the icon number in slot 0,
    		// not by their position, so the table order does not have to follow the numbering.
    		for(int idx=0;idx < KConsts.DONE_TODO_ICON_ITEMS.length;idx++) {
    			int[] mIconData = KConsts.DONE_TODO_ICON_ITEMS[idx];
    			// Null rows and rows with fewer than two ints are skipped instead of failing,
    			// because reading slot 1 of a short row would throw.
    			if(mIconData != null) {
	    			if(mIconData.length >=2) {
	    				// [0]: アイコン番号, [1]: リソースID
	    				if(mIconData[0] == mNo) {
	    					// For example, with a stored number of 2 and a row {2, someDrawable},
	    					// the result becomes someDrawable.
	    					mRet = mIconData[1];
	    					// Stopping at the first match means that if two rows share an icon
	    					// number, the earlier row wins.
	    					break;
	    				}
	    			}
    			}
    		}
    	} catch(Exception e) {
    	}
    	
    	// Returns the matched drawable ID, or stamp_completion_00 when no row matched or the
    	// lookup failed.
    	return mRet;
    }
	
	/**
	 * タブのアクティブ時の色IDを取得する。
	 *
	 * @return アクティブタブの色ID
	 */
    public static int getActiveTabColorId(Context pContext) {
    	// The blue resource is set before reading the preference, so it is what comes back both
    	// when the read throws and when the stored number is outside 1 to 10. For example, 0 or 11
    	// matches no branch and leaves blue.
    	int mRet = R.color.tab_active_blue;
    	
    	try {
    		// The default of 1 makes an unset preference pick blue, the same color as the preset
    		// fallback, so fresh installs and failed reads look alike.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		// The theme number order here (1 blue to 10 navy) is shared by every color getter in
    		// the class. Adding or renumbering a theme means changing each getter the same way, or
    		// elements of one screen will mix colors.
    		if(mColorNo == 1) {
    			// Repeats the preset value so that every theme number from 1 to 10 has its own
    			// explicit branch.
    			mRet = R.color.tab_active_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.tab_active_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.tab_active_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.tab_active_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.tab_active_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.tab_active_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.tab_active_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.tab_active_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.tab_active_brown;
    		} else if(mColorNo == 10) {
    			// 10 is the highest number handled; anything larger falls through and keeps blue.
    			mRet = R.color.tab_active_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		// Returns a color resource ID, not a color value, so callers still have to resolve it
		// through Resources before use.
		return mRet;
    }
	
	/**
	 * 画面の背景色ID取得する。
	 *
	 * @return 画面の背景色ID
	 */
    public static int getActivityBackground(Context pContext) {
    	// Screen background fallback; as in every getter here, it is used for read failures and
    	// for numbers outside 1 to 10.
    	int mRet = R.color.background_activity_blue;
    	
    	try {
    		// Reads the same key as the tab color, so the tab and the background always follow one
    		// theme choice.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_activity_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_activity_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_activity_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_activity_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_activity_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_activity_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_activity_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_activity_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_activity_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_activity_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
	 * カレンダーの背景色を取得する。
	 *
	 * @param pContext
	 * @return カレンダーの背景色ID
	 */
    public static int getCalendarBackground(Context pContext) {
    	// The calendar background uses the button gradient start color, not a calendar-specific
    	// resource. getBtnBackgroundBaseColor returns the same ID for each theme number, so the
    	// calendar matches the button base color.
    	int mRet = R.color.btn_blue_off_gradient_start_color;
    	
    	try {
    		// Unset preference gives 1, which maps to the blue gradient start color.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.btn_blue_off_gradient_start_color;
    		} else if(mColorNo == 2) {
    			mRet = R.color.btn_pink_off_gradient_start_color;
    		} else if(mColorNo == 3) {
    			mRet = R.color.btn_green_off_gradient_start_color;
    		} else if(mColorNo == 4) {
    			mRet = R.color.btn_gray_off_gradient_start_color;
    		} else if(mColorNo == 5) {
    			mRet = R.color.btn_yellow_off_gradient_start_color;
    		} else if(mColorNo == 6) {
    			mRet = R.color.btn_orange_off_gradient_start_color;
    		} else if(mColorNo == 7) {
    			mRet = R.color.btn_red_off_gradient_start_color;
    		} else if(mColorNo == 8) {
    			mRet = R.color.btn_purple_off_gradient_start_color;
    		} else if(mColorNo == 9) {
    			mRet = R.color.btn_brown_off_gradient_start_color;
    		} else if(mColorNo == 10) {
    			mRet = R.color.btn_navy_off_gradient_start_color;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }

	/**
	 * マル型ボタンの背景色を取得する。
	 *
	 * @param pContext
	 * @return マル型ボタンの背景色ID
	 */
    public static int getBtnMaruBackground(Context pContext) {
    	// Blue maru style fallback used for failures and numbers outside 1 to 10.
    	int mRet = R.color.button_maru_style_blue;
    	
    	try {
    		// Same key and default as the other getters; theme 3, for example, gives
    		// button_maru_style_green.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.button_maru_style_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.button_maru_style_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.button_maru_style_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.button_maru_style_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.button_maru_style_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.button_maru_style_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.button_maru_style_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.button_maru_style_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.button_maru_style_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.button_maru_style_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
	
	/**
	 * ボタンの背景色ID取得する。
	 *
	 * @param pContext
		 * @return ボタンの背景色ID
	 */
    public static int getBtnBackground(Context pContext) {
    	// Blue button style fallback; theme numbers map in the same order as the tab colors.
    	int mRet = R.color.button_style_blue;
    	
    	try {
    		// Stored 7, for example, walks the chain to the seventh branch and returns
    		// button_style_red.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.button_style_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.button_style_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.button_style_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.button_style_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.button_style_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.button_style_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.button_style_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.button_style_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.button_style_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.button_style_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
	 * 水平線の背景色を取得する。
	 *
	 * @param pContext
	 * @return 水平線の色IDを取得する。
	 */
    public static int getLineBackground(Context pContext) {
    	// Horizontal line color fallback, used when the read throws or the number is not 1 to 10.
    	int mRet = R.color.background_line_blue;
    	
    	try {
    		// The line color follows the same key, so it changes together with the header and
    		// footer colors.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_line_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_line_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_line_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_line_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_line_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_line_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_line_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_line_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_line_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_line_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
	 * ボタンのテキストカラーID取得する。
	 *
	 * @return ボタンのテキストカラーID
	 */
    public static int getBtnTextColor(Context pContext) {
    	// Text color fallback. getColorBlockTextColorId returns exactly the same resource for each
    	// theme number, so both text colors stay in step.
    	int mRet = R.color.btn_blue_text_color;
    	
    	try {
    		// Stored 10 gives btn_navy_text_color; stored 0 or a negative number keeps blue.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.btn_blue_text_color;
    		} else if(mColorNo == 2) {
    			mRet = R.color.btn_pink_text_color;
    		} else if(mColorNo == 3) {
    			mRet = R.color.btn_green_text_color;
    		} else if(mColorNo == 4) {
    			mRet = R.color.btn_gray_text_color;
    		} else if(mColorNo == 5) {
    			mRet = R.color.btn_yellow_text_color;
    		} else if(mColorNo == 6) {
    			mRet = R.color.btn_orange_text_color;
    		} else if(mColorNo == 7) {
    			mRet = R.color.btn_red_text_color;
    		} else if(mColorNo == 8) {
    			mRet = R.color.btn_purple_text_color;
    		} else if(mColorNo == 9) {
    			mRet = R.color.btn_brown_text_color;
    		} else if(mColorNo == 10) {
    			mRet = R.color.btn_navy_text_color;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
	/**
	 * ヘッダーエリアの色を取得する。
	 * NOTE: 色IDを取得する。
	 *
	 * @return ヘッダーエリアの色ID
	 */
    public static int getHeaderBackground(Context pContext) {
    	// Header background fallback for failures and numbers outside the handled range.
    	int mRet = R.color.background_header_blue;
    	
    	try {
    		// Theme 5, for example, gives background_header_yellow.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_header_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_header_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_header_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_header_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_header_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_header_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_header_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_header_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_header_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_header_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
	/**
	 * フッターエリアの色を取得する。
	 *
	 * @return フッターエリアの色ID
	 */
    public static int getFooterBackground(Context pContext) {
    	// Footer background fallback, paired with the highlight color from
    	// getFooterHighlightBackground for the same theme number.
    	int mRet = R.color.background_footer_blue;
    	
    	try {
    		// Stored 8 selects background_footer_purple through the eighth branch.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_footer_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_footer_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_footer_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_footer_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_footer_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_footer_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_footer_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_footer_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_footer_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_footer_navy;
    		}
    	} catch(Exception e) {
    	}

		return mRet;
    }
    
	/**
	 * フッターハイライトエリアの色を取得する。
	 *
	 * @return フッターハイライトエリアの色ID
	 */
    public static int getFooterHighlightBackground(Context pContext) {
    	// Highlight fallback; same theme order as the plain footer color, so the footer and its
    	// highlight always come from one theme.
    	int mRet = R.color.bg_highlight_blue;
    	
    	try {
    		// Theme 9, for example, gives bg_highlight_brown.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.bg_highlight_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.bg_highlight_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.bg_highlight_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.bg_highlight_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.bg_highlight_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.bg_highlight_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.bg_highlight_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.bg_highlight_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.bg_highlight_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.bg_highlight_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }

	/**
	 * ブロックテキストの色を取得する。
	 *
	 * @return ブロックテキストの色ID
	 */
    public static int getBlockTextColorId(Context pContext) {
    	// Block text color fallback. getBlockTextBackgroundColorId gives the matching background
    	// for the same theme number.
    	int mRet = R.color.color_block_text_blue;
    	
    	try {
    		// Theme 4, for example, gives color_block_text_gray.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.color_block_text_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.color_block_text_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.color_block_text_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.color_block_text_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.color_block_text_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.color_block_text_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.color_block_text_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.color_block_text_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.color_block_text_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.color_block_text_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
     * カラーブロックテキストカラーを取得。
     *
     * @return カラーブロック背景色IDのテキストカラーID
     */
	public static int getColorBlockTextColorId(Context pContext)
	{
		// Same mapping as getBtnTextColor, btn_*_text_color for each theme number, so color block
		// text uses the button text colors rather than a set of its own.
		int mRet = R.color.btn_blue_text_color;
		
    	try {
    		// Stored 6, for example, gives btn_orange_text_color.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.btn_blue_text_color;
    		} else if(mColorNo == 2) {
    			mRet = R.color.btn_pink_text_color;
    		} else if(mColorNo == 3) {
    			mRet = R.color.btn_green_text_color;
    		} else if(mColorNo == 4) {
    			mRet = R.color.btn_gray_text_color;
    		} else if(mColorNo == 5) {
    			mRet = R.color.btn_yellow_text_color;
    		} else if(mColorNo == 6) {
    			mRet = R.color.btn_orange_text_color;
    		} else if(mColorNo == 7) {
    			mRet = R.color.btn_red_text_color;
    		} else if(mColorNo == 8) {
    			mRet = R.color.btn_purple_text_color;
    		} else if(mColorNo == 9) {
    			mRet = R.color.btn_brown_text_color;
    		} else if(mColorNo == 10) {
    			mRet = R.color.btn_navy_text_color;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
	}
    
	/**
	 * ブロックテキストの背景色ID取得する。
	 *
	 * @return ブロックテキストの背景色ID
	 */
    public static int getBlockTextBackgroundColorId(Context pContext) {
    	// Background fallback for block text, the counterpart of getBlockTextColorId.
    	int mRet = R.color.background_block_text_blue;
    	
    	try {
    		// Theme 2, for example, gives background_block_text_pink.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_block_text_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_block_text_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_block_text_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_block_text_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_block_text_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_block_text_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_block_text_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_block_text_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_block_text_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_block_text_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
    * カラーブロックテキスト背景色を取得
    *
    * @return カラーブロックテキスト背景色ID
    */
	public static int getColorBlockTextBackgroundColorId(Context pContext)
	{
		// Color block background fallback, paired with the text color from
		// getColorBlockTextColorId.
		int mRet = R.color.background_color_block_text_blue;
		
    	try {
    		// Stored 1 or an unset preference gives background_color_block_text_blue.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.background_color_block_text_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.background_color_block_text_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.background_color_block_text_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.background_color_block_text_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.background_color_block_text_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.background_color_block_text_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.background_color_block_text_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.background_color_block_text_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.background_color_block_text_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.background_color_block_text_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
	}
    
    /**
	 * 左ボタン背景色を取得する。
	 *
	 * @return 左ボタン背景色ID
	 */
    public static int getBtnLeftBackground(Context pContext) {
    	// Left button fallback. The left, right and center getters share the theme order, so a row
    	// of segmented buttons stays one color.
    	int mRet = R.color.button_style_left_blue;
    	
    	try {
    		// Theme 3, for example, gives button_style_left_green.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.button_style_left_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.button_style_left_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.button_style_left_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.button_style_left_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.button_style_left_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.button_style_left_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.button_style_left_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.button_style_left_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.button_style_left_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.button_style_left_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
	 * 右ボタン背景色を取得する。
	 *
	 * @return 右ボタン背景色ID
	 */
    public static int getBtnRightBackground(Context pContext) {
    	// Right button fallback, the counterpart of getBtnLeftBackground for the same theme
    	// number.
    	int mRet = R.color.button_style_right_blue;
    	
    	try {
    		// Theme 7, for example, gives button_style_right_red.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.button_style_right_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.button_style_right_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.button_style_right_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.button_style_right_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.button_style_right_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.button_style_right_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.button_style_right_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.button_style_right_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.button_style_right_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.button_style_right_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
	 * ボタン背景色（中央）を取得する。
	 *
	 * @return 中央ボタン背景色ID
	 */
    public static int getBtnCenterBackground(Context pContext) {
    	// Center button fallback, used between the left and right button styles of the same theme.
    	int mRet = R.color.button_style_center_blue;
    	
    	try {
    		// Theme 10, for example, gives button_style_center_navy.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.button_style_center_blue;
    		} else if(mColorNo == 2) {
    			mRet = R.color.button_style_center_pink;
    		} else if(mColorNo == 3) {
    			mRet = R.color.button_style_center_green;
    		} else if(mColorNo == 4) {
    			mRet = R.color.button_style_center_gray;
    		} else if(mColorNo == 5) {
    			mRet = R.color.button_style_center_yellow;
    		} else if(mColorNo == 6) {
    			mRet = R.color.button_style_center_orange;
    		} else if(mColorNo == 7) {
    			mRet = R.color.button_style_center_red;
    		} else if(mColorNo == 8) {
    			mRet = R.color.button_style_center_purple;
    		} else if(mColorNo == 9) {
    			mRet = R.color.button_style_center_brown;
    		} else if(mColorNo == 10) {
    			mRet = R.color.button_style_center_navy;
    		}
    	} catch(Exception e) {
    	}
    	
		return mRet;
    }
    
    /**
     * ボタン背景グラデーション色を取得する。
     *
     * @return ボタン背景のベースカラーID
     */
	public static int getBtnBackgroundBaseColor(Context pContext)
	{
		// Returns the same gradient start resources as getCalendarBackground for every theme
		// number, so the button base color and the calendar background stay identical.
		int mRet = R.color.btn_blue_off_gradient_start_color;
		
    	try {
    		// An unset preference gives 1 and the blue gradient start color, matching the preset
    		// fallback.
    		int mColorNo = CommonUtility.getPrefernceIntData(pContext, "pref_key_color_no", 1);
    		
    		if(mColorNo == 1) {
    			mRet = R.color.btn_blue_off_gradient_start_color;
    		} else if(mColorNo == 2) {
    			mRet = R.color.btn_pink_off_gradient_start_color;
    		} else if(mColorNo == 3) {
    			mRet = R.color.btn_green_off_gradient_start_color;
    		} else if(mColorNo == 4) {
    			mRet = R.color.btn_gray_off_gradient_start_color;
    		} else if(mColorNo == 5) {
    			mRet = R.color.btn_yellow_off_gradient_start_color;
    		} else if(mColorNo == 6) {
    			mRet = R.color.btn_orange_off_gradient_start_color;
    		} else if(mColorNo == 7) {
    			mRet = R.color.btn_red_off_gradient_start_color;
    		} else if(mColorNo == 8) {
    			mRet = R.color.btn_purple_off_gradient_start_color;
    		} else if(mColorNo == 9) {
    			mRet = R.color.btn_brown_off_gradient_start_color;
    		} else if(mColorNo == 10) {
    			mRet = R.color.btn_navy_off_gradient_start_color;
    		}
    	} catch(Exception e) {
    	}
    	
		// Returns the selected resource ID, or the blue start color when the read failed or the
		// number was outside 1 to 10.
		return mRet;
	}
}
