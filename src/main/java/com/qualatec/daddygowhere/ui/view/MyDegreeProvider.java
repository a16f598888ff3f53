/*
 * Returns a_count angles spaced evenly from 5 up to a_max - 5, or an empty array when a_count is
 * below 1.
 */
package com.qualatec.daddygowhere.ui.view;

import android.view.ext.IDegreeProvider;

public class MyDegreeProvider implements IDegreeProvider
{
	@Override
	public float[] getDegrees(int a_count, float a_max)
	{
		float[] degrees;
		if (a_count < 1)
		{
			degrees = new float[0];
		}
		else
		{
			int count;
			if (a_count < 4)
			{

						// With one item the divisor becomes 1 instead of 0, which keeps stride
						// finite; the lone angle is then 5.
						count = Math.max(a_count-1, 1);
					
			}
			else
			{
				count = a_count-1;
			}
			degrees = new float[a_count];
			float stride = (a_max - 10) / count;
			for (int tmpIndex = 0; tmpIndex < a_count; tmpIndex++)
			{
				degrees[tmpIndex] = tmpIndex * stride + 5;
			}
		}
		return degrees;
	}

}
