package jp.norleren.android.ktodo.entity.db;

import java.util.ArrayList;
import java.util.List;

import jp.norleren.android.ktodo.utils.KEdit;

/**
 * タスクデータ.
 * 
 */
public class TodoData {

	/** セクションフラグ（リスト用表示区切りフラグ）. */
	protected boolean sectionFlg;

	/** データ無しフラグ（リスト用表示フラグ）. */
	protected boolean noDataFlg;
	
	/** ＩＤ. */
	protected int id;

	/** タイトル. */
	protected String title;

	/** メモ. */
	protected String memo;
	
	/** グループID. */
	protected int groupId;

	/** 色のID. */
	protected int colorId;
	
	/** 優先度. */
	protected int level;

	/** アイコンID. */
	protected int icon;

	/** Todo状態. */
	protected int status;

	/** Todo期限の類型. */
	protected int type;

	/** 日付. */
	protected long date;

	/** 日付情報. */
	protected long dateInfo;

	/** 期間（開始）. */
	protected long periodFrom;

	/** 期間（終了）. */
	protected long periodTo;
	
	/** 曜日.  */
	protected String dayOfWeek; 

	/** 繰り返しタイプ. */
	protected int repeatType;

	/** アラームタイプ. */
	protected int alarmType;

	/** アラーム日付. */
	protected long alarmDate;
	
	/** 並び替え用の番号. */
	protected int sortNo;

	/** 作成日付. */
	protected long createDate;

	/** 更新日付. */
	protected long updateDate;

	/** 手書きメモデータ. */
	protected List<HandMemoData> handMemos;

	/** 画像メモデータ. */
	protected List<ImageMemoData> imageMemos;
	
	/**
	 * このクラスのインスタンスを取得する.
	 * 
	 * @return このクラスの新しい空のインスタンス
	 */
	public static TodoData getInstance() {
		return new TodoData();
	}

	/**
	 * このクラスのインスタンスリストを取得する.
	 * 
	 * @return このクラスの新しい空のインスタンスリスト
	 */
	public static List<TodoData> getInstanceList() {
		return new ArrayList<TodoData>();
	}

	/**
	 * デフォルトコンストラクタ.
	 */
	protected TodoData() {
		init();
	}

	/**
	 * 値を初期化する.
	 */
	public void init() {
		sectionFlg = false;
		noDataFlg = false;
		
		long nowDateTime = System.currentTimeMillis();
		// Only elements 0 and 1 of this array are read below, so it must hold at least two values
		// or init() throws ArrayIndexOutOfBoundsException.
		long [] todayDateInfo = KEdit.getDefaultDateNow();

		id = -1;
		title = "";
		memo = "";

		// The existing lists are emptied in place rather than replaced, so a list obtained earlier
		// from getHandMemos() or passed to setHandMemos() is emptied too. They are null only on
		// the first call from the constructor or after clear().
		if(this.handMemos == null) {
			this.handMemos = new ArrayList<HandMemoData>();
		}
		this.handMemos.clear();

		if(this.imageMemos == null) {
			this.imageMemos = new ArrayList<ImageMemoData>();
		}
		this.imageMemos.clear();
		
		icon = 0;
		level = 0;
		status = 0;
		type = 0;
		// date, dateInfo and periodFrom all take element 0, and only periodTo takes element 1.
		date = todayDateInfo[0];
		dateInfo = todayDateInfo[0];
		periodFrom = todayDateInfo[0];
		periodTo = todayDateInfo[1];
		dayOfWeek = "";
		colorId = 0;
		groupId = -1;
		repeatType = 0;
		alarmType = 0;
		alarmDate = -1;
		sortNo = 9999;
		createDate = nowDateTime;
		updateDate = nowDateTime;
	}

	/**
	 * このオブジェクトが保持するデータをクリアし，ガベージコレクタにまかせる.
	 */
	public void clear() {
		long nowDateTime = System.currentTimeMillis();
		long [] todayDateInfo = KEdit.getDefaultDateNow();

		sectionFlg = false;
		noDataFlg = false;
		
		id = -1;
		// clear() leaves title, memo, dayOfWeek and both lists null, and the getters turn these
		// back into empty values on first access.
		title = null;
		memo = null;

		// Emptying the list before dropping the reference also empties it for a caller that still
		// holds it.
		if(this.handMemos != null) {
			this.handMemos.clear();
		}
		this.handMemos = null;
		
		if(this.imageMemos != null) {
			this.imageMemos.clear();
		}
		this.imageMemos = null;
		
		icon = 0;
		level = 0;
		status = 0;
		type = 0;
		date = todayDateInfo[0];
		dateInfo = todayDateInfo[0];
		periodFrom = todayDateInfo[0];
		periodTo = todayDateInfo[1];
		dayOfWeek = null;
		colorId = 0;
		groupId = -1;
		alarmType = 0;
	    alarmDate = -1;
		repeatType = 0;
		sortNo = 9999;
		createDate = nowDateTime;
		updateDate = nowDateTime;
	}

	/**
	 * データをコピーする.
	 * 
	 * @param original オリジナルデータ
	 */
	public void copy(TodoData original) {
		init();
		
		if(original != null) {
			this.sectionFlg = original.sectionFlg;
			this.noDataFlg = original.noDataFlg;
			this.id = original.id;
			this.title = original.title;
			this.memo = original.memo;
			this.icon = original.icon;
			this.level = original.level;
			this.status = original.status;
			this.type = original.type;
			this.date = original.date;
			this.dateInfo = original.dateInfo;
			this.periodFrom = original.periodFrom;
			this.periodTo = original.periodTo;
			this.dayOfWeek = original.dayOfWeek;
			this.colorId = original.colorId;
			this.groupId = original.groupId;
			this.alarmType = original.alarmType;
			this.alarmDate = original.alarmDate;
			this.repeatType = original.repeatType;
			this.sortNo = original.sortNo;
			this.createDate = original.createDate;
			this.updateDate = original.updateDate;

			if(original.handMemos != null) {
				if(this.handMemos == null) {
					this.handMemos = new ArrayList<HandMemoData>();
				}
				this.handMemos.clear();

				// Each memo is cloned, so the copy owns its own HandMemoData and byte arrays. Null
				// entries are skipped, so the copy's list may be shorter than the original's.
				for(int i = 0 ; i < original.handMemos.size() ; i++) {
					
					HandMemoData tmp = original.handMemos.get(i);

					if(tmp != null) {
						this.handMemos.add(tmp.clone());
					}
				}
			}

			if(original.imageMemos != null) {
				if(this.imageMemos == null) {
					this.imageMemos = new ArrayList<ImageMemoData>();
				}
				
				// There is no clear() here, so this relies on init() above having emptied the
				// list. Otherwise these clones would be appended to old entries.
				for(int i = 0 ; i < original.imageMemos.size() ; i++) {
					
					ImageMemoData tmp = original.imageMemos.get(i);
					
					if(tmp != null) {
						this.imageMemos.add(tmp.clone());
					}
				}
			}
		}
	}

	/**
	 * クローンを作成する.
	 * 
	 * @return クローン作成されたオブジェクト
	 */
	public TodoData clone() {
		TodoData clone = new TodoData();
		clone.copy(this);
		return clone;
	}

	/**
	 * セクションフラグを取得する.
	 * 
	 * @return セクションフラグ
	 */
	public boolean isSectionFlg() {
		return sectionFlg;
	}

	/**
	 * セクションフラグを設定する.
	 * 
	 * @param sectionFlg セクションフラグ
	 */
	public void setSectionFlg(boolean sectionFlg) {
		this.sectionFlg = sectionFlg;
	}

	/**
	 * データ無しフラグを取得する.
	 * 
	 * @return データ無しフラグ
	 */
	public boolean isNoDataFlg() {
		return noDataFlg;
	}

	/**
	 * データ無しフラグを設定する.
	 * 
	 * @param noDataFlg データ無しフラグ
	 */
	public void setNoDataFlg(boolean noDataFlg) {
		this.noDataFlg = noDataFlg;
	}

	/**
	 * ＩＤを取得する.
	 * 
	 * @return ＩＤ
	 */
	public int getId() {
		return id;
	}

	/**
	 * ＩＤを設定する.
	 * 
	 * @param id ＩＤ
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * タイトルを取得する.
	 * 
	 * @return タイトル
	 */
	public String getTitle() {
		// Replaces a null left by clear() with an empty string and keeps it, so this getter never
		// returns null.
		if(title == null) {
			title = "";
		}
		return title;
	}

	/**
	 * タイトルを設定する.
	 * 
	 * @param title タイトル
	 */
	public void setTitle(String title) {
		// Leading and trailing whitespace is trimmed and null is stored as an empty string. For
		// example, "  Buy milk " is stored as "Buy milk".
		if(title != null) {
			this.title = title.trim();
		} else {
			this.title = "";
		}
	}

	/**
	 * メモを取得する.
	 * 
	 * @return メモ
	 */
	public String getMemo() {
		if(memo == null) {
			memo = "";
		}
		return memo;
	}

	/**
	 * メモを設定する.
	 * 
	 * @param memo メモ
	 */
	public void setMemo(String memo) {
		// Same rule as setTitle(): the value is trimmed, and null becomes an empty string.
		if(memo != null) {
			this.memo = memo.trim();
		} else {
			this.memo = "";
		}
	}

	/**
	 * 手書きメモデータを取得する.
	 * 
	 * @return 手書きメモデータ
	 */
	public List<HandMemoData> getHandMemos() {
		// Created lazily because clear() sets the list to null. The live list is returned, not a
		// copy.
		if(this.handMemos == null) {
			this.handMemos = new ArrayList<HandMemoData>();
		}
		return handMemos;
	}

	/**
	 * 手書きメモデータを設定する.
	 * 
	 * @param handMemos 手書きメモデータ
	 */
	public void setHandMemos(List<HandMemoData> handMemos) {
		// A null argument empties the current list in place instead of storing null. Any other
		// list is kept by reference, not copied, so the caller's later changes show here.
		if(handMemos == null) {
			if(this.handMemos == null) {
				this.handMemos = new ArrayList<HandMemoData>();
			}
			this.handMemos.clear();
		} else {
			this.handMemos = handMemos;
		}
	}

	/**
	 * 画像メモデータを取得する.
	 * 
	 * @return 画像メモデータ
	 */
	public List<ImageMemoData> getImageMemos() {
		if(this.imageMemos == null) {
			this.imageMemos = new ArrayList<ImageMemoData>();
		}
		return imageMemos;
	}

	/**
	 * 画像メモデータを設定する.
	 * 
	 * @param imageMemos 画像メモデータ
	 */
	public void setImageMemos(List<ImageMemoData> imageMemos) {
		// Same rule as setHandMemos(): null empties the current list in place, and any other list
		// is stored by reference.
		if(imageMemos == null) {
			if(this.imageMemos == null) {
				this.imageMemos = new ArrayList<ImageMemoData>();
			}
			this.imageMemos.clear();
		} else {
			this.imageMemos = imageMemos;
		}
	}
	
	/**
	 * アイコンIDを取得する.
	 * 
	 * @return アイコンID
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * アイコンIDを設定する.
	 * 
	 * @param icon アイコンID
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * レベルを取得する.
	 * 
	 * @return レベル
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * レベルを設定する.
	 * 
	 * @param level レベル
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 状態を取得する.
	 * 
	 * @return 状態
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 状態を設定する.
	 * 
	 * @param status 状態
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * タイプを取得する.
	 * 
	 * @return タイプ
	 */
	public int getType() {
		return type;
	}

	/**
	 * タイプを設定する.
	 * 
	 * @param type タイプ
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 日付（開始）を取得する.
	 * 
	 * @return 日付（開始）
	 */
	public long getPeriodFrom() {
		return periodFrom;
	}

	/**
	 * 日付（開始）を設定する.
	 * 
	 * @param periodFrom 日付（開始）
	 */
	public void setPeriodFrom(long periodFrom) {
		this.periodFrom = periodFrom;
	}

	/**
	 * 日付（終了）を取得する.
	 * 
	 * @return 日付（終了）
	 */
	public long getPeriodTo() {
		return periodTo;
	}

	/**
	 * 日付（終了）を設定する.
	 * 
	 * @param periodTo 日付（終了）
	 */
	public void setPeriodTo(long periodTo) {
		this.periodTo = periodTo;
	}

	/**
	 * 曜日を取得する.
	 * 
	 * @return 曜日
	 */
	public String getDayOfWeek() {
		if(dayOfWeek == null) {
			dayOfWeek = "";
		}
		return dayOfWeek;
	}

	/**
	 * 曜日を設定する.
	 * 
	 * @param dayOfWeek 曜日
	 */
	public void setDayOfWeek(String dayOfWeek) {
		// Unlike setTitle(), the value is stored untrimmed and null is kept. getDayOfWeek() turns
		// null into an empty string.
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * 色IDを取得する.
	 * 
	 * @return 色ID
	 */
	public int getColorId() {
		return colorId;
	}

	/**
	 * 色IDを設定する.
	 * 
	 * @param colorId 色ID
	 */
	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	/**
	 * グループIDを取得する.
	 * 
	 * @return グループID
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * グループIDを設定する.
	 * 
	 * @param groupId グループID
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * アラームタイプを取得する.
	 * 
	 * @return アラームタイプ
	 */
	public int getAlarmType() {
		return alarmType;
	}

	/**
	 * アラームタイプを設定する.
	 * 
	 * @param alarmType アラームタイプ
	 */
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	/**
	 * アラーム日付を取得する.
	 * 
	 * @return アラーム日付
	 */
	public long getAlarmDate() {
		return alarmDate;
	}

	/**
	 * アラーム日付を設定する.
	 * 
	 * @param alarmDate アラーム日付
	 */
	public void setAlarmDate(long alarmDate) {
		this.alarmDate = alarmDate;
	}

	/**
	 * 繰り返しタイプを取得する.
	 * 
	 * @return 繰り返しタイプ
	 */
	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * 繰り返しタイプを設定する.
	 * 
	 * @param repeatType 繰り返しタイプ
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	/**
	 * 日付を取得する.
	 * 
	 * @return 日付
	 */
	public long getDate() {
		return date;
	}

	/**
	 * 日付を設定する.
	 * 
	 * @param date 日付
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 日付情報を取得する.
	 * 
	 * @return 日付情報
	 */
	public long getDateInfo() {
		return dateInfo;
	}

	/**
	 * 日付情報を設定する.
	 * 
	 * @param dateInfo 日付情報
	 */
	public void setDateInfo(long dateInfo) {
		this.dateInfo = dateInfo;
	}

	/**
	 * 作成日付を取得する.
	 * 
	 * @return 作成日付
	 */
	public long getCreateDate() {
		return createDate;
	}

	/**
	 * 作成日付を設定する.
	 * 
	 * @param createDate 作成日付
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/**
	 * 更新日付を取得する.
	 * 
	 * @return 更新日付
	 */
	public long getUpdateDate() {
		return updateDate;
	}

	/**
	 * 更新日付を設定する.
	 * 
	 * @param updateDate 更新日付
	 */
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * 並び替え用番号を取得する.
	 * 
	 * @return 番号
	 */
	public int getSortNo() {
		return sortNo;
	}

	/**
	 * 並び替え用番号を設定する.
	 * 
	 * @param sortNo 番号
	 */
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
