/*
 * A freehand pen view that records strokes as text and replays them, scaled to its current size.
 * The first element of drawList is a header "screenW,screenH,viewW,viewH", and each later element
 * is one stroke "color,thickness,x1,y1,x2,y2,…" whose coordinates are fractions of the view's
 * width and height. onTouchEvent builds the stroke being drawn in path on down and move, then
 * appends it to drawList on up. onDraw redraws every stored stroke plus path. getDrawListStr and
 * setDrawListStr turn the whole list into, and back from, one "_"-joined string.
 */
package jp.norleren.android.ktodo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.norleren.android.common.utils.ApplicationUtils;

public class KTodoPenView extends View {
	/**
	 * 描画情報リスト
	 */
	ArrayList<String> drawList = null;
	/**
	 * 直前の座標X
	 */
	private float posx = 0;
	/**
	 * 直前の座標Y
	 */
	private float posy = 0;
	/**
	 * ペンの太さ
	 */
	private int penThickness = 6;
	
	/**
	 * ペンの色番号 1:黒 2:赤 3:青 4:黄色 5:緑 6:白
	 */
	private int penColorNo = 1;
	
	/**
	 * Stroke in progress, in the same text form as a drawList stroke; null while no finger is
	 * down, and cleared by the setDrawList methods.
	 */
	private String path = null;
	
	/**
	 * ペン状態
	 */
	private boolean writeFlg = false;
	/**
	 * Bitmap情報
	 */
	private byte[] bitmapInfo = null;
	
	private Bitmap imageBitmap = null;
	
	public KTodoPenView(Context context) {
		super(context);
	}
	public KTodoPenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public KTodoPenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPenColorNo(int colorNo){
		this.penColorNo = colorNo;
	}
	
	public int getPenColorNo(){
	    return penColorNo;
	}
	
	/**
	 * 元に戻す
	 * @return
	 */
	public boolean undo(){
	    boolean ret = true;
        try{
            // Requiring more than one element protects the header: header plus one stroke (size 2)
            // drops to size 1, and a further call returns false. The view is not invalidated here.
            if(drawList != null && drawList.size() > 1){
                drawList.remove(drawList.size() - 1);
            } else {
                ret = false;
            }
        }catch(Exception e){
        }
        return ret;
	}
	
	/**
	 * データのviewサイズ取得
	 * @return
	 */
	public int[] getDataViewSize(){
	    // Reads the recorded view width and height from header fields 2 and 3; stays {0,0} when
	    // the list is empty or the header is malformed.
	    int[] ret = {0,0};
	    if(drawList != null && drawList.size() != 0){
	        try{
	            String[] tmpArray = drawList.get(0).split(",");
	            if(tmpArray != null && tmpArray.length >= 4){
	                ret[0] = Integer.parseInt(tmpArray[2]);
	                ret[1] = Integer.parseInt(tmpArray[3]);
	            }
	        }catch(Exception e){
	        }
	    }
	    return ret;
	}
	
	public void setWriteFlg(boolean flg){
		this.writeFlg = flg;
	}
	public boolean isWriteFlg(){
		return this.writeFlg;
	}
	
	public int getPenThickness(){
		return penThickness;
	}

	public void setPenThickness(int penThickness){
		this.penThickness = penThickness;
	}

	public ArrayList<String> getDrawList() {
		return drawList;
	}


	public void setDrawList(ArrayList<String> drawList, boolean invalidateFlg) {
		// Dropping path discards any stroke in progress so it is not drawn over the new data.
		path = null;
		if(this.drawList == null){
			this.drawList = new ArrayList<String>();
		}
		// Elements are copied into this view's own list, so a null argument leaves an empty list.
		this.drawList.clear();
		if(drawList != null){
			for(int i = 0; i < drawList.size(); i++){
				this.drawList.add(drawList.get(i));
			}
		}
		if(invalidateFlg){
		    this.invalidate();
		}
	}
	public void setDrawListStr(String info, boolean invalidateFlg) {
	    path = null;
		if(this.drawList == null){
			this.drawList = new ArrayList<String>();
		}
		this.drawList.clear();
		if(info != null && info.length() != 0){
			// The first "_"-separated piece becomes the header; numbers inside pieces use "," and
			// ".", never "_".
			String[] listStr = info.split("_");
			for(int i = 0; i < listStr.length; i++){
				this.drawList.add(listStr[i]);
			}
		}
		if(invalidateFlg){
		    this.invalidate();
		}
	}
	
	public String getDrawListStr(){
	    StringBuffer sb = new StringBuffer();
	    if(this.drawList == null){
	        this.drawList = new ArrayList<String>();
	    }
	    // An empty list first gets a header from the current screen and view sizes, so the string
	    // always starts with a header (view size is 0,0 before layout).
	    if(this.drawList.size() == 0){
	        int[] viewSize = new int[2];
	        viewSize[0] = this.getWidth();
	        viewSize[1] = this.getHeight();
	        int[] screenSize = getScreenSize();
	        sb = new StringBuffer();
	        sb.append(screenSize[0]);
	        sb.append(",");
	        sb.append(screenSize[1]);
	        sb.append(",");
	        sb.append(viewSize[0]);
	        sb.append(",");
	        sb.append(viewSize[1]);
	        this.drawList.add(sb.toString());
	    }
	    sb = new StringBuffer();
	    for(int i = 0; i < drawList.size(); i++){
	        if(i > 0){
	            sb.append("_");
	        }
	        sb.append(drawList.get(i));
	    }
	    return sb.toString();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Any parse failure aborts the rest of the redraw silently, leaving strokes drawn so far.
		try{
			int[] viewSize = new int[2];
			viewSize[0] = this.getWidth();
			viewSize[1] = this.getHeight();
			int[] screenSize = getScreenSize();
			
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			
			
			if(drawList != null && drawList.size() > 0){
				String[] tmpArray = drawList.get(0).split(",");
				// Without a header of at least four fields nothing is drawn, not even the stroke
				// in progress.
				if(tmpArray != null && tmpArray.length >= 4){
					int[] tmpScreenSize = new int[2];
					int[] tmpViewSize = new int[2];
					
					tmpScreenSize[0] = Integer.parseInt(tmpArray[0]);
					tmpScreenSize[1] = Integer.parseInt(tmpArray[1]);
					tmpViewSize[0] = Integer.parseInt(tmpArray[2]);
					tmpViewSize[1] = Integer.parseInt(tmpArray[3]);
					
					// Starts at 1 to skip the header.
					for(int i = 1; i < drawList.size(); i++){
						tmpArray = drawList.get(i).split(",");
						if(tmpArray != null && tmpArray.length != 0){
							Path pt = null;
							int tmpPenColorNo = 1;
							try{
								tmpPenColorNo = Integer.parseInt(tmpArray[0]);
							}catch(Exception e){
								tmpPenColorNo = 1;
							}
							// The paint is reused, so an unknown colour number keeps the previous
							// stroke's colour.
							setPaintColor(paint, tmpPenColorNo);
							if(tmpArray.length > 1){
								int tmpPenTickness = 0;
								try{
								    tmpPenTickness = Integer.parseInt(tmpArray[1]);
								}catch(Exception e){
								    tmpPenTickness = 6;
								}
								// Thickness is scaled by current width over the recorded width
								// from the header.
								setPenTickness(paint, tmpPenTickness, viewSize, tmpViewSize);
							}
							pt = new Path();
							// Coordinates come in pairs from index 2; a trailing odd value is
							// ignored. Example "2,6,0.1,0.2,0.3,0.4" in a 720x1280 view draws red
							// from (72,128) to (216,512).
							for(int j = 2; (j + 1) < tmpArray.length; j += 2){
								float[] tmpPos = {0, 0};
								tmpPos[0] = Float.parseFloat(tmpArray[j]) * viewSize[0];
								tmpPos[1] = Float.parseFloat(tmpArray[j + 1]) * viewSize[1];
								if(j == 2){
									pt.moveTo(tmpPos[0], tmpPos[1]);
								}
								else{
									pt.lineTo(tmpPos[0], tmpPos[1]);
								}
							}
							canvas.drawPath(pt, paint);
						}
					}
					if(path != null && path.length() > 0){
						tmpArray = path.split(",");
						if(tmpArray != null && tmpArray.length != 0){
							Path pt = new Path();
							int tmpPenColorNo = 1;
							try{
								tmpPenColorNo = Integer.parseInt(tmpArray[0]);
							}catch(Exception e){
								tmpPenColorNo = 1;
							}
							setPaintColor(paint, tmpPenColorNo);
							if(tmpArray.length > 1){
                                int tmpPenTickness = 0;
                                try{
                                    tmpPenTickness = Integer.parseInt(tmpArray[1]);
                                }catch(Exception e){
                                    tmpPenTickness = 6;
                                }
                                // The live stroke was recorded at the current size, so passing
                                // viewSize twice gives scale 1.
                                setPenTickness(paint, tmpPenTickness, viewSize, viewSize);
                            }
							for(int j = 2; (j + 1) < tmpArray.length; j += 2){
								float[] tmpPos = {0, 0};
								tmpPos[0] = Float.parseFloat(tmpArray[j]) * viewSize[0];
								tmpPos[1] = Float.parseFloat(tmpArray[j + 1]) * viewSize[1];
								if(j == 2){
									pt.moveTo(tmpPos[0], tmpPos[1]);
								}
								else{
									pt.lineTo(tmpPos[0], tmpPos[1]);
								}
							}
							canvas.drawPath(pt, paint);
						}
					}
				}
			}
		} catch(Exception e){
		}
	}
	
	/**
	 * Example: pen 6 recorded in a 480-wide view and shown 720 wide gives 6*720/480 = 9. A
	 * recorded width of 0 leaves scale 1, and a result of zero or less falls back to 6.
	 */
	public void setPenTickness(Paint paint, int penSize, int[] thisViewSize, int[] dataViewSize){
		if(paint != null){
			float scale = 1;
			try{
				if(dataViewSize[0] > 0){
				    scale = ((float)thisViewSize[0]) / ((float)dataViewSize[0]);
				}
				float tmpPenSize = penSize * scale;
				if(tmpPenSize <= 0){
				    tmpPenSize = 6;
				}
				paint.setStrokeWidth(tmpPenSize);
			}catch(Exception e){
				paint.setStrokeWidth(6);
			}
		}
	}
	
	/**
	 * Numbers outside 1–6 leave the paint colour unchanged.
	 */
	public void setPaintColor(Paint paint, int colorNo){
		if(paint != null){
			try{
				if(colorNo == 1){
					paint.setColor(Color.BLACK);
				} else if(colorNo == 2){
					paint.setColor(Color.RED);
				} else if(colorNo == 3){
					paint.setColor(Color.BLUE);
				} else if(colorNo == 4){
					paint.setColor(Color.YELLOW);
				} else if(colorNo == 5){
					paint.setColor(Color.GREEN);
				} else if(colorNo == 6){
					paint.setColor(Color.WHITE);
				}
			} catch(Exception e){
				paint.setColor(Color.BLACK);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean ret = true;
		// With writing off, touches get the default View handling.
		if(!writeFlg){
			ret = super.onTouchEvent(event);
		} else {
			float tmpPosx = 0;
			float tmpPosy = 0;
			StringBuffer sb = null;
			int[] viewSize = new int[2];
			
			viewSize[0] = this.getWidth();
			viewSize[1] = this.getHeight();
			int[] screenSize = getScreenSize();

			if(drawList == null){
				drawList = new ArrayList<String>();
			}
			// The header is created on the first touch, recording the size the strokes are
			// normalised against.
			if(drawList.size() == 0){
				sb = new StringBuffer();
				sb.append(screenSize[0]);
				sb.append(",");
				sb.append(screenSize[1]);
				sb.append(",");
				sb.append(viewSize[0]);
				sb.append(",");
				sb.append(viewSize[1]);
				
				drawList.add(sb.toString());
			}
			
			switch(event.getAction()){
			case MotionEvent.ACTION_MOVE:
				// A move or up with no preceding down is ignored.
				if(path == null){
					break;
				}
				// Positions are stored as fractions of the view size, e.g. x=360 in a 720-wide
				// view is stored as 0.5.
				tmpPosx = event.getX() / viewSize[0];
				tmpPosy = event.getY() / viewSize[1];
				// A point equal to the previous one is not appended, so holding still adds no
				// duplicates.
				if(posx != tmpPosx || posy != tmpPosy){
					sb = new StringBuffer();
					posx = tmpPosx;
					posy = tmpPosy;
					if(path.length() > 0){
						sb.append(path);
						sb.append(",");
					}
					sb.append(posx);
					sb.append(",");
					sb.append(posy);
					path = sb.toString();
					this.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(path == null){
					break;
				}
				tmpPosx = event.getX() / viewSize[0];
				tmpPosy = event.getY() / viewSize[1];
				if(posx != tmpPosx || posy != tmpPosy){
					sb = new StringBuffer();
					posx = tmpPosx;
					posy = tmpPosy;
					if(path.length() > 0){
						sb.append(path);
						sb.append(",");
					}
					sb.append(posx);
					sb.append(",");
					sb.append(posy);
					path = sb.toString();
				}

				// The stroke is committed even if it holds only the down point; onDraw then makes
				// a path with just a moveTo.
				drawList.add(this.path);
				this.path = null;
				this.invalidate();
				break;
			// A new stroke takes the pen colour and thickness current at touch-down; later changes
			// to them do not affect it.
			case MotionEvent.ACTION_DOWN:
				sb = new StringBuffer();
				posx = event.getX() / viewSize[0];
				posy = event.getY() / viewSize[1];
				sb.append(penColorNo);
				sb.append(",");
				sb.append(penThickness);
				sb.append(",");
				sb.append(posx);
				sb.append(",");
				sb.append(posy);
				// No invalidate here, so nothing shows until the first move or the lift.
				path = sb.toString();
				break;
			default:
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 画面サイズを取得
	 * @return
	 */
	public int[] getScreenSize(){
		int[] ret = new int[2];
		try{
		    Context appContext = getContext().getApplicationContext();
		    // On any failure the result stays {0,0}.
		    ret = ApplicationUtils.getWindowPixcelSize(appContext);
		}catch(Exception e){
		}
		return ret;
	}
	
}
