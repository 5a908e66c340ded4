/*
 * Holds a mutable color setting: a fixed index plus an opacity and a level that can be changed.
 * The two-argument constructor starts level at 255, while the three-argument one takes all values.
 */
package app.views;

public class ColorState {
	
	private int index, opacity, level;
	
	public ColorState(int index, int opacity) {
		this.index = index;
		this.opacity = opacity;
		this.level = 255;
	}

	public int getLevel() {
		return level;
	}

	public int getOpacity() {
		return opacity;
	}

	public int getIndex() {
		return index;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public ColorState(int index, int opacity, int level) {
		this.index = index;
		this.opacity = opacity;
		this.level = level;
	}

}
