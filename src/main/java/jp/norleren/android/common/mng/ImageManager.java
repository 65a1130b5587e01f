/*
 * Keeps decoded bitmaps in a memory cache keyed by URL string, capped at 5 MiB of pixel bytes,
 * with the least recently used entries evicted first. Callers use a single instance and choose the
 * operation with an int code in controllImage, which dispatches to private helpers and swallows
 * their exceptions. The cache is a static field, so it outlives clearInstance. destroyCache drops
 * it, and getCache builds a new empty one on its next use.
 */
package jp.norleren.android.common.mng;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/* ******************************************************************************************* *
 * クラス： ImageManager
 * 概要：
 * 重要：
 * 注意：
 * ******************************************************************************************* */
public class ImageManager {

	/**
	 * Operation codes for controllImage; any other value does nothing and returns null.
	 */
	public static final int IMG_MNG_GET = 1; //取得
	public static final int IMG_MNG_PUT = 2; //id未追加格納
	public static final int MNG_UPDATE = 3; //id追加格納
	public static final int MNG_REMOVE = 4; //削除
	public static final int MNG_ALL_REMOVE = 5; //全削除

	/**
	 * 5 × 1024 × 1024 = 5,242,880, counted in the bytes that sizeOf reports.
	 */
	private static final int MAP_MAX_SIZE = 1024 * 1024 * 5;
	
	private static ImageManager mImageManager = null;
	/**
	 * Static, so it is shared by every instance and survives clearInstance.
	 */
	private static BitmapLruCache  mCache = new BitmapLruCache(MAP_MAX_SIZE);

	
	/**
	 * @return インスタンス
	 */
	public static ImageManager getImageManager() {
		return mImageManager;
	}
	
	public static ImageManager getInstance(){
		if(mImageManager == null){
			mImageManager = new ImageManager();
		}
		return mImageManager;
	}
	
	/**
	 * クリア処理
	 */
	public static void clearInstance() {
		mImageManager = null;
	}
	

	/**
	 * After this, getCache builds a new empty cache on next use, while removeAllData does nothing
	 * until then.
	 */
	public synchronized void destroyCache(){
		if(mCache != null){
			mCache.evictAll();
		}
		mCache = null;
	}
	
	/**
	 * Constructor
	 * コンストラクタ
	 */
	private ImageManager(){
		super();
		this.init();
	}
	
	private synchronized BitmapLruCache getCache(){
		if(mCache == null){
			mCache = new BitmapLruCache(MAP_MAX_SIZE);
		}
		return mCache;
	}
	
	
	
	public void init(){

		
	}

	
	public synchronized void clear()
	{

		
	}
	
	/**
	 * 画像の作成・取得
	 * @param ctl 制御
	 * @param key キー
	 * @param value イメージ
	 * @return Bitmap
	 */
	public synchronized Bitmap controllImage(int ctl, String key, Bitmap value){
		// Returns null for an unknown code or on an exception; for codes other than get it returns
		// the passed bitmap unchanged.
		Bitmap returnBitmap = null;
		try{
			
			if(ctl == IMG_MNG_GET){
				returnBitmap = this.getImage(key);
			}else if(ctl == IMG_MNG_PUT){
				this.setImage(key, value);
				// The passed bitmap is returned even when putIfAbsent kept an existing entry for
				// the key.
				returnBitmap = value;
			}else if(ctl == MNG_UPDATE){
				this.setUpdateValue(key, value);
				returnBitmap = value;
			}else if(ctl == MNG_REMOVE){
				this.removeData(key);
				returnBitmap = value;
			}else if(ctl == MNG_ALL_REMOVE){
				this.removeAllData();
				returnBitmap = value;
			}
		
		}catch(Exception e){
			// Exception
		}

		return returnBitmap;
	}

	/**
	 * 画像のセット
	 * @param key キー
	 * @param image イメージ
	 */
	private synchronized void setImage(String key, Bitmap image) {

		// A null bitmap is skipped, as LruCache does not accept null values.
		if(image != null) {
			try {
				getCache().putIfAbsent(key, image);
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}
	}

	/** 
	 * 画像の上書きセット
	 * @param key
	 * @param value
	 */
	private synchronized void setUpdateValue(String key, Bitmap value) {

		if(value != null) {
			try {
				getCache().putUpdate(key, value);
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}
	}

	private synchronized void removeData(String key){

		try {
			getCache().removeData(key);
		} catch (NullPointerException e) {
		} catch (Exception e) {
		} 

	}
	
	
	private synchronized void removeAllData() {

		try {
			// Reads the field directly rather than through getCache, so it does nothing after
			// destroyCache.
			if (mCache != null){
				mCache.evictAll();
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		} 
	}

	/**
	 * 画像の取得
	 * @param key キー
	 */
	private synchronized Bitmap getImage(String key) {

		Bitmap returnBitmap = null;

		try {
			// Looks the key up twice; a miss on either lookup, or a null key rejected by LruCache
			// and caught below, gives null.
			if(getCache().containsKey(key)) {
				returnBitmap = getCache().get(key);
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		
		return returnBitmap;
	}
	/* ******************************************************************************************* *
	 * クラス： BitmapLruCache
	 * 概要：
	 * 重要：
	 * 注意：
	 * ******************************************************************************************* */
	private static class BitmapLruCache extends LruCache<String, Bitmap>{
		 /**
		 * コンストラクタ
		 * @param maxSize
		 */
		public BitmapLruCache(int maxSize) {
			// maxSize is in the units returned by sizeOf, which here are bytes.
			super(maxSize);
		}

		/**
		 * 本クラスでは利用しない
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Pixel bytes of the bitmap; for example, a 100×50 ARGB_8888 bitmap has 400 row bytes,
			// so 400 × 50 = 20,000.
			return value.getRowBytes() * value.getHeight();
		}
		
		/**
		 * Uses get, which counts as a hit and moves the entry to most recently used.
		 */
		public boolean containsKey(String key) {
			Bitmap bm = this.get(key);
			return (bm == null) ? false : true;	
		}
		
		public void putIfAbsent(String key, Bitmap value){
			
			// The check and the put happen under the cache's own lock, so of two calls for the
			// same key the first bitmap stays.
			synchronized (this) {
				
				if(this.get(key) == null) {
					this.put(key, value);
				}
			}
		}

		public void putUpdate(String key, Bitmap value){
			
			synchronized (this) {
				
				if(this.get(key) == null) {
					this.put(key, value);
				} 
				else {
					// Removing before putting leaves the key mapped to the new value, as on the
					// path above.
					this.remove(key);
					this.put(key, value);
				}
			}
		}

		public void removeData(String key) {

			synchronized (this) {
				
				// A missing key is left alone, so removing an absent URL is a no-op.
				if(this.get(key) != null) {
					this.remove(key);
				}
			}
		}
		
	}

}
