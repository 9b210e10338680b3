/*
 * Reorders grid items by dragging. A long press snapshots the pressed item into dragBitmap, and a
 * non-null dragBitmap marks a drag in progress. dispatchTouchEvent tracks the finger and reports
 * each move into another item. Up or cancel ends the drag, and dispatchDraw paints the copy over
 * the children.
 */
package com.bradetro.zunyi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose items are moved by dragging. A long press lifts a copy of the item that
 * follows the finger; each time it comes over another item, onChange(from, to) lets the caller
 * move its data and redraw.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	OnChanageListener onChanageListener;
	Bitmap dragBitmap;
	int dragPosition;
	int downX, downY;
	int moveX, moveY;
	int offsetX, offsetY;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(dragBitmap));
				// The offset is where inside the item the finger pressed, so the copy keeps that
				// grab point under the finger: item left 100 and down at 130 give offset 30, and a
				// move to 200 draws the copy at 170.
				offsetX = downX - view.getLeft();
				offsetY = downY - view.getTop();
				moveX = downX;
				moveY = downY;
				// Keeps an enclosing ScrollView from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChanageListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded on every down, before the drag check, because the long-press callback runs
		// later in the same gesture and needs this point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		if (dragBitmap == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			int position = pointToPosition(moveX, moveY);
			// dragPosition follows the item under the finger, so each onChange reports one step
			// from the last spot; INVALID_POSITION, between or outside items, changes nothing.
			if (position != INVALID_POSITION && position != dragPosition) {
				onChanageListener.onChange(dragPosition, position);
				dragPosition = position;
			}
			invalidate();
			// Returning without calling super keeps the grid from scrolling or clicking while the
			// drag runs.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragBitmap = null;
			invalidate();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
