package jp.norleren.android.ktodo.entity.db;

import java.util.ArrayList;

/**
 * 手書きメモデータ.
 * 
 */
public class HandMemoData {

	/** ID. */
	protected int id;
	
	/** TODO ID. */
	protected int todoId;

	/** ページインデックス. */
	protected int pageIndex;
	
	/** 手書きメモ. */
	protected String handMemo;

	/** 画像メモ. */
	protected byte[] imageMemo;
	
	/** 作成日付. */
	protected long createDate;

	/** 更新日付. */
	protected long updateDate;	
	
	/**
	 * このクラスのインスタンスを取得する.
	 * 
	 * @return このクラスの新しい空のインスタンス
	 */
	public static HandMemoData getInstance() {
		return new HandMemoData();
	}

	/**
	 * このクラスのインスタンスリストを取得する.
	 * 
	 * @return このクラスの新しい空のインスタンスリスト
	 */
	public static ArrayList<HandMemoData> getInstanceList() {
		return new ArrayList<HandMemoData>();
	}

	/**
	 * デフォルトコンストラクタ.
	 */
	private HandMemoData() {
		init();
	}

	/**
	 * 値を初期化する.
	 */
	public void init() {
		long nowDateTime = System.currentTimeMillis();
		
		id = -1;
		todoId = -1;
		pageIndex = 0;
		handMemo = "";
	    imageMemo = null;
		createDate = nowDateTime;
		updateDate = nowDateTime;
	}

	/**
	 * このオブジェクトが保持するデータをクリアし，ガベージコレクタにまかせる.
	 */
	public void clear() {
		id = -1;
		todoId = -1;
		pageIndex = 0;
		handMemo = "";
		imageMemo = null;
		// Unlike init(), the dates become -1 here rather than the current time.
		createDate = -1;
		updateDate = -1;
	}

	/**
	 * データをコピーする.
	 * 
	 * @param original オリジナルデータ
	 */
	public void copy(HandMemoData original) {
		// Resets every field first, so a null original leaves this object as a fresh default
		// instance with the current time in both dates, not its old values.
		init();
		
		if(original != null) {
			
			this.id = original.id;
			this.todoId = original.todoId;
			this.pageIndex = original.pageIndex;
			this.handMemo = original.handMemo;
			this.createDate = original.createDate;
			this.updateDate = original.updateDate;
			
			// The byte array is copied element by element, so the copy never shares it with the
			// original. A null array stays null from init(). The handMemo String is shared, which
			// is harmless because Strings are immutable.
			if(original.imageMemo != null) {
				this.imageMemo = new byte[original.imageMemo.length];
				for(int i = 0 ; i < original.imageMemo.length ; i++) {
					this.imageMemo[i] = original.imageMemo[i];
				}
			}
		}
	}

	/**
	 * クローンを作成する.
	 * 
	 * @return クローン作成されたオブジェクト
	 */
	public HandMemoData clone() {
		// The constructor already runs init(), and copy() runs it again before overwriting every
		// field, including both dates.
		HandMemoData cloneData = new HandMemoData();
		cloneData.copy(this);
		return cloneData;
	}
	
	/**
	 * Id を取得する.
	 * 
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Id を設定する.
	 * 
	 * @param id
	 *            セットする id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * TodoId を取得する.
	 * 
	 * @return todoId
	 */
	public int getTodoId() {
		return todoId;
	}

	/**
	 * TodoId を設定する.
	 * 
	 * @param todoId
	 *            セットする todoId
	 */
	public void setTodoId(int todoId) {
		this.todoId = todoId;
	}

	/**
	 * PageIndex を取得する.
	 * 
	 * @return pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * PageIndex を設定する.
	 * 
	 * @param pageIndex
	 *            セットする pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 手書きメモを取得する.
	 * 
	 * @return 手書きメモ
	 */
	public String getHandMemo() {
		return handMemo;
	}

	/**
	 * HandMemo を設定する.
	 * 
	 * @param handMemo
	 *            セットする HandMemo
	 */
	public void setHandMemo(String handMemo) {
		this.handMemo = handMemo;
	}

	/**
	 * ImageMemo を取得する.
	 * 
	 * @return imageMemo
	 */
	public byte[] getImageMemo() {
		return imageMemo;
	}

	/**
	 * ImageMemo を設定する.
	 * 
	 * @param imageMemo
	 *            セットする imageMemo
	 */
	public void setImageMemo(byte[] imageMemo) {
		// The array is stored by reference, so later changes by the caller show in this object.
		this.imageMemo = imageMemo;
	}

	/**
	 * CreateDate を取得する.
	 * 
	 * @return createDate
	 */
	public long getCreateDate() {
		return createDate;
	}

	/**
	 * CreateDate を設定する.
	 * 
	 * @param createDate
	 *            セットする createDate
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/**
	 * UpdateDate を取得する.
	 * 
	 * @return updateDate
	 */
	public long getUpdateDate() {
		return updateDate;
	}

	/**
	 * UpdateDate を設定する.
	 * 
	 * @param updateDate
	 *            セットする updateDate
	 */
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
}
