/*
 * Keeps a last-in-first-out list of CGPoint values capped at 20, where push at the cap discards
 * the oldest point. pop, remove and an overflowing push each rebuild the list into a new ArrayList
 * without null entries.
 */
package com.zendanor.AudysseyMultEq.model;

import android.content.Context;

import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

public class CGPointStack {
	
	private ArrayList<CGPoint> mCGPointArrayList;
	private int mStackSize;
	private Context mContext;
	
	public CGPointStack(Context context) {
		super();
		mStackSize = 20;
		mCGPointArrayList = new ArrayList<CGPoint>();
		mContext = context;
	}

	public void push(CGPoint point) {
		// Example: at 20 points, pushing P removes index 0, copies the 19 others minus any nulls,
		// then appends P, leaving 20.
		if (mCGPointArrayList.size() >= mStackSize) {
			ArrayList<CGPoint> tempArrayList = new ArrayList<CGPoint>();
			mCGPointArrayList.remove(0);
			for (int i = 0; i < mCGPointArrayList.size(); i++) {
				if (mCGPointArrayList.get(i) != null)
					tempArrayList.add(mCGPointArrayList.get(i));
			}
			mCGPointArrayList = tempArrayList;
		}
		mCGPointArrayList.add(point);
		
		LogUtil.d("Pushed value: " + point + " Size = " + mCGPointArrayList.size());
	}
	
	public void pop() {
		if (mCGPointArrayList == null || mCGPointArrayList.size() <= 0) {
			LogUtil.d("Stack is empty!");
			return;
		}
		
		mCGPointArrayList.remove(mCGPointArrayList.size() - 1);
		
		ArrayList<CGPoint> tempArrayList = new ArrayList<CGPoint>();
		for (int i = 0; i < mCGPointArrayList.size(); i++) {
			CGPoint point = mCGPointArrayList.get(i);
			if (point != null)
				tempArrayList.add(point);
		}
		mCGPointArrayList = tempArrayList;
	}
	
	public CGPoint get() {
		if (mCGPointArrayList == null || mCGPointArrayList.size() <= 0)
			return null;
		
		return mCGPointArrayList.get(mCGPointArrayList.size() - 1);
	}
	
	/**
	 * position must lie in 0 to size-1 or ArrayList throws; only an empty stack returns null.
	 */
	public CGPoint getItem(int position) {
		
		if (mCGPointArrayList == null || mCGPointArrayList.size() <= 0)
			return null;
		
		return mCGPointArrayList.get(position);
	}
	
	/**
	 * Returns the live backing list, but pop, remove and an overflowing push replace it, so an
	 * earlier reference stops tracking the stack.
	 */
	public ArrayList<CGPoint> getArrayListOfPoints() {
		return mCGPointArrayList;
	}
	
	public void remove(int index) {
		if (mCGPointArrayList == null || mCGPointArrayList.size() <= 0)
			return;
		
		// Indexes above the last position are ignored with no change.
		if (index > mCGPointArrayList.size() - 1) {
			return;
		}
		
		mCGPointArrayList.remove(index);
		
		ArrayList<CGPoint> tempArrayList = new ArrayList<CGPoint>();
		for (int i = 0; i < mCGPointArrayList.size(); i++) {
			CGPoint point = mCGPointArrayList.get(i);
			if (point != null)
				tempArrayList.add(point);
		}
		mCGPointArrayList = tempArrayList;
	}

	public boolean isEmpty() {
		return (mCGPointArrayList.size() <= 0);
	}
	
	public int getSize() {
		if (mCGPointArrayList != null)
			return mCGPointArrayList.size();
		return 0;
	}

	/**
	 * Returns the first point from the bottom whose x equals i, or null when none matches.
	 */
	public CGPoint containsIndex(int i) {
		
		for (int j = 0; j < mCGPointArrayList.size(); j++) {
			if (mCGPointArrayList.get(j).x == i)
				return mCGPointArrayList.get(j);
		}
		
		return null;
	}
	
	public void clear() {
		mCGPointArrayList.clear();
	}	
}
