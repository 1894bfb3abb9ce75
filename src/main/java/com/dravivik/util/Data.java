package com.dravivik.util;

/**
 * Data conversion helpers.
 */
public class Data
{
	/**
	 * Returns the Integer object of an int value.
	 * @param value int value.
	 * @return (Integer) the value as an object.
	 */
	public static Integer toInteger(int value)
	{
		return Integer.valueOf(value);
	}
}
