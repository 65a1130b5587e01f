/*
 * Performs blocking HTTP requests with Apache HttpClient: a GET or POST that returns text, and a
 * GET that decodes an image. Results go into instance fields, not the return value. Each request
 * first resets those fields, then returns the status code, or -1 when no response arrived. The
 * body is left in mResText or mResBitmap and any exception text in mErrorText, so the caller reads
 * them with the getters after the call. Each request builds its own client and shuts it down
 * afterwards. Two static helpers read an InputStream into bytes or a UTF-8 string.
 */
package jp.norleren.android.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpServerIF
{
	/** 未確立の場合 */
	public static final int UNKNOWN_HOST = -1;
	/** 一時的なuseragent */
	public static final String TEMP_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)";

	/** Contextです */
	protected Context mContext;
	/** 通信はtextを返すこと前提 */
	protected String mResText;
	/** 画像レスポンス用 */
	protected Bitmap mResBitmap;
	/** エラー文言用 */
	protected String mErrorText;
	/** excuteしたときのレスポンスコード */
	protected int mResCode;
	/** UserAgent固定が指定された時に使用 */
	protected String mUserAgent;

	/**
	 * userAgent is set on every request this instance makes.
	 */
	public HttpServerIF(Context context, String userAgent)
	{
		mContext = context;
		mResText = "";
		mErrorText = "";
		mResBitmap = null;
		mUserAgent = userAgent;
		mResCode = UNKNOWN_HOST;
	}

	//=============================================================
	// public method
	//=============================================================
	public int requestTextGet(String url)
	{
		// Reset first, so no text, bitmap or error from an earlier call survives into this result.
		mResCode = UNKNOWN_HOST;
		setResBitmap(null);
		setResText("");
		setErrorText("");

		// A null or empty URL returns -1 without touching the network.
		if (url == null || url.length() == 0)
		{
			return mResCode;
		}

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Connection and read timeouts of 10 seconds each.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpEntity entity = null;
		HttpGet httpReq = new HttpGet(url);
		try
		{
			params.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
			HttpResponse res = client.execute(httpReq);
			if (res != null)
			{
				// On a non-200 status the real code, e.g. 404, is kept and returned. The empty
				// exception only fills mErrorText, and the text stays empty, so callers should
				// compare the return value with 200.
				mResCode = res.getStatusLine().getStatusCode();
				if (mResCode != HttpStatus.SC_OK)
				{
					throw new Exception("");
				}
				entity = res.getEntity();
				// Decoded as UTF-8 with every newline removed: "a\nb" becomes "ab". Carriage
				// returns stay.
				setResText(EntityUtils.toString(entity, "UTF-8").replace("\n", ""));
			}
		}
		catch (Exception e)
		{
			setErrorText(e.toString());
		}
		finally
		{
			// A failure while releasing the entity only overwrites the error text; the status code
			// and body stay as they were.
			if (entity != null)
			{
				try
				{
					entity.consumeContent();
				}
				catch (IOException e)
				{
					setErrorText(e.toString());
				}
				catch (Exception e)
				{
					setErrorText(e.toString());
				}
			}

			// Each call shuts down its own client's connections.
			client.getConnectionManager().shutdown();

		}
		return mResCode;
	}

	/* Post通信 */
	public int requestTextPost(String url, String param)
	{
		mResCode = UNKNOWN_HOST;
		setResBitmap(null);
		setResText("");
		setErrorText("");

		if (url == null || url.length() == 0)
		{
			return mResCode;
		}

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpEntity entity = null;
		HttpPost httpReq = new HttpPost(url);
		try
		{
			params.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);

			// param is sent as a form-urlencoded body, so it must already be encoded;
			// StringEntity(String) uses the library's default charset.
			StringEntity data = new StringEntity(param);
			// Non-chunked, so the request carries a Content-Length header.
			data.setChunked(false);
			data.setContentType("application/x-www-form-urlencoded");
			httpReq.setEntity(data);

			HttpResponse res = client.execute(httpReq);
			if (res != null)
			{
				mResCode = res.getStatusLine().getStatusCode();
				if (mResCode != HttpStatus.SC_OK)
				{
					setResText("");
					throw new Exception("");
				}
				entity = res.getEntity();
				// Unlike the GET text request, the POST body keeps its newlines.
				setResText(EntityUtils.toString(entity, "UTF-8"));
			}
		}
		catch (Exception e)
		{
			setErrorText(e.toString());
		}
		finally
		{
			if (entity != null)
			{
				try
				{
					entity.consumeContent();
				}
				catch (IOException e)
				{
					// A failure while releasing the body also discards the text already read.
					setResText("");
					setErrorText(e.toString());
				}
				catch (Exception e)
				{
					setResText("");
					setErrorText(e.toString());
				}
			}
			client.getConnectionManager().shutdown();
		}
		return mResCode;
	}

	/**
	 * width and height are upper bounds for the decoded size. A value of 0 or less means no limit
	 * in that dimension.
	 */
	public int requestImage(String url, int width, int height)
	{
		mResCode = UNKNOWN_HOST;
		setResBitmap(null);
		setErrorText("");
		setResText("");

		if (url == null || url.length() == 0)
		{
			return mResCode;
		}

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpEntity entity = null;
		HttpGet httpReq = new HttpGet(url);
		try
		{
			params.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
			HttpResponse res = client.execute(httpReq);
			if (res != null)
			{
				mResCode = res.getStatusLine().getStatusCode();
				if (mResCode != HttpStatus.SC_OK)
				{
					throw new Exception("");
				}

				Bitmap bitmap = null;
				InputStream in = null;
				try
				{
					entity = res.getEntity();
					// Buffers the whole body in memory so getContent can be read twice, once for
					// bounds and once for pixels, while the network is read only once.
					BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
					in = bufEntity.getContent();
					BitmapFactory.Options bmo = new BitmapFactory.Options();
					// Bounds-only pass: no pixels are decoded and only outWidth/outHeight are
					// filled in.
					bmo.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeStream(in, null, bmo);
					in.close();
					in = null;
					int ratioWidth = 1;
					int ratioHeight = 1;

					if (bmo.outWidth > width && width > 0)
					{
						// Example: outWidth 1000 with width 300 gives 1000/300+1 = 4. Exact
						// multiples still add one: 600 with width 300 gives 3.
						ratioWidth = (bmo.outWidth / width) + 1;
					}

					if (bmo.outHeight > height && height > 0)
					{
						ratioHeight = (bmo.outHeight / height) + 1;
					}

					// The larger factor wins, so both limits hold: 1000x800 with limits 300x600
					// gives max(4, 2) = 4.
					int ratio = Math.max(ratioWidth, ratioHeight);
					bmo.inSampleSize = ratio;
					bmo.inJustDecodeBounds = false;
					in = bufEntity.getContent();
					bitmap = BitmapFactory.decodeStream(in, null, bmo);
					in.close();
					in = null;

					// If the data can't be decoded, the bitmap is null and the method returns 200
					// with no bitmap and an empty error text.
					if (bitmap != null)
					{
						setResBitmap(bitmap);
					}
				}
				catch (OutOfMemoryError e)
				{
					if (bitmap != null)
					{
						if (!bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}

					if (in != null)
					{
						in.close();
					}
					throw new Exception("");
				}
				catch (Exception e)
				{
					if (bitmap != null)
					{
						if (!bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}

					if (in != null)
					{
						in.close();
					}
					throw new Exception("");
				}
			}
		}
		catch (Exception e)
		{
			setErrorText(e.toString());
		}
		finally
		{
			if (entity != null)
			{
				try
				{
					entity.consumeContent();
				}
				catch (IOException e)
				{
					setErrorText(e.toString());
				}
				catch (Exception e)
				{
					setErrorText(e.toString());
				}
			}

			client.getConnectionManager().shutdown();

		}
		return mResCode;
	}

	//=============================================================
	// getter/setterメソッド
	//=============================================================
	public String getResText()
	{
		return mResText;
	}

	public void setResText(String resText)
	{
		this.mResText = resText;
	}

	public Bitmap getResBitmap()
	{
		return mResBitmap;
	}

	public void setResBitmap(Bitmap resBitmap)
	{
		this.mResBitmap = resBitmap;
	}

	public String getErrorText()
	{
		return mErrorText;
	}

	public void setErrorText(String errorText)
	{
		this.mErrorText = errorText;
	}

	public int getResCode()
	{
		return mResCode;
	}

	public void setResCode(int resCode)
	{
		this.mResCode = resCode;
	}

	//=============================================================
	// public method
	//=============================================================
	public void clear()
	{
		mContext = null;
		mResText = null;
		mResBitmap = null;
		mErrorText = null;
		mUserAgent = null;
		mResCode = UNKNOWN_HOST;
	}

	//=============================================================
	// static method
	//=============================================================
	public static byte[] getBytes(InputStream is)
	{
		byte[] result;
		if (is == null)
		{
			result = null;
		}
		else
		{
			final ByteArrayOutputStream b = new ByteArrayOutputStream();
			OutputStream os = new BufferedOutputStream(b);
			int c;
			try
			{
				while ((c = is.read()) != -1)
				{
					os.write(c);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (os != null)
					{
						os.flush();
						os.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}


			}
			result = b.toByteArray();
		}
		return result;
	}

	/**
	 * Reads UTF-8 lines and joins them; readLine strips line terminators, so "a\nb" becomes "ab".
	 * A null stream gives null. Closing the reader also closes the given stream, and read errors
	 * reach the caller after that close.
	 */
	public static String inputStreemToString(InputStream inputStreem) throws Exception
	{
		String result = null;

		if (inputStreem == null)
		{
			result = null;
		}
		else
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(inputStreem, "UTF-8"));
				StringBuffer buf = new StringBuffer();
				String str = null;
				while ((str = reader.readLine()) != null)
				{
					buf.append(str);
				}
				result = buf.toString().replace("\n", "");
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
		}
		return result;
	}

}
