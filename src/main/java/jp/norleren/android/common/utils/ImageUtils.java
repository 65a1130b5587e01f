/*
 * Creates cache temp files, saves a WebView's visible area as a JPEG under external storage,
 * writes bitmaps there and decodes streams shrunk to fit the screen. webViewCapture draws the
 * page, crops the on-screen part and hands it to saveBitmap, which writes the file and asks the
 * media scanner to index it. Each method turns an OutOfMemoryError into a checked Exception with
 * the message "OutOfMemory" and rethrows other exceptions unchanged.
 */
package jp.norleren.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import jp.norleren.android.ktodo.R;

/**
 * イメージ関係のユーティリティ
 *
 */
public class ImageUtils{
	/**
	 * 一時ファイルの取得
	 * @param context
	 * @param url
	 * @return
	 */
	@SuppressWarnings("resource")
	public static File getTempFile(Context context, String url) throws Exception{
		File file = null;
		boolean rtn = false;
		try{
			Uri uri = Uri.parse(url);
			// The last path segment becomes the temp file prefix; a null segment, or one shorter
			// than three characters, makes createTempFile throw, and the catch below rethrows
			// that.
			String fileName = uri.getLastPathSegment();
			file = File.createTempFile(fileName, null, context.getCacheDir());
			rtn = file.isFile();
		}catch (OutOfMemoryError e) {
			throw new Exception("OutOfMemory");
		}catch (Exception e) {
			throw e;
		}
		if(!rtn){
			file = null;
		}
		return file;
	}

	/**
	 * WebViewのキャプチャ
	 *
	 * @param webView WebView
	 * @return キャプチャしたファイル名（フルパス）
	 * @throws Exception OutOfMemory
	 */
	public static String webViewCapture(Context context, WebView webView) throws Exception{
		String result = null;
		Bitmap bitmap = null;
		// Null inputs give a null result without capturing anything.
		if(context == null || webView == null){
			return result;
		}
		try{
			String filename;
			Canvas canvas;
			Picture picture;
			Calendar cal  = Calendar.getInstance();
			String strDateTime = CommonEdit.changeDateFormat(cal.getTime().getTime(), CommonEdit.DATE_FORMAT_YYYYMMDDHHMMSS);
			filename = "webCapture_" + strDateTime + ".jpg";
			// The picture covers the whole page, so the bitmap is page-sized and the crop below
			// keeps only what is on screen. Example: scrolled to y 400 in a 1080 x 1500 view with
			// a 10 pixel scrollbar, the crop starts at (scrollX, 400) and is 1070 x 1500.
			picture = webView.capturePicture();
			int width = picture.getWidth();
			int height = picture.getHeight();
			bitmap = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			picture.draw(canvas);

			Bitmap bmp = Bitmap.createBitmap(bitmap,
					webView.getScrollX(), webView.getScrollY(),
					webView.getWidth() - webView.getVerticalScrollbarWidth(), webView.getHeight());
			// The result is null when external storage is not writable, because saveBitmap then
			// writes nothing.
			result = ImageUtils.saveBitmap(context, filename, bmp);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}catch (OutOfMemoryError e) {
			throw new Exception("OutOfMemory");
		}catch (Exception e) {
			throw e;
		}

		return result;
	}
	/**
	 * Bitmapをファイルに保存する
	 * SDカード上に保存
	 * @param fileName
	 * @param bm
	 */
	public static String saveBitmap(Context context, String fileName, Bitmap bm) throws Exception{
		String pathFileName = null;
	    FileOutputStream fos = null;
		if(context == null || bm == null || TextUtils.isEmpty(fileName)){
			return pathFileName;
		}
		try{
			//SDカードに保存
			if (ApplicationUtils.isExternalStorageWritable()) {
				// The folder name comes from a string resource with half- and full-width
				// exclamation marks removed, and sits directly under the external storage root.
				String directory = context.getText(R.string.save_directory_name).toString();
				directory = directory.replace("!", "");
				directory = directory.replace("！", "");
				String pathDir = Environment.getExternalStorageDirectory().toString() + "/" + directory;
				File pathDirFile = new File(pathDir);
				boolean flg = true;
				if (pathDirFile != null) {
					if (!pathDirFile.exists()) {
						flg = pathDirFile.mkdirs();
					}
				}
				// If the folder cannot be created, null is returned and nothing is written.
				if(!flg){
					return pathFileName;
				}
				pathFileName = pathDir + "/" + fileName;
				fos = new FileOutputStream(pathFileName);
				// JPEG quality is 70; the scan below adds the new file to the media store so other
				// apps can find it.
				bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				String mimeTypes[] = new String[1];
				mimeTypes[0]="image/jpeg";
				String[] filePaths = new String[1];
				filePaths[0] = pathFileName;
				MediaScannerConnection.scanFile(
						context,
						filePaths,
						mimeTypes,
						null);
			}
		}catch (OutOfMemoryError e) {
			throw new Exception("OutOfMemory");
		}catch (Exception e) {
			throw e;
		}finally{
			if(fos != null){
				fos.close();
			}
		}
		return pathFileName;
	}

	/**
	 *
	 * @param wm WindowManager
	 * @param is InputStream
	 * @return bitmap
	 * @throws Exception
	 */
	public static Bitmap getBitmap(WindowManager wm, InputStream is) throws Exception{
		Bitmap bitmap = null;
		if(is == null || wm == null){
			return bitmap;
		}

		try{
			//サイズを小さくして画面に一杯くらいの大きさで表示する
			bitmap = BitmapFactory.decodeStream(is);
			if(bitmap != null){
				DisplayMetrics dm = ApplicationUtils.getDisplayMetrics(wm);
				if(dm != null){
					// Each side is compared with the screen, and the larger ratio becomes one
					// shrink factor, so both sides fit and the aspect ratio stays. Example: 2160 x
					// 1920 on a 1080 x 1920 screen gives 2 and 1, so s = 2 and the result is 1080
					// x 960.
					float s_x = (float)bitmap.getWidth() / dm.widthPixels;
					float s_y = (float)bitmap.getHeight() / dm.heightPixels;

					//縮小する
					float s = Math.max(s_x, s_y);
					// Images that already fit keep their decoded size; none are enlarged.
					if(s > 1){
						int new_x = (int)(bitmap.getWidth() / s);
						int new_y = (int)(bitmap.getHeight() / s);
						bitmap = Bitmap.createScaledBitmap(bitmap, new_x, new_y, false);
					}
				}
			}
		}catch (OutOfMemoryError e) {
			throw new Exception("OutOfMemory");
		}catch (Exception e) {
			throw e;
		}

		return bitmap;
	}
}
