/*
 * An image view that fetches its bitmap through ImageLoader for a URL, can blur it, and either
 * hands it to ImageView or draws it itself as a bordered circle or a rounded rectangle. loadImage
 * passes a new ImageTask to applyTask, which copies the view's settings onto it, stores it as
 * imageTask and tries an immediate load. When a broadcast message with what 1 reports that same
 * task done, onMessage calls getImage to fetch the result from RAM. srcBitmap and imageTask are
 * shared by these paths and by onDraw, which also reloads a recycled bitmap. Setters affect only
 * tasks built after they are called.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.drasaza.market.R;
import com.drasaza.market.ui.widget.CustomView.listener.ImageLoadListener;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.downloads.FileTask;
import com.drasaza.market.util.network.downloads.image.ImageLoader;
import com.drasaza.market.util.network.downloads.image.ImageTask;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.FastBlur;

public class DynamicImageView extends AppCompatImageView implements
	MessageListener {

	private boolean needBlur;

	/**
	 * What 1 marks a finished task and what 2 a progress update. The payload is matched with
	 * equals against the current imageTask, so messages for a task this view no longer holds are
	 * ignored.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 图片加载完成
			ImageTask task = (ImageTask) msg.obj;
			if (imageTask != null && imageTask.equals(task)) {
				getImage();
			}
			break;
		case 2:
			// 加载进度更新
			if (msg.obj instanceof ImageTask) {
				task = (ImageTask) msg.obj;
				if (imageTask != null && imageTask.equals(task)) {
					// Only progress and status are copied into the held task; the redraw lets
					// onDraw reflect them.
					imageTask.setProgress(task.getProgress());
					imageTask.setFileTaskStatus(task.getFileTaskStatus());
					invalidate();
				}
			}

			break;
		}
	}

	private float textSize;
	private Context appContext;
	private Bitmap srcBitmap;// 原Bitmap
	private ImageTask imageTask;// srcBitmap对应的加载任务
	private boolean rotate;

	/**
	 * Works on a copy so the stored imageTask keeps its own get type and reload flag. The copy is
	 * set to the RAM get type with reload off, so this call looks up the finished result.
	 */
	private void getImage() {
		ImageTask task = imageTask.copy();
		task.setGetType(ImageTask.GetType.RAM);
		task.setReload(false);
		srcBitmap = ImageLoader.load(appContext, task);
		// Clearing the background resource removes whatever was shown behind the image while it
		// loaded.
		if (srcBitmap != null)
			setBackgroundResource(0);
		if (srcBitmap != null && imageRequestListener != null)
			imageRequestListener.onImageLoaded(srcBitmap);
		// Blurring replaces srcBitmap, so it must come before setImageBitmap or postInvalidate for
		// the blurred version to be shown.
		if (needBlur && srcBitmap != null) {
			blurBitmap(srcBitmap);
		}
		if (!needCircle)
			setImageBitmap(srcBitmap);
		else
			postInvalidate();
	}

	private Paint paint = new Paint();// 位图画笔
	/**
	 * Pixels, not dp: at density 3 this is 6 px. The field initializer runs after the superclass
	 * constructor, so getResources is usable here.
	 */
	private int borderWidth = dpToPx(2);// 边框宽度
	private int borderColor = Color.WHITE;// 边框颜色
	private boolean needCircle = false;
	/**
	 * Corner radius in pixels. Above 0 in circle mode, onDraw draws a rounded rectangle over the
	 * whole view instead of the bordered circle.
	 */
	private float agentValue = 0;
	private boolean needToken = true;
	private FileTask.ShowType showType = FileTask.ShowType.NONE;
	private ImageTask.GetType getType = ImageTask.GetType.INTERNET;
	private ImageTask.ImageType imageType = ImageTask.ImageType.NORMAL;
	private boolean reload = false;
	/**
	 * This and the following defaults are copied onto every task by applyTask.
	 */
	private float angle = 0.04f;
	private float thumbnailWidth = 150;
	private float thumbnailHeight = 150;
	private int fixWidth;
	
	
	
	/**
	 * Only replaces the field and does not touch ImageView's drawable. The new bitmap is drawn
	 * only where onDraw draws srcBitmap itself, which is in circle mode.
	 */
	public void setSrcBitmap(Bitmap bm){
		this.srcBitmap=bm;
	}
	public Bitmap getSrcBitmap(){
		return srcBitmap;
	}
	
	public void setNeedToken(boolean needToken) {
		this.needToken = needToken;
	}

	public int getFixWidth() {
		return fixWidth;
	}

	public void setFixWidth(int fixWidth) {
		this.fixWidth = fixWidth;
	}

	public void setShowType(FileTask.ShowType showType) {
		this.showType = showType;
	}

	public void setGetType(ImageTask.GetType getType) {
		this.getType = getType;
	}

	public void setImageType(ImageTask.ImageType imageType) {
		this.imageType = imageType;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setThumbnailWidth(float thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public void setThumbnailHeight(float thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	public DynamicImageView(final Context context) {
		this(context, null);
	}

	public DynamicImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DynamicImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化方法
	 */
	private void init(final Context context) {
		// The application context is used for every ImageLoader call and resource lookup in this
		// class.
		appContext = context.getApplicationContext();
		textSize = appContext.getResources().getDimensionPixelSize(R.dimen.size10);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
	}

	private ImageLoadListener imageRequestListener;

	public void setOnImageRequestComplated(final ImageLoadListener imageRequestComplated) {
		imageRequestListener = imageRequestComplated;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * A null or empty URL does nothing, so the previous task and image stay in place.
	 */
	public void loadImage(final String url) {
		if (!StringUtils.isEmpty(url)) {
			applyTask(new ImageTask(url));
		}
	}

	/** 将dp转换为px */
	private int dpToPx(final int dp) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + .5f);
	}

	/**
	 * imageTask must be assigned before the load call, so that a later completion message for this
	 * task matches in onMessage. If the loader returns null, non-circle mode passes null to
	 * setImageBitmap. That clears the previous image until getImage runs.
	 */
	private void applyTask(final ImageTask task) {
		if (task == null)
			return;
		task.setGetType(getType);
		task.setReload(reload);
		task.setAngle(angle);
		task.setThumbnailWidth(thumbnailWidth);
		task.setThumbnailHeight(thumbnailHeight);
		task.setImageType(imageType);
		task.setShowType(showType);
		task.setNeedToken(needToken);
		task.setFixWidth(fixWidth);
		task.setRotate(rotate);
		task.setTag(task.getTag());
		imageTask = task;
		srcBitmap = ImageLoader.load(appContext, task);
		if (imageRequestListener != null && srcBitmap != null)
			imageRequestListener.onImageLoaded(srcBitmap);
		if (srcBitmap != null)
			setBackgroundResource(0);
		if (needBlur && srcBitmap != null) {
			blurBitmap(srcBitmap);
		}
		// In circle mode the bitmap is not passed to ImageView; the view is only
		// redrawn.
		if (needCircle) {
			postInvalidate();
		} else {
			setImageBitmap(srcBitmap);
		}
	}

	/**
	 * Crops the middle half of the bitmap and draws it at 1/20 scale, then blurs it with FastBlur
	 * at radius 1 into srcBitmap. For 400x300, width and height become -200 and -150, so the
	 * source rect is (100, 75, 300, 225) and the output is 20x15. A side under 20 px gives a zero
	 * size, which Bitmap.createBitmap rejects.
	 */
	private void blurBitmap(final Bitmap bitmap) {
		int width = -bitmap.getWidth() / 2;
		int height = -bitmap.getHeight() / 2;
		final Rect src = new Rect(-width / 2, -height / 2, -width * 3 / 2, -height * 3 / 2);
		final Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		/* scale the original Image */
		final float densityRatio = 20;
		height = (int) (srcBitmap.getHeight() / densityRatio);
		width = (int) (srcBitmap.getWidth() / densityRatio);
		final Bitmap blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(blurredBitmap);
		final float rw = 1 / densityRatio;
		final float rh = 1 / densityRatio;
		canvas.scale(rw, rh);
		final Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(bitmap, src, dstRect, paint);
		/* blur the image using fastblur algorithm */
		srcBitmap = FastBlur.blur(blurredBitmap, (int) 1, true);
	}

	/** 重置方法 */
	public void reset() {
		imageTask = null;
		srcBitmap = null;
		setImageBitmap(null);
	}

	/**
	 * A recycled bitmap is fetched again from RAM through getImage. If there is no task, or the
	 * result is still recycled, nothing is drawn at all. In circle mode the shader scales the
	 * bitmap to the shorter side minus both borders: a 100x80 view with a 6 px border scales it to
	 * 68 px.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		if (srcBitmap != null && srcBitmap.isRecycled()) {
			if (imageTask == null) {
				return;
			} else {
				getImage();
				if (srcBitmap != null && srcBitmap.isRecycled()) {
					return;
				}
			}
		}
		if (srcBitmap != null) {
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			final BitmapShader shader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			canvas.translate(0, 0);
			if (needCircle) {
				// 圆心及半径
				final int size = Math.min(viewWidth, viewHeight);
				final float widthFrame = size;
				final float heightFrame = size;
				final Paint allpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				final Matrix matrix = new Matrix();
				if (shader != null) {
					matrix.setScale((widthFrame - borderWidth * 2) / srcBitmap.getWidth(), (heightFrame - borderWidth * 2) / srcBitmap.getHeight());
					shader.setLocalMatrix(matrix);
				}
				paint.setShader(shader);
				allpaint.setStyle(Paint.Style.STROKE);
				allpaint.setStrokeWidth(borderWidth);
				allpaint.setColor(borderColor);
				final float cx = size / 2.0f;
				final float cy = size / 2.0f;
				final float radius = size / 2.0f;
				if (agentValue > 0) {
					// 绘制圆角矩形
					final Rect rect = new Rect(0, 0, viewWidth, viewHeight);// 相当于一个画板
					final RectF rectF = new RectF(rect);
					canvas.drawRoundRect(rectF, agentValue, agentValue, paint);
				} else {
					// The stroke is centered on radius - border/2, so the ring's outer edge meets
					// the shorter side of the view.
					canvas.drawCircle(cx, cy, radius - borderWidth / 2.0f, allpaint);
					// After translating by the border, the image circle's center lands back on
					// (cx, cy) in view coordinates. The shader origin moves with the canvas, so
					// the scaled image starts inside the ring.
					canvas.translate(borderWidth, borderWidth);
					canvas.drawCircle(cx - borderWidth, cy - borderWidth, radius - borderWidth, paint);
				}
			}
		}
		// Exceptions from ImageView's own drawing are printed rather than propagated.
		try {
			super.onDraw(canvas);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (showType == FileTask.ShowType.NONE) {
		}
	}

	public void setNeedCircle(final boolean needCircle) {
		this.needCircle = needCircle;
	}

	public int getmBorderWidth() {
		return dpToPx(borderWidth);
	}

	/**
	 * Taken as pixels: onDraw uses borderWidth directly as stroke width and inset.
	 */
	public void setmBorderWidth(final int mBorderWidth) {
		borderWidth = mBorderWidth;
	}

	public void setmBorderColor(final int mBorderColor) {
		borderColor = mBorderColor;
	}

	public void setmNeedBlur(final boolean mNeedBlur) {
		needBlur = mNeedBlur;
	}

	public float getAgentValue() {
		return agentValue;
	}

	public void setAgentValue(final float agentValue) {
		this.agentValue = agentValue;
	}

}
