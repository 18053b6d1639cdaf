/*
 * Runs a word-falling game on screen, driven by a GameManagerWordFall and the accelerometer. start
 * registers for accelerometer events and marks the view active, and onSensorChanged turns each
 * reading into a tilt vector aligned to the screen. Each draw advances the manager by the elapsed
 * time and that tilt. It then paints the falling words with arrows, the answer boxes image along
 * the bottom, a brief correct or wrong overlay, and each box's label. draw ends by invalidating
 * the view, so it redraws continuously. setManager must be called before the first draw, and stop
 * unregisters the sensor listener.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;
import com.nordetro.app.manager.GameManagerWordFall;
import com.nordetro.app.manager.data.WordFallBox;
import com.nordetro.app.manager.data.WordFallWord;

import java.util.List;

@SuppressWarnings("deprecation")
public class ViewWordfall extends View implements SensorEventListener {

	private GameManagerWordFall manager;
	/**
	 * Filled by setDimensions. When the canvas is exactly the full height, the action bar height
	 * is removed from the usable drawing height.
	 */
	int height, width, actionBarHeight;
	
	public ViewWordfall(Context context) {
		super(context);
	}
	
	public ViewWordfall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewWordfall(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	/**
	 * The answer boxes image is scaled to the canvas width and cached across frames.
	 * boxesYPosition is its top, chosen so its bottom meets the usable height.
	 */
	Bitmap boxes;
	int boxesYPosition;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Recycling releases the old scaled bitmap's pixels; the null makes the next draw rebuild
		// the image for the new size.
		if (boxes != null) {
			boxes.recycle();
		}
		boxes = null;
		
	}
	
	/**
	 * Set by start and cleared by stop; draw advances the game only while this is set.
	 */
	boolean active = false;
	
	long lastTime;
	/**
	 * Index 0 of -1 means no box to highlight, index 1 equal to 1 picks the correct overlay, and
	 * index 2 is compared against the current time in milliseconds. The same array is handed back
	 * to every update.
	 */
	long[] updateResult = new long[] {-1,-1,0}; // Result, correct, time
	
	@Override
	public void draw(Canvas canvas) {
		
		// The game advances only when started, after an accurate enough reading has set
		// finalOrientation, and on a non-empty canvas. lastTime is reset right after, so each
		// update gets only the time since the previous one.
		if (active && finalOrientation != null && canvas.getWidth() > 0) {
			updateResult = manager.update(System.currentTimeMillis() - lastTime, finalOrientation, updateResult);
			lastTime = System.currentTimeMillis();
		}
		
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		if (canvasHeight == height)
			canvasHeight -= actionBarHeight;
		
		// Create boxes
		if (boxes == null || canvasWidth != boxes.getWidth()) {
			Bitmap boxesRaw = BitmapFactory.decodeResource(getResources(), boxRes());
			// Keeps the image's aspect ratio at full canvas width; a 1000x300 image on a 500 px
			// canvas becomes 500x150. The cache is rebuilt only when the width changes.
			int newHeight = (int) (((float)boxesRaw.getHeight()) * ((float)canvasWidth/ (float)boxesRaw.getWidth()));
			boxesRaw = Bitmap.createScaledBitmap(boxesRaw, canvasWidth, newHeight, true);
			boxes = boxesRaw;
			boxesYPosition = canvasHeight  - newHeight;
		}
		
		// Draw active words
		int textsize = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 120f);
		for (WordFallWord word : manager.getWordsActive()) {
			// The arrow is a quarter of the boxes image height wide, and it is decoded and scaled
			// again for every word on every frame.
			float height = ((float) boxes.getHeight() / 4f);
			Paint textPaint = new Paint();
			textPaint.setTextSize(textsize);
			textPaint.setColor(Color.BLACK);
			float length = textPaint.measureText(word.getText(), 0, word.getText().length());
			
			Bitmap arrowRaw = BitmapFactory.decodeResource(getResources(), R.drawable.wordfall__arrow_down);
			int newHeight = (int) (((float)arrowRaw.getHeight()) * (height / (float)arrowRaw.getWidth()));
			arrowRaw = Bitmap.createScaledBitmap(arrowRaw, (int) height, newHeight, true);
			float arrowX = canvasWidth * (word.getPositionX() / 100f) - ((float)arrowRaw.getWidth()/2f);
			float arrowY = (float) (((float) canvasHeight - 0.76 * (float) boxes.getHeight()) * (word.getPositionY() / 100f)) - (float)arrowRaw.getHeight();
			canvas.drawBitmap(arrowRaw, arrowX, arrowY, new Paint());
			float textX = canvasWidth * (word.getPositionX() / 100f) - (length/2f);
			// The text is centered on the same X, with its baseline 1.3 arrow heights above the
			// arrow's top.
			canvas.drawText(word.getText(), textX, arrowY - ((float)arrowRaw.getHeight() * 1.3f), textPaint);
		}
		
		// Draw Boxes
		canvas.drawBitmap(boxes, 0, boxesYPosition, new Paint());
		// The overlay appears only while a box is set and within 100 ms of the time in index 2;
		// the image is decoded and scaled on every such frame.
		if (updateResult[0] != -1 && System.currentTimeMillis() - updateResult[2] < 100) {
			//  Get replacement
			Bitmap boxesAns = BitmapFactory.decodeResource(getResources(), boxAns(updateResult));
			int newHeight = (int) (((float)boxesAns.getHeight()) * ((float)canvasWidth/ (float)boxesAns.getWidth()));
			boxesAns = Bitmap.createScaledBitmap(boxesAns, canvasWidth, newHeight, true);
			
			canvas.drawBitmap(boxesAns, 0, boxesYPosition, new Paint());
		}
		
		// Draw text
		int boxNum = 0;
		int textboxsize = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 140f);
		for (WordFallBox box : manager.getBoxes()) {
		 // Each label area is an equal column, the canvas width divided by boxCount using integer
		 // division, running from 24% into the boxes image down to the usable bottom. The paint is
		 // still transparent, so this rectangle paints nothing visible.
		 Rect areaRect = new Rect((canvasWidth / manager.boxCount()) * boxNum, (int) (boxesYPosition + (0.24 * boxes.getHeight())), (boxNum + 1) * (canvasWidth / manager.boxCount()), canvasHeight);
		 Paint textPaint = new Paint();
		 textPaint.setTextSize(textboxsize);
		 textPaint.setColor(Color.TRANSPARENT); 
		 canvas.drawRect(areaRect, textPaint);
		 RectF bounds = new RectF(areaRect);
	     // bounds temporarily holds the text width and height in right and bottom. left and top
	     // then shift by half the leftover space, so a 100 px label in a 300 px column starts 100
	     // px in. Subtracting ascent turns top into a baseline.
	     bounds.right = textPaint.measureText(box.getText(), 0, box.getText().length());
	     bounds.bottom = textPaint.descent()-textPaint.ascent();
	     bounds.left += (areaRect.width() - bounds.right) / 2.0f;
	     bounds.top += (areaRect.height() - bounds.bottom) / 2.0f;
	     textPaint.setColor(Color.WHITE); 
		 canvas.drawText(box.getText(), bounds.left, bounds.top - textPaint.ascent() , textPaint);  
		 boxNum++;
		}
		
		// Refresh
		invalidate();
		super.draw(canvas);
	}
	
	public void setManager(GameManagerWordFall manager) {
		this.manager = manager;
	}
	
	public void start() {
		 // Uses the first accelerometer listed. With none, the view is still marked active but
		 // never advances, because finalOrientation stays null.
		 List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		 if (sensors != null && sensors.size() > 0) {
			 mSensor = sensors.get(0);
			 sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		 }
		 lastTime = System.currentTimeMillis();
		 active = true;
	}
	
	public void stop() {
		active = false;
		// finalOrientation keeps its last value, so a later start resumes with the old tilt until
		// a new reading arrives.
		sensorManager.unregisterListener(this);
	}
	
	/**
	 * Any box count other than 3 or 4 uses the two-choice image.
	 */
	private int boxRes() {
		switch (manager.boxCount()) {
		case 3:
			return R.drawable.wordfall_3choices;
		case 4: 
			return R.drawable.wordfall_4choices;
		}
		return R.drawable.wordfall_2choices;
	}
	
	/**
	 * Index 1 picks correct or wrong, and index 0 is a 1-based box number; a number outside the
	 * box count falls through to the two-choice first-wrong image.
	 */
	private int boxAns(long[] updateResult) {
		if (manager.boxCount() == 4) {
			if (updateResult[1] == 1) {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_4choices_1correct;
				case 2:
					return R.drawable.wordfall_4choices_2correct;
				case 3:
					return R.drawable.wordfall_4choices_3correct;
				case 4:
					return R.drawable.wordfall_4choices_4correct;
				}
			}
			else {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_4choices_1wrong;
				case 2:
					return R.drawable.wordfall_4choices_2wrong;
				case 3:
					return R.drawable.wordfall_4choices_3wrong;
				case 4:
					return R.drawable.wordfall_4choices_4wrong;
				}
			}
		}
		else if (manager.boxCount() == 3) {
			if (updateResult[1] == 1) {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_3choices_1correct;
				case 2:
					return R.drawable.wordfall_3choices_2correct;
				case 3:
					return R.drawable.wordfall_3choices_3correct;
				}
			}
			else {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_3choices_1wrong;
				case 2:
					return R.drawable.wordfall_3choices_2wrong;
				case 3:
					return R.drawable.wordfall_3choices_3wrong;
				}
			}
		}
		else {
			if (updateResult[1] == 1) {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_2choices_1correct;
				case 2:
					return R.drawable.wordfall_2choices_2correct;
				}
			}
			else {
				switch ((int)updateResult[0]) {
				case 1:
					return R.drawable.wordfall_2choices_1wrong;
				case 2:
					return R.drawable.wordfall_2choices_2wrong;
				}
			}
		}
		return R.drawable.wordfall_2choices_1wrong;
	}
	
	private Sensor mSensor;
    /**
     * Looked up once at construction through the view's context, for use by start and stop.
     */
    private SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    /**
     * Readings are ignored until this reaches 2 (medium or better in SensorManager's status
     * values); it starts at 0.
     */
    private int accuracy = 0;


	@Override
	public void onSensorChanged(SensorEvent event) {
		// Get sensor data
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            if (accuracy >= 2){
                WindowManager w = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                int angle = w.getDefaultDisplay().getRotation();
                // Remaps the device x and y readings onto screen axes for the current display
                // rotation; at 90 degrees, for example, the device y becomes element 0.
                finalOrientation = new float[2];
                switch (angle) {
                    case Surface.ROTATION_0:
                    	finalOrientation[0] = -event.values[0];
                    	finalOrientation[1] = event.values[1];
                        break;
                    case Surface.ROTATION_90:
                    	finalOrientation[0] = event.values[1];
                    	finalOrientation[1] = event.values[0];
                        break;
                    case Surface.ROTATION_180:
                    	finalOrientation[0] = event.values[0];
                    	finalOrientation[1] = - event.values[1];
                        break;
                    case Surface.ROTATION_270:
                    	finalOrientation[0] = -event.values[1];
                    	finalOrientation[1] = -event.values[0];
                        break;
                    default:
                    	// For any other rotation value, the raw three-axis values array is used
                    	// directly.
                    	finalOrientation = event.values;
                        break;
                }
            }
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		// Save accuracy
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            this.accuracy = accuracy;
        }
	}

	/**
	 * The tilt passed to the manager; it is null until the first reading arrives with enough
	 * accuracy.
	 */
	float[] finalOrientation;
	
	public void setDimensions(int width, int height, int actionBarHeight) {
		this.width = width;
		this.height = height;
		this.actionBarHeight = actionBarHeight;
	}

}
