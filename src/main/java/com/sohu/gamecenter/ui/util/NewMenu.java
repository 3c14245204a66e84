/*
 * PopupWindow subclass that adds no behaviour; the shorter constructors pass a null attribute set
 * and default style 0 to the full one.
 */
package com.sohu.gamecenter.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class NewMenu extends PopupWindow {
    	
	public NewMenu(Context context) {
		this(context, null);
	}
	
	public NewMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
