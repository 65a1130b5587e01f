/*
 * Loads bitmaps for ImageViews in the background. Callers queue requests on the shared instance,
 * three worker threads take them from a blocking queue, and each request is filled from the
 * ImageManager cache or over HTTP when the network is up. The request is then posted to a handler,
 * which reads the cache again and updates the view. Views, progress bars, the context and the
 * parent are held through weak references. A request proceeds only while the view's tag still
 * equals its URL. mWorkerflg is the shared run flag: clear() sets it false, so workers exit and
 * late results are ignored.
 */
package jp.norleren.android.common.mng;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.norleren.android.common.http.HttpServerIF;
import jp.norleren.android.common.utils.ApplicationUtils;

import org.apache.http.HttpStatus;

/* ******************************************************************************************* *
 * クラス： ImageDownLoader
 * 概要：
 * 重要：
 * 注意：
 * ******************************************************************************************* */
public class ImageDownLoader {
	/**
	 * Single shared instance, created by getInstance and dropped by clearInstance, both
	 * synchronized on the class.
	 */
	static ImageDownLoader mImageDownLoader = null;
	/**
	 * Number of worker threads started by init and interrupted by clear.
	 */
	private static final int THREAD_MAX_NUM = 3;
	/**
	 * Read by the workers and the handler on every item; true from init until clear.
	 */
	boolean mWorkerflg = true;
	/**
	 * Unbounded, so offer never blocks, while take blocks an idle worker until a request arrives.
	 */
	BlockingQueue<QueItem> mDownloadUrlQueue = null;
	Thread[] mDownloadWorker = null;
	/**
	 * Weak, so queued work does not keep the context alive; workers stop once it is collected.
	 */
	WeakReference<Context> mContext = null;
	private MyHandler mImageHandler = null;
	
	/**
	 * Exceptions from init are swallowed, so a failed init leaves the queue null and
	 * doDownloadBitmap then ignores every request.
	 */
	private ImageDownLoader(Context context) {
		super();
		try{
			this.mContext = new WeakReference<Context>(context);
			// 初期化
			init();
		}catch(Exception e){
			// exceptionの場合 無処理
		}
	}
	
	/**
	 * オブジェクトの破棄
	 */
	public static synchronized void clearInstance(){
		
		// Any exception from clear is swallowed so that the instance below is still dropped; the
		// next getInstance builds a new loader with new threads.
		try{
			if(mImageDownLoader != null){
				mImageDownLoader.clear();
			}
		}catch(Exception e){
			// 無処理
		}
		
		mImageDownLoader = null;
		
	}
	
	/**
	 * The context is used only when the instance is created; later calls return the existing
	 * loader whatever context they pass. The first call must run on a thread with a Looper,
	 * because MyHandler binds to it.
	 */
	public static synchronized ImageDownLoader getInstance(Context context){
		if(mImageDownLoader == null){
			mImageDownLoader = new ImageDownLoader(context);
		}
		return mImageDownLoader;
	}
	
	private void init(){
		
		try{
			// ワーカースレッド用
			this.mImageHandler = new MyHandler(this);
			this.mDownloadUrlQueue = new LinkedBlockingQueue<ImageDownLoader.QueItem>();
			this.mDownloadWorker = new Thread[THREAD_MAX_NUM];
			this.mWorkerflg = true;
			for(int i = 0; i < THREAD_MAX_NUM; i++){
				// Each worker holds only a weak reference to this loader.
				this.mDownloadWorker[i] = new Thread(new ImageDownLoader.DownloadWorker(this));
				this.mDownloadWorker[i].start();
			}
			
		}catch(Exception e){
			// exceptionの場合 無処理
		}
	}
	
	/**
	 * Tears the loader down; items already taken by a worker may still finish downloading, but
	 * their messages are dropped because the flag is false. Exceptions are rethrown to the caller.
	 */
	public void clear() throws Exception{
		
		try{
			// A false flag makes workers stop at their next check and the handler drop pending
			// results. Workers waiting in take() are interrupted so that they reach that check.
			this.mWorkerflg = false;
			if(mDownloadUrlQueue != null){
				// Requests still queued are discarded without being posted, so their progress bars
				// are left as they are.
				this.mDownloadUrlQueue.clear();
			}
			if(this.mDownloadWorker != null){
				for(int i = 0; i < THREAD_MAX_NUM ; i++){
					if(this.mDownloadWorker.length > i){
						this.mDownloadWorker[i].interrupt();
						this.mDownloadWorker[i] = null;
					}
				}
			}
			if(this.mImageHandler != null){
				// Detaching the handler makes it ignore messages already posted.
				this.mImageHandler.clear();
			}
			this.mDownloadUrlQueue = null;
			this.mDownloadWorker = null;
			// Nulling the context reference also ends each worker at its next loop check.
			this.mContext = null;
			this.mImageHandler = null;
			
		}catch(Exception e){
			// exception
			throw e;
		}
	}
	
	/**
	 * The caller must set the view's tag to this same URL first, because the worker and the
	 * handler both compare the tag with it. Null views, empty URLs and any call after clear are
	 * ignored. Each call queues a new item, even for a URL already queued.
	 */
	public synchronized void doDownloadBitmap(ImageView imageView, ProgressBar progressBar, String url, int width, int height){
		try{
			if(imageView != null && url != null && url.length() != 0 && this.mDownloadUrlQueue != null){
				QueItem item = new QueItem(imageView, progressBar, url, width, height);
				this.mDownloadUrlQueue.offer(item);
			}
		}catch(Exception e){
			// 無処理
		}
	}
	
	/* ******************************************************************************************* *
	 * クラス： DownloadWorker
	 * 概要：
	 * 重要：
	 * 注意：
	 * ******************************************************************************************* */
	private static class DownloadWorker implements Runnable{
		/**
		 * Weak, so a running worker does not keep the loader alive.
		 */
		WeakReference<ImageDownLoader> mParent = null;

		public DownloadWorker(ImageDownLoader parent){
			super();
			mParent = new WeakReference<ImageDownLoader>(parent);
		}
		
		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			while(mParent != null){
				ImageDownLoader parent = mParent.get();
				// Exit conditions are checked only between items, because take() blocks. Clearing
				// the flag or losing the context stops a worker only after its next item or
				// interrupt. The context reference is read once, as clear() may null it meanwhile.
				WeakReference<Context> contextRef = parent == null ? null : parent.mContext;
				if(parent == null || parent.mWorkerflg != true || contextRef == null){
					break;
				}
				Context context = contextRef.get();
				if(context == null){
					break;
				}
				if(parent.mDownloadUrlQueue != null){
					QueItem item = null;
					try{
						// Blocks until a request arrives; the interrupt from clear throws here,
						// and continue goes back to the exit checks.
						item = parent.mDownloadUrlQueue.take();
					}catch(Exception e){
						continue;
					}
					try{
						// Failures, including an out-of-memory condition rethrown as Exception,
						// are swallowed so the item is still posted and its progress bar gets
						// hidden.
						getImage(item);
					}catch(Exception e){
						// 無処理
					}
					try{
						// ここの処理をメインスレッドで行う为に
						Message msg = new Message();
						msg.obj = item;
						if(parent.mImageHandler != null){
							parent.mImageHandler.sendMessage(msg);
						}
					}catch(Exception e){
						// 無処理
					}
				}
			}
			mParent = null;	
		}
		
		/**
		 * @param item
		 * @throws Exception
		 */
		public void getImage(QueItem item) throws Exception{
			
			// Leaves its result only in the shared cache, keyed by URL; nothing is returned.
			try{
				ImageDownLoader parent = mParent.get();
				if(parent == null || parent.mWorkerflg != true || parent.mContext == null){
					return;
				}
				Context context = parent.mContext.get();
				if(context == null || item == null){
					return;
				}

				int width = item.getWidth();
				int height = item.getHeight();
				String url =  item.getUrl();
				// imageviewのurlと検索用のurlを比較
				ImageView imageView = item.getImageView();
				if(imageView == null){
					return;
				}
				// The tag must be a String or null; any other type throws ClassCastException,
				// which the outer catch swallows.
				String tagUrl = (String)imageView.getTag();
				// For example, a request for "a" whose view is now tagged "b" is skipped without a
				// download.
				if(tagUrl == null || url == null || url.length() == 0 || url.equals(tagUrl) == false){
					// 前に見た画像が異なる場合は 処理をしない
					return;
				}
				// 取得処理
				ImageManager imgMng = ImageManager.getInstance();
				// A cache hit skips the network entirely.
				Bitmap bm = imgMng.controllImage(ImageManager.IMG_MNG_GET, url, null);
				if(bm == null && ApplicationUtils.checkNetworkConnected(context) == true){
					// 未取得の場合
					// ネットワークに接続できる場合にのみ
					HttpServerIF httpServer = null;
					try{
						httpServer = new HttpServerIF(null, HttpServerIF.TEMP_USER_AGENT);
						// http取得
						if(httpServer.requestImage(url, width, height) == HttpStatus.SC_OK){
							bm = httpServer.getResBitmap();
							if(bm != null){
								// Stored with put-if-absent, so a bitmap cached meanwhile by
								// another worker for the same URL is kept.
								imgMng.controllImage(ImageManager.IMG_MNG_PUT, url, bm);
							}
						}
					} catch (OutOfMemoryError e) {
						// メモリ不足エラーが発生
						throw new Exception("OutOfMemoryError");
					} catch(Exception e){
						// Exceptions thrown from this inner block reach the outer catch(Exception)
						// below and are swallowed there.
						throw e;
					} finally{
						if(httpServer != null){
							// Runs on every path, so the HTTP helper is released even after a
							// failure.
							httpServer.clear();
						}
					}
				}
				
			}catch (OutOfMemoryError e) {
				// メモリ不足エラーが発生
				throw new Exception("OutOfMemoryError");
			} catch(Exception e){
				// 何も处理しない
			}
		}
		
	}

	/* ******************************************************************************************* *
	 * クラス： MyHandler
	 * 概要：
	 * 重要：
	 * 注意：
	 * ******************************************************************************************* */
    private  static class MyHandler extends Handler {
        /**
         * Nulled by clear(), after which every message returns early.
         */
        private WeakReference<ImageDownLoader> mParent = null;
        
        public MyHandler(ImageDownLoader parent){
        	super();
        	this.mParent = new WeakReference<ImageDownLoader>(parent);
        }
        
        public void clear(){
        	this.mParent = null;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper thread captured when the handler was created.
            if (msg != null) {
            	QueItem item = null;
            	try{
            		item = (QueItem)msg.obj; 
	            	if(item == null){
	            		return;
	            	}
	            	if(mParent == null){
	            		return;
	            	}
	            	ImageDownLoader parent = mParent.get();
	            	if(parent == null){
	            		return;
	            	}
	            	if(parent.mWorkerflg != true){
	            		return;
	            	}
	            	// 情報の取得
	            	String url =  item.getUrl();
	            	ImageView imageView = item.getImageView();
	            	ProgressBar progressBar = item.getProgressBar();
	            	// The progress bar is hidden for each item that gets this far, whether or not
	            	// a bitmap exists.
	            	if(progressBar != null){
	            		progressBar.setVisibility(View.GONE);
	            	}
	            	// 既にimageviewがない場合
	            	if(imageView == null){
	            		return;
	            	}
	            	// urlからimageを取得
	            	Bitmap bm = ImageManager.getInstance().controllImage(ImageManager.IMG_MNG_GET, url, null);
	            	// ImageView部分の調整
	            	String tagUrl = (String)imageView.getTag();
	            	// The bitmap is shown only while the tag still matches. A changed tag leaves
	            	// the view untouched, with or without a bitmap. A missing bitmap or null tag
	            	// blanks the image but still makes the view visible.
	            	if(tagUrl != null && url != null && bm != null && tagUrl.equals(url) == true){
	            		// 画像を表示
	            		imageView.setImageBitmap(bm);
	        			imageView.setVisibility(View.VISIBLE);
	            	}else if(tagUrl != null && url != null && tagUrl.equals(url) != true){
	            		// 前の画像が異なる場合 処理しない
		            }else{
		        		imageView.setImageBitmap(null);
						imageView.setVisibility(View.VISIBLE);
		            }
					
            	}catch(OutOfMemoryError e){
            		// 何もしない
            	} catch(Exception e){
            		// 何もしない
                }finally{
                	// Runs on every path, dropping the item's weak references once it is handled.
                	if(item != null){
                		item.clear();
                	}
                }
            }
        }
    }
	
	/* ******************************************************************************************* *
	 * クラス： QueItem
	 * 概要：
	 * 重要：
	 * 注意：
	 * ******************************************************************************************* */
    private static class QueItem{
		/**
		 * Fields are set by the constructor and read through the getters by the worker and the
		 * handler.
		 */
		String url = null;
		int width = 0;
		int height = 0;
		private WeakReference<ImageView> mImageView = null;
		private WeakReference<ProgressBar> mProgressBar = null;
		
		/**
		 * Compares URLs only; a null or empty URL on either side never matches. It overloads
		 * rather than overrides Object.equals, so collections such as the queue do not call it.
		 */
		public boolean equals(QueItem item){
			if(item == null || 
					item.url == null || 
					this.url == null ||
					item.url.length() == 0 ||
					this.url.length() == 0){
				return false;
			}		
			return item.url.equals(this.url);
		}
		
		@SuppressWarnings("unused")
		private QueItem(){
			super();
		}
		
		/**
		 * @param imageView
		 * @param progressBar
		 * @param url
		 * @param width
		 * @param height
		 */
		public QueItem(ImageView imageView, ProgressBar progressBar, String url, int width, int height){
			super();
			// Weak, so a queued request does not keep its view alive; the getters return null once
			// it is collected.
			this.mImageView = new WeakReference<ImageView>(imageView);
			this.mProgressBar = new WeakReference<ProgressBar>(progressBar);
			this.url = url;
			this.width = width;
			this.height = height;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @param url the url to set
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * @param width the width to set
		 */
		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * @param height the height to set
		 */
		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * @return the imageView
		 */
		public ImageView getImageView() {
			return mImageView == null ? null : mImageView.get();
		}
		
		/**
		 * @return the progressBar
		 */
		public ProgressBar getProgressBar() {
			return mProgressBar == null ? null : mProgressBar.get();
		}
		
		/**
		 * Called by the handler when it finishes with the item; the getters return null
		 * afterwards.
		 */
		public void clear() {
			this.url = null;
			this.mImageView = null;
			this.mProgressBar = null;
		}
		
	}
}
