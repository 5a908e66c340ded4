package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.v_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements v_2  {
	
	/**
	 * Static, so one flag starting false is shared by every instance.
	 */
	public static boolean enabled=false;

	protected BaseConstraintLayout() {
		super(null,null);
	}

}
