/*
 * Wraps a RelativeLayout around one CGPoint, which is given at construction and can later be read
 * or replaced through the getter and setter.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zendanor.dmaudysseylibrary.CGPoint;

public class CurvePointRelativeLayout extends RelativeLayout {
    CGPoint point;
    
	public CGPoint getPoint() {
        return point;
    }

    public void setPoint(CGPoint point) {
        this.point = point;
    }

	public CurvePointRelativeLayout(Context context, CGPoint point) {
		super(context);
		
		this.point = point;
	}
}
