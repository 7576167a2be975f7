/*
 * Scrolls horizontal bullet comments: text sprites are dealt into rows and move from the right
 * edge to the left on a background thread. init stores the sprite list and starts RefreshThread.
 * That thread waits for a non-zero size, builds the rows with setRows, and then, every frameDelay
 * milliseconds, calls advance and posts a message to InvalidateHandler, which makes onDraw paint
 * each row. advance, setRows, onDraw and addData are synchronized on the view, so the row lists
 * are never redrawn while being rebuilt or moved. A sprite's isAdd flag marks whether it is on
 * screen; clearing it puts the sprite back in the queue for reuse.
 */
package com.prilador.sdk.video.flyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * 
 * 横向弹幕
 * 
 */
public class NewsFlyView extends View {

	// 每一条滚动信息 的 纵向偏移
	private int iconOffsetY;
	// 每一条滚动信息 的 文字横向偏移
	private int textOffsetX;
	// 信息小条的背景画笔
	private Paint backgroundPaint;
	// 每一条滚动信息 的 周围间隔长度
	private int spacing;

	// 高度,宽度
	private int width;
	private int height;

	// 是否暂停
	private volatile boolean paused = false;

	// 画笔
	private Paint textPaint;

	// 刷新线程是否运行
	private volatile boolean running;

	// 行数
	private int rows;
	// 刷新帧数
	private int frames;

	// /最大 及 最小 ,字体大小 ,传输过来的 数值已经通过 TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,textSize, getResources().getDisplayMetrics()); 进行过转换
	private int max_text_size;
	private int min_text_size;

	// 最大,最下速度
	private float max_speed;
	private float min_speed;
	// 刷新 时间间隔
	private int frameDelay;
	// 设置颜色,随机
	private int text_color[] = { 0xffffffff };
	// 弹幕排列信息
	private int[] rowYs;
	/**
	 * Per-row arrays, all indexed by row number and reallocated together in setRows; rowFree marks
	 * a row whose newest sprite has fully entered the screen.
	 */
	private float[] speeds;
	private boolean[] rowFree;
	private ArrayList<ArrayList<TextSprite>> rowLists = new ArrayList<ArrayList<TextSprite>>();
	private ArrayList<TextSprite> sprites = new ArrayList<TextSprite>();
	// 下一个待加入数据的索引
	private int spriteIndex = 0;

	/**
	 * Built with the no-argument Handler constructor during field setup, so it posts to the looper
	 * of the thread that constructs the view; invalidate therefore runs there.
	 */
	private Handler handler = new InvalidateHandler(this);

	public NewsFlyView(Context context) {
		super(context);
	}

	public NewsFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsFlyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * @param info
	 *            传入的字符数据
	 * @param frames
	 *            刷新帧数
	 * @param row
	 *            传入行数
	 */
	public void init(Context context, ArrayList<TextSprite> info, int frames,
			int row) {
		// 背景 色
		this.setBackgroundColor(Color.TRANSPARENT);

		// The caller's list itself is kept, so addData and the caller both act on the same queue.
		sprites = info;

		// 数据列表
		setFrames(frames);
		// 填充时间间隔参数
		this.frames = frames;

		// 填充行数数据
		this.rows = row;
		// 最下,最大速度数值
		min_speed = (float) 1.3;
		max_speed = (float) 2.5;
		// 设置字体大小 //TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,textSize,
		// getResources().getDisplayMetrics()); 系统像素 密度转换关键代码
		max_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		min_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());

		// 图片高度偏差 
		iconOffsetY = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
						.getDisplayMetrics());

		textOffsetX = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());

		rowLists = new ArrayList<ArrayList<TextSprite>>();

		// 文字属性颜色
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);

		// 间隔长度
		spacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources()
						.getDisplayMetrics());

		backgroundPaint = new Paint();
		backgroundPaint.setColor(0x80000000);
		backgroundPaint.setAntiAlias(true);

		running = true;

		// Each call starts another refresh thread; stop ends the loop by clearing the shared
		// running flag.
		new RefreshThread().start();

	}

	/**
	 * Empties rowLists one row at a time and clears isAdd on each sprite, so advance can pick it
	 * again.
	 */
	private void clearRows() {
		if (rowLists == null)
			return;
		// 行内弹幕回到待加入队列
		while (rowLists.size() > 0)
			for (TextSprite sprite : rowLists.remove(0))
				sprite.setIsAdd(false);
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int[] getText_color() {
		return text_color;
	}

	public void setText_color(int[] text_color) {
		this.text_color = text_color;
	}

	public float getMax_text_size() {
		return max_text_size;
	}

	public void setMax_text_size(int max_text_size) {
		this.max_text_size = max_text_size;
	}

	public float getMin_text_size() {
		return min_text_size;
	}

	public void setMin_text_size(int min_text_size) {
		this.min_text_size = min_text_size;
	}

	public float getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(float max_speed) {
		this.max_speed = max_speed;
		// Rebuilding rows rerolls every row speed and empties all rows; sprites already shown go
		// back to the queue.
		this.setRows(this.rows);
	}

	public float getMin_speed() {
		return min_speed;
	}

	public void setMin_speed(float min_speed) {
		this.min_speed = min_speed;
		this.setRows(this.rows);
	}

	public int getFrames() {
		return frames;
	}

	public void setFrames(int frames) {
		this.frames = frames;
		// Whole milliseconds per frame: for example, 25 frames gives 40 ms. A frames value of 0
		// throws ArithmeticException here.
		frameDelay = (1000 / frames);
	}

	public int getRows() {
		return rows;
	}

	/**
	 * Needs height to be known for row placement, which is why RefreshThread calls it only after
	 * the size polling loop ends.
	 */
	public synchronized void setRows(int rows) {
		clearRows();
		this.rows = rows;

		rowYs = new int[rows];
		speeds = new float[rows];
		rowFree = new boolean[rows];
		rowLists.clear();

		for (int i = 0; i < rows; i++) {
			rowLists.add(new ArrayList<TextSprite>());
		}
		//从height/4  开始下移 加入行距0.6
		int rowHeight = (int) ((float) (height / 4) / rows);

		//数据初步编排计算
		for (int i = 0; i < rowYs.length; i++) {
			rowYs[i] = (int) ((i+2) * rowHeight + rowHeight*0.6);
			// Every sprite in a row moves at that row's speed, so gaps left between sprites in the
			// same row stay constant.
			speeds[i] = (float) (Math.random() * (max_speed - min_speed) + min_speed);
			rowFree[i] = true;
		}

	}

	public void stop() {
		running = false;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < rowLists.size(); i++) {
			ArrayList<TextSprite> list = rowLists.get(i);

			for (int j = 0; j < list.size(); j++) {
				TextSprite sprite = list.get(j);
				if (sprite != null) {
					try{
					
					// 出现 长度背景长方形
					RectF rc = new RectF(sprite.getX(), sprite.getY()
							- iconOffsetY, sprite.getX() + sprite.getLength(),
							sprite.getY());
					canvas.drawRoundRect(rc, 0, 0, backgroundPaint);
					
					//动态数据加载
					textPaint.setTextSize(sprite.getText_size());
					textPaint.setColor(sprite.getText_color());
					
					// Text starts textOffsetX inside the bar. Its baseline is a quarter of the bar
					// height above the bar bottom, for example 15 px when iconOffsetY is 60 px.
					canvas.drawText(sprite.getText(),
							sprite.getX() + textOffsetX, sprite.getY()
									- iconOffsetY/4, textPaint);
				
				}catch(NullPointerException e){					
				}
			}
			}
		}

		canvas.save();
		canvas.restore();
	}

	/**
	 * Renders the drawable at its intrinsic size into a bitmap, using RGB_565 only when the
	 * drawable reports itself opaque.
	 */
	private Bitmap toBitmap(Drawable image) {
		if (image == null)
			return null;
		int intrinsicWidth = image.getIntrinsicWidth();
		int intrinsicHeight = image.getIntrinsicHeight();
		Bitmap b = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
				image.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		image.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		image.draw(canvas);
		return b;
	}

	class RefreshThread extends Thread {

		@Override
		public void run() {

			// 避免长宽 在刚开始获取数据失败
			while (width == 0) {
				width = getWidth();
				height = getHeight();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// The measured width and height drive row placement and the sprite start position, so
			// rows are built only now.
			setRows(rows);
			

			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (running) {

				if (!paused) {
					// The message content is ignored; only the redraw it triggers matters.
					advance();
					handler.sendEmptyMessage(0);
				}

				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断是否有未填入数据
	 * 
	 * @return
	 */
	private boolean hasUnadded() {
		// Linear scan of the sprite queue; an empty queue gives false, so advance places nothing.
		for (int i = 0; i < sprites.size(); i++) {
			if (!sprites.get(i).isAdd())
				return true;
		}
		return false;
	}

	/**
	 * 弹幕移动距离计算
	 */
	private synchronized void advance() {

		// 如果还有没加入弹幕列表的数据，就找一行可用的弹幕来加入
		if (hasUnadded() && sprites.size() > 0) {
			
			Random rand  =new Random();
			// 随机产生 行列表并返回
			int i = rand.nextInt(rowFree.length);
			// Starting at a random row, wraps around once looking for a free row. If none is free,
			// i ends back at its start, and the check below fails.
			int j;
			for (j = 0; j < rowFree.length; j++) {
				if (rowFree[i])
					break;
				i++;
				if (i == rowFree.length)
					i = 0;
			}
			if (rowFree[i]) {
				//防止越界
				if(sprites.size()<=spriteIndex){
					spriteIndex=0;
				}
				// 取出当前数据
				TextSprite s = sprites.get(spriteIndex);
				// The index advances even when the picked sprite is already on screen, so that
				// frame places nothing and the next frame tries the following sprite.
				spriteIndex++;

				//数据无效判断
				if (s != null && !s.isAdd()) {
					try{
					//随机选取x是从屏幕宽度开始非从0开始。
					s.setX(width);
					s.setY(rowYs[i]); 
					s.setSpeed_x(speeds[i]);
					//随机数据产生,text字体大小
					int textSize = (int) (min_text_size + (max_text_size - min_text_size)
							* Math.random());
					// The size falls in the range between min_text_size and max_text_size; with
					// init's defaults both are 18dp, so it equals that.
					s.setText_size(textSize);
					//模拟随机颜色
					int c = (int) (Math.random() * text_color.length);
					// Math.random is below 1, so c is already at most length-1; the guard only
					// caps it.
					if (c==text_color.length)
						c--;
					c = text_color[c];
					
					
					//计算 文字长度
					Paint pFont = new Paint();  
					pFont.setTextSize(textSize);//设置大小  
					// The bar is the measured text width plus spacing; after the 50dp text inset,
					// the rest of spacing trails the text, e.g. 50dp with the defaults.
					int length = (int) pFont.measureText(s.getText())+spacing;
					
					if(length!=0){
					s.setLength(length);
					// 行列 位置
					s.setWhich_row(i);
					
					// 取得了本行的弹幕列表
					ArrayList<TextSprite> list = rowLists.get(i);
					// 更改弹幕已加入信息
					s.setIsAdd(true);
					// 把数据当前 弹幕加入列表
					list.add(s);
					// 表明当前行数已经加入弹幕
					rowFree[i] = false;}
				
				}catch(NullPointerException e){					
				}
				}
				}
			
		}

		// A row with no sprites is marked free at the start of each frame.
		for (int i = 0; i < rowLists.size(); i++) {
			ArrayList<TextSprite> list = rowLists.get(i);
			if (list.size() == 0)
				rowFree[i] = true;
					
			// Only the head sprite (j == 0) can leave, and only the tail can free the row. For
			// example, with width 1080 and speed 2, a tail whose right edge is at 1081 frees the
			// row, since 1081 - 2 = 1079 < 1080. The next sprite starts at x = width behind it.
			for (int j = 0; j < list.size(); j++) {
				TextSprite s = list.get(j);
				if (s == null){
					list.remove(j);
			        j--;
				}else{	
				try{
				// 如果已经到了屏幕外边了
				if (j == 0 && s.getX() + s.getLength() <= 0) {
					// Once the bar's right edge passes 0, the sprite leaves the row with isAdd
					// cleared so the queue can reuse it.
					s.setIsAdd(false);
					// 本行的弹幕数据充提出去
					list.remove(j);
					// 删除了一个弹幕,其他的就向前移动
					j--;

				} else {
					// 如果本行的最后一个弹幕都已经完全进入屏幕了，就可以往里面加别的弹幕了
					if (j == list.size() - 1
							&& (s.getX() + s.getLength() >= width)
							&& (s.getX() + s.getLength() - s.getSpeed_x()) < width)
						rowFree[i] = true;

					s.setX(s.getX() - s.getSpeed_x());
				}
			}catch(NullPointerException e){							
		}

		}
	}
	}

	}

	/**
	 * 设置暂停状态
	 * 
	 * @param pause
	 *            暂停标志位
	 */
	public void setPause(boolean pause) {
		this.paused = pause;
	}

	/**
	 * 补充数据
	 * 
	 * @param info
	 */
	public synchronized void addData(TextSprite info) {
		// Inserts just after the next sprite to be picked, so it shows soon. For example, with
		// spriteIndex 3 it goes to index 4; on an empty list it goes to index 0.
		sprites.add(Math.min(spriteIndex + 1, sprites.size()), info);
	}

}
