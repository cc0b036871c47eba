/*
 * ScrollView that gives way to a DragGridView placed inside it. When a touch lands on the grid
 * during a drag, onInterceptTouchEvent returns false so the grid keeps the gesture; otherwise it
 * records down and move Y positions in lasty and currenty, exposed by getLastY and getCurrentY,
 * and defers to normal ScrollView interception. The grid check applies only after setDragView has
 * been called.
 */
package com.evreria.miaopin.view.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

/**
 * 全局的scroll  
 * 长按item时，屏蔽scroll
 */
public class MyDragScrollView extends ScrollView{
	
	static private final IJYBLog logger = JYBLogFactory.getLogger("MyDragScrollView");
	DragGridView mDragView;
	int lasty;
	int currenty;

	public MyDragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try{
			if(mDragView!=null){
	        	Rect rect = new Rect();
	        	mDragView.getHitRect(rect);
	        	// getHitRect is in content coordinates, so the touch Y is shifted by the scroll
	        	// offset. Example: a touch at y 100 with scroll 300 tests the point 400.
	        	if(rect.contains((int) ev.getX(), (int) (ev.getY() + getScrollY()))){
	        		if(!mDragView.isDrag()) {
	        			switch (ev.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                        lasty = (int) ev.getY();
	                        currenty = lasty;
	                        break;
	                    case MotionEvent.ACTION_UP:
	                        // A release over the grid while not dragging tells the grid to remove
	                        // its drag image.
	                        mDragView.removeDragImage();
	                        break;
	                    case MotionEvent.ACTION_MOVE:
	                        currenty = (int) ev.getY();
	                        break;
	        			}
	        		}else{
	        			// Returning false during a drag keeps the ScrollView from taking the
	        			// gesture away from the grid.
	        			return result;
	        		}
	        	}
			}
			// If anything above throws, the exception is printed and result stays false.
			result = super.onInterceptTouchEvent(ev);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
			switch (ev.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            break;
		        case MotionEvent.ACTION_UP:
		        	logger.v(" scroll touch up");
		            break;
		        case MotionEvent.ACTION_MOVE:
		            // Moves the scroll view handles itself also update currenty.
		            currenty = (int) ev.getY();
		            break;
			}
			
			return super.onTouchEvent(ev);	
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception, reporting the event as unhandled.
		return false;
	}
	
	public void setDragView(DragGridView v){
		this.mDragView = v;
	}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public int getLastY(){
		return this.lasty;
	}
	public int getCurrentY(){
		return this.currenty;
	}
}
