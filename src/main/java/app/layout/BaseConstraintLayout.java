/*
 * Abstract ConstraintLayout base declared as a nested scrolling parent, built from code only with
 * no attribute set, plus a static flag.
 */
package app.layout;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3  {
	
	public static boolean enabled=false;

	protected BaseConstraintLayout(Context context) {
		super(context,null);
	}

}
