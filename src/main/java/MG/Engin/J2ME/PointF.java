/*
 * Holds a point as a pair of float coordinates.
 */
package MG.Engin.J2ME;

/**
 * 功能:浮点坐标点
 */
public class PointF
{
	float x;

	float y;

	public PointF(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
