// Small replacement for the IDegreeProvider of the SatelliteMenu arc-menu library (android.view.ext): gives the angle of each item on the arc.
package android.view.ext;

public interface IDegreeProvider {
	/** The angles, in degrees from 0 (right) to max (up), of count items. */
	float[] getDegrees(int count, float max);
}
