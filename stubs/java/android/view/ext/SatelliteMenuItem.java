// Small replacement for the SatelliteMenuItem of the SatelliteMenu arc-menu library (android.view.ext): one item of the arc, with its id, background and label.
package android.view.ext;

public class SatelliteMenuItem {

	private final int id;
	private final int imgResourceId;
	private final String text;

	public SatelliteMenuItem(int id, int imgResourceId, String text) {
		this.id = id;
		this.imgResourceId = imgResourceId;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}

	public String getText() {
		return text;
	}
}
