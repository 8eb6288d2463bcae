/*
 * Dialog for handwritten signing, with an inner PaintView that draws finger strokes onto an
 * off-screen bitmap and records each stroke. The dialog sizes its window first, because PaintView
 * builds its blank bitmap from those window sizes. PaintView starts from an existing PNG at
 * mFilepath + mFileName when one can be loaded. The OK button chooses among returning the drawn
 * bitmap through DialogListener, asking before leaving with nothing drawn, or asking before
 * deleting the stored PNG after a clear. isClear and bIfOrignalExist are shared between the
 * buttons and PaintView.undo to tell a cleared signature from an untouched one.
 */
package com.bribetor.androidnma.activity.doc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bribetor.androidnma.activity.R;
import com.bribetor.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子签批窗口
 * 
 * 
 */

public class DocFormHandWrite extends Dialog {

	static final int BACKGROUND_COLOR = Color.WHITE;
	static final int BRUSH_COLOR = Color.BLACK;
	Button btnEditor;
	PaintView mView;
	List<DrawPaths> handsignPaths;
	WindowManager.LayoutParams mLp;
	int mColorIndex;
	Context mContext;
	DialogListener mDialogListener;
	/**
	 * Set in onCreate when the PNG already exists; the OK button uses it to decide whether a clear
	 * needs a delete confirmation.
	 */
	private boolean bIfOrignalExist = false;
	String mFilepath, mFileName;
	/**
	 * Once the clear button is pressed this stays true for the dialog's life. After that, undo no
	 * longer reloads the stored PNG and OK may offer to delete it.
	 */
	private boolean isClear = false;
	String mLlId;
	private HandWriteInterface writeInterface;

	public String getLlId() {
		return mLlId;
	}

	public void setLlId(String mLlId) {
		this.mLlId = mLlId;
	}

	/**
	 * Exposes the live stroke list, so callers see later strokes and clears.
	 */
	public List getHandSignPaths() {
		return mView.getPaths();
	}
	
	public String getFilepath() {
		return mFilepath;
	}

	public void setFilepath(String mFilepath) {
		this.mFilepath = mFilepath;
	}
	
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	/**
	 * 
	 * @param context
	 * @param listener
	 *            签批完成回调
	 * @param writeInterface
	 *            签批状态回调
	 */
	public DocFormHandWrite(Context context, DialogListener listener,HandWriteInterface writeInterface) {
		super(context);
		this.mContext = context;
		this.mDialogListener = listener;
		this.writeInterface = writeInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.app_doc_form_handwrite);

		DisplayMetrics dm = new DisplayMetrics();
		dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		mLp = getWindow().getAttributes();

		// Window is 80% of screen height and 95% of width; on a 1080x1920 screen that gives
		// 1026x1536, which also becomes the blank canvas size in PaintView.
		mLp.height = (int) (screenHeight * 0.8);
		mLp.width = (int) (screenWidth * 0.95);
		getWindow().setAttributes(mLp);
		// Must come after mLp is set: PaintView's constructor falls back to a bitmap of mLp.width
		// by mLp.height.
		mView = new PaintView(mContext);
		FrameLayout fl_paintview = (FrameLayout) findViewById(R.id.tablet_view);
		fl_paintview.addView(mView);
		mView.requestFocus();
		// The file path and name must be set through the setters before the dialog is shown, since
		// onCreate and PaintView both build the PNG path from them.
		File file = new File((mFilepath + mFileName) + ".png");
		if (file.exists()) {
			bIfOrignalExist = true;
		}

		Button clear_button = (Button) findViewById(R.id.tablet_clear);
		clear_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					isClear = true;
					mView.clear();

				} catch (Exception exception) {
					mView.clear();
				}
			}
		});
		Button ok_button = (Button) findViewById(R.id.tablet_ok);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File file = new File((mFilepath + mFileName) + ".png");
					// Nothing stored and nothing drawn: asks before leaving. On confirm the
					// listener gets null unless strokes were added meanwhile, and the write state
					// for the current id is cleared.
					if (!(file.exists()) && mView.getPaths().size() < 1) {
						final AlertDialog alert = new AlertDialog.Builder(
								mContext).create();
						alert.setTitle("提示");
						alert.setMessage("当前没有手写签批，确定要退出吗？");
						alert.setButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										mDialogListener
												.refreshActivity(mView
														.getPaths().size() > 0 ? mView
														.getCachebBitmap()
														: null);
										writeInterface.clearWriteState(getLlId());
										dismiss();
									}
								});
						alert.setButton2("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alert.dismiss();
									}
								});
						alert.show();

					} else {
						// Any recorded stroke hands the whole cache bitmap, stored image included
						// when it was loaded, to the listener and then dismisses below.
						if (mView.getPaths().size() > 0) {
							// 保存修改后的图
								mDialogListener.refreshActivity(mView
										.getCachebBitmap());
						} else {

							// No strokes, but a stored PNG was cleared: confirming deletes the
							// file, and returning keeps the dialog open until the user answers.
							if (bIfOrignalExist && isClear) {
								final AlertDialog alert = new AlertDialog.Builder(
										mContext).create();
								alert.setTitle("提示");
								alert.setMessage("确定要清除已有的手写签批吗？");
								alert.setButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FileHelper
														.deleteFile((mFilepath + mFileName)
																+ ".png");
												writeInterface.clearWriteState(getLlId());
												dismiss();
											}
										});
								alert.setButton2("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												alert.dismiss();
											}
										});
								alert.show();

								return;
							}
						}
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Button cancel_button = (Button) findViewById(R.id.tablet_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() leaves without calling the listener or the write-state callback.
				cancel();

			}
		});
	}

	/**
	 * Drawing surface: completed strokes are burned into cachebBitmap, while the stroke in
	 * progress stays in path and is drawn over the bitmap in onDraw.
	 */
	class PaintView extends View {

		public Path path;
		private Paint paint;
		private float cur_x, cur_y;
		private float tempx, tempy;
		/**
		 * Minimum movement in pixels on either axis before a move event extends the curve.
		 */
		private static final float TOUCH_TOTALRACE = 4;
		private Bitmap cachebBitmap;
		private Canvas cacheCanvas;
		private DrawPaths drawPaths;
		private List<DrawPaths> savePaths;

		public Bitmap getCachebBitmap() {
			return cachebBitmap;
		}

		public PaintView(Context context) {
			super(context);
			init();
		}

		/**
		 * 初始化画笔信息
		 */
		private void init() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(7f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(BRUSH_COLOR);
			path = new Path();
			savePaths = new ArrayList<DrawPaths>();
			try {
				// If the file is absent, decodeFile returns null and copy throws, so the catch
				// starts a blank transparent bitmap of the window size. The copy gives a mutable
				// bitmap a Canvas can draw on.
				Bitmap bitmap = BitmapFactory.decodeFile((mFilepath + mFileName)
						+ ".png");
				cachebBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

				cacheCanvas = new Canvas(cachebBitmap);

				// 透明背景
				cacheCanvas.drawColor(Color.TRANSPARENT);
			} catch (Exception ex) {
				cachebBitmap = Bitmap.createBitmap(mLp.width, mLp.height,
						Bitmap.Config.ARGB_8888);
				cacheCanvas = new Canvas(cachebBitmap);
				cacheCanvas.drawColor(Color.TRANSPARENT);
			}
		}

		/**
		 * 清除
		 */
		public void clear() {
			// Empties the stroke list and swaps in a blank bitmap, so a stored signature
			// disappears from view as well.
			savePaths.clear();
			cachebBitmap = Bitmap.createBitmap(mLp.width, mLp.height,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(Color.TRANSPARENT);
			invalidate();
		}

		/**
		 * 撤销事件
		 */
		public void undo() {
			// Rebuilds from scratch: restores the stored PNG unless cleared, or else a blank
			// bitmap. It then drops the last stroke and redraws the remaining ones in order.
			if (savePaths != null && savePaths.size() > 0) {
				File file = new File((mFilepath + mFileName) + ".png");
				if (file.exists() && !isClear) {
					Bitmap bitmap = BitmapFactory.decodeFile((mFilepath + mFileName)
							+ ".png");
					cachebBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					cachebBitmap = Bitmap.createBitmap(mLp.width, mLp.height,
							Bitmap.Config.ARGB_8888);
				}
				cacheCanvas = new Canvas(cachebBitmap);
				cacheCanvas.drawColor(Color.TRANSPARENT);

				savePaths.remove(savePaths.size() - 1);
				for (DrawPaths drawPaths : savePaths) {
					cacheCanvas.drawPath(drawPaths.drawpPath,
							drawPaths.drawPaint);
				}
				invalidate();
			}

		}

		/**
		 * 获取绘制路径
		 */
		public List<DrawPaths> getPaths() {
			return savePaths;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Completed strokes live in the bitmap; path is null between strokes, so only a stroke
			// in progress is drawn on top.
			canvas.drawBitmap(cachebBitmap, 0, 0, null);

			if (path != null) {
				canvas.drawPath(path, paint);
			}

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Only grows the cache: with a 100x200 bitmap and a 150x180 view the new bitmap is
			// 150x200. The old content is copied at the origin, and nothing shrinks.
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}
			if (curW < w)
				curW = w;

			if (curH < h)
				curH = h;
			Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null) {
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;
		}

		protected void touch_start(float x, float y) {

			path.moveTo(x, y);
			tempx = x;
			tempy = y;
		};

		protected void touch_move(float x, float y) {

			float disX = Math.abs(tempx - x);
			float disY = Math.abs(tempy - y);
			if (disX > TOUCH_TOTALRACE || disY > TOUCH_TOTALRACE) {

				// Smooths the line through the midpoint: from a last point (10,10) to (13,16),
				// disY is 6 > 4. The curve uses (10,10) as control and ends at (11.5,13), and
				// (13,16) becomes the next control point.
				path.quadTo(tempx, tempy, (x + tempx) / 2, (y + tempy) / 2);
				tempx = x;
				tempy = y;
			}
		};

		protected void touch_up() {

			// Closes the stroke at the last accepted point and burns it into the cache bitmap. The
			// DrawPaths made on ACTION_DOWN is recorded for undo, and path is nulled so onDraw
			// stops overlaying it.
			path.lineTo(tempx, tempy);
			cacheCanvas.drawPath(path, paint);
			savePaths.add(drawPaths);
			path = null;
		};

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts a new Path and a DrawPaths record sharing it, so the
				// saved entry holds the stroke's final shape. Every entry shares the same Paint
				// object.
				path = new Path();
				drawPaths = new DrawPaths();
				drawPaths.drawPaint = paint;
				drawPaths.drawpPath = path;
				touch_start(x, y);
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;

			default:
				break;
			}
			// Returning true keeps the view receiving the MOVE and UP events of the gesture.
			return true;
		}
	}

	class DrawPaths {
		Path drawpPath;
		Paint drawPaint;

	}

}
