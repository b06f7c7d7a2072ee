/*
 * Pairs a drawable resource id with a title; only the id has a getter.
 */
package pageadapter;

/**
 * One banner page: its picture and its title.
 */
public class AdvInfo {
	private int drawable;
	private String title;

	public AdvInfo(int drawable, String title) {
		this.drawable = drawable;
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}
}
