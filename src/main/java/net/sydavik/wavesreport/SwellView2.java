/*
 * Animates a filled wave made of 50 springs. A background GameLoopThread calls update about every
 * 33 ms and then posts a redraw. update pulls each spring toward its target height and spreads
 * height differences between neighbours over eight passes. onDraw joins the spring heights into a
 * closed path. Splash sets the speed of one column to start a ripple.
 */
package net.sydavik.wavesreport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SwellView2 extends View {

	public float Tension = 0.025f;
	public float Dampening = 0.025f;
	public float Spread = 0.25f;
	private int viewHeight;
	private int viewWidth;
	private static final float RATIO = 1.0f;
	private Paint swellPaint;
	GameLoopThread gameLoop;
	float Scale;
	Path drawpath;
	ArrayList<Spring> columns;
	
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public void Splash(float position, float speed) {
		// Maps an x position to a column index, e.g. width 490 gives Scale 490/49 = 10, so
		// position 123 becomes 12.3, which truncates to column 12; the loop below runs once.
		int index = (int) clamp(position/Scale, 0, columns.size() -1);
		for (int i = Math.max(0,  index); i < Math.min(columns.size(), index + 1); i++) {
			columns.get(index).Speed = speed;
		}
	}

	public void resetColumnsSpeed() {
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).Speed = 0.0f;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		// Rebuilds the springs so they rest at half the new height and Scale matches the new
		// width. A running gameLoop is kept, so stopGameLoop still reaches it.
		init();
	}

	
	public SwellView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		drawpath = new Path();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawpath.reset();
		// The path starts at the bottom-left, passes through each spring height and closes at the
		// bottom-right, so the area under the wave is filled.
		drawpath.moveTo(0, viewHeight);
		for (int i = 0; i < columns.size(); i++) {
			drawpath.lineTo((int)(i*Scale), columns.get(i).Height);
		}
		drawpath.lineTo(viewWidth, viewHeight);
		drawpath.close();
		canvas.drawPath(drawpath, swellPaint);
	}

	private void init() {
		// Initialize UI stuff
		swellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		swellPaint.setStyle(Paint.Style.FILL);
		swellPaint.setStrokeWidth(5f);
		swellPaint.setColor(0xFF33B5E5);
		swellPaint.setAntiAlias(false);

		columns = new ArrayList<Spring>();
		// Springs start at rest at half the view height; before the first onSizeChanged the view
		// size is 0, so they rest at 0.
		for (int i = 0; i < 50; i++)
			columns.add(new Spring(viewHeight/2, viewHeight/2, 0.0f));
		// Dividing by columns-1 places the first column at x=0 and the last at viewWidth.
		Scale = (float)viewWidth / (float)(columns.size()-1);

		if (gameLoop == null)
			gameLoop = new GameLoopThread(this);
	}

	public void startGameLoop(){
		// Start loop graphic thread
		if (gameLoop.isRunning() )
			return;
		else{
			// A thread can be started only once, so a fresh GameLoopThread is created for each
			// start.
			gameLoop = new GameLoopThread(this);
			gameLoop.setRunning(true);
			gameLoop.start();
		}
	}

	public void stopGameLoop(){
		// Stop loop graphic thread
		gameLoop.setRunning(false);		
	}


	public void update() {
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).Update(Dampening, Tension);
		}
		float[] deltas = new float[columns.size()];
		float[] deltas2 = new float[columns.size()];

		// Speeds change at once within a pass, while the height changes are collected in deltas
		// and applied only after every pair has been compared.
		for (int j = 0; j < 8; j++ ) {
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					// Example: with Spread 0.25, heights 100 and 80 give a delta of 5, added to
					// the left neighbour's speed now and to its height after the pass.
					deltas[i] = Spread * (columns.get(i).Height - columns.get(i-1).Height);
					columns.get(i-1).Speed += deltas[i];
				}
				if (i < columns.size() -1 ) {
					deltas2[i] = Spread * (columns.get(i).Height -	columns.get(i+1).Height);
					columns.get(i+1).Speed += deltas2[i];
				}
			}

			for (int i = 0; i < columns.size(); i++) {
				if (i > 0)
					columns.get(i-1).Height += deltas[i];
				if (i < columns.size()-1)
					columns.get(i+1).Height += deltas2[i];
			}
		}
	}

	public class Spring {
		public float Height;
		public float TargetHeight;
		public float Speed;

		public Spring(float height, float target, float speed) {
			Height = height;
			TargetHeight = target;
			Speed = speed;
		}

		public void Update(float tension, float dampening) {
			float x = TargetHeight - Height;
			// Pulls toward TargetHeight in proportion to the distance, minus a damping share of
			// the speed, e.g. target 100, height 90, speed 0, tension 0.025 gives speed 0.25 and
			// height 90.25.
			Speed += tension * x - Speed * dampening;
			Height += Speed;
		}
	}

	public class GameLoopThread extends Thread {
		private SwellView2 view;
		/**
		 * volatile because the flag is written from the caller's thread and read by the loop
		 * thread.
		 */
		private volatile boolean running = false;

		public GameLoopThread(SwellView2 view) {
			this.view = view;
		}

		public void setRunning(boolean run) {
			running = run;
		}
		public boolean isRunning(){
			return running;
		}

		@Override
		public void run() {
			// Clearing running ends the loop after the current update and sleep finish.
			while (running) {
				view.update();
				view.postInvalidate();
				try {
					Thread.sleep(33);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
