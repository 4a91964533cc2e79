package com.selratix.weijian.ui.me.setting.jiugong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture-password grid (九宫格). A stroke connects the dots it passes over, each at most
 * once; lifting the finger hands the pattern to the OnPatternListener.
 */
public class LockPatternView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks the dots already in mPattern. It keeps each dot to one use per stroke and picks the
	 * dot colour.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mListener;
	private boolean mInProgress;
	/**
	 * The last touch point. While a stroke is in progress, the line from the last dot follows it.
	 */
	private float mX, mY;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** Empties the grid, ready for the next stroke. */
	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn)
			java.util.Arrays.fill(row, false);
		mInProgress = false;
		invalidate();
	}

	private float cellSize() {
		// The grid is a square of the shorter side, centred in the view. A 300x450 view gives
		// cells of 100.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		// Half the spare space is added on each axis. In a 300x450 view column 0 is at x = 50, and
		// row 0 is at y = 75 + 50 = 125.
		return (getWidth() - cellSize() * 3) / 2f + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return (getHeight() - cellSize() * 3) / 2f + cellSize() * (row + 0.5f);
	}

	/** The dot within a third of a cell of (x, y) and not yet in the pattern, or null. */
	private Cell hitCell(float x, float y) {
		// The hit area is a square of half-width cellSize/3. With cells of 100, a touch must be
		// within 33 px of the centre on both axes.
		float radius = cellSize() / 3f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				// Dots already drawn are skipped, so passing back over one adds nothing.
				if (!mDrawn[r][c] && Math.abs(x - centerX(c)) < radius && Math.abs(y - centerY(r)) < radius)
					return Cell.of(r, c);
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		mDrawn[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mListener != null)
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		mX = event.getX();
		mY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts a fresh pattern; the last finished pattern stays on screen
			// until then.
			clearPattern();
			Cell first = hitCell(mX, mY);
			if (first != null) {
				mInProgress = true;
				if (mListener != null)
					mListener.onPatternStart();
				addCell(first);
			} else if (mListener != null) {
				mListener.onPatternCleared();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Cell cell = hitCell(mX, mY);
			if (cell != null) {
				// A stroke may begin off the dots; it starts at the first dot reached.
				if (!mInProgress) {
					mInProgress = true;
					if (mListener != null)
						mListener.onPatternStart();
				}
				addCell(cell);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger before any dot was reached reports nothing.
			if (!mPattern.isEmpty()) {
				mInProgress = false;
				if (mListener != null)
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mListener != null)
				mListener.onPatternCleared();
			break;
		}
		// The grid is redrawn after every event so the trailing line keeps up with the finger.
		invalidate();
		// Returning true on the down event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dot = cellSize() / 6f;
		mPaint.setStyle(Paint.Style.FILL);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mPaint.setColor(mDrawn[r][c] ? 0xFF2D9BE8 : Color.LTGRAY);
				canvas.drawCircle(centerX(c), centerY(r), dot, mPaint);
			}
		}
		if (mPattern.isEmpty())
			return;
		mPath.rewind();
		for (int i = 0; i < mPattern.size(); i++) {
			Cell cell = mPattern.get(i);
			if (i == 0)
				mPath.moveTo(centerX(cell.column), centerY(cell.row));
			else
				mPath.lineTo(centerX(cell.column), centerY(cell.row));
		}
		// The segment to the finger is drawn only during a stroke; after the finger lifts, the
		// path ends at the last dot.
		if (mInProgress)
			mPath.lineTo(mX, mY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dot / 2f);
		mPaint.setColor(0xFF2D9BE8);
		canvas.drawPath(mPath, mPaint);
	}

	/** One dot of the grid; instances are shared, one per position. */
	public static final class Cell {
		/**
		 * There is one shared Cell per position, so cells compare correctly with ==. of() accepts
		 * only rows and columns 0 to 2.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++)
					CELLS[r][c] = new Cell(r, c);
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}
}
