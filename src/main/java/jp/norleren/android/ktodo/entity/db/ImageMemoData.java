package jp.norleren.android.ktodo.entity.db;

import java.util.ArrayList;

/**
 * 画像メモデータ.
 * 
 */
public class ImageMemoData {

	/** ID. */
	protected int id;
	
	/** TODO ID. */
	protected int todoId;

	/** ページインデックス. */
	protected int pageIndex;
	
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
	public static ImageMemoData getInstance() {
		return new ImageMemoData();
	}

	/**
	 * このクラスのインスタンスリストを取得する.
	 * 
	 * @return このクラスの新しい空のインスタンスリスト
	 */
	public static ArrayList<ImageMemoData> getInstanceList() {
		return new ArrayList<ImageMemoData>();
	}

	/**
	 * デフォルトコンストラクタ.
	 */
	private ImageMemoData() {
		// The constructor is private, so instances come only from getInstance() or clone().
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
		imageMemo = null;
		// Unlike init(), the dates become -1 here rather than the current time, so a cleared
		// instance differs from a fresh one.
		createDate = -1;
		updateDate = -1;
	}

	/**
	 * データをコピーする.
	 * 
	 * @param original オリジナルデータ
	 */
	public void copy(ImageMemoData original) {
		// Resets every field first, so a null original leaves this object as a fresh default
		// instance stamped with the current time, not its old values.
		init();
		
		if(original != null) {
			
			this.id = original.id;
			this.todoId = original.todoId;
			this.pageIndex = original.pageIndex;
			this.createDate = original.createDate;
			this.updateDate = original.updateDate;
			
			// Copies the byte array element by element, so the clone never shares it with the
			// original. A null array stays null as set by init().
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
	public ImageMemoData clone() {
		ImageMemoData cloneData = new ImageMemoData();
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
	 * ImageMemo を取得する.
	 * 
	 * @return imageMemo
	 */
	public byte[] getImageMemo() {
		// Returns the stored array itself, not a copy, so writes through it change this object.
		return imageMemo;
	}

	/**
	 * ImageMemo を設定する.
	 * 
	 * @param imageMemo
	 *            セットする imageMemo
	 */
	public void setImageMemo(byte[] imageMemo) {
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
