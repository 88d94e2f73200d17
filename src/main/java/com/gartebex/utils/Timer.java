package com.gartebex.utils;

/**
 * Measures the time elapsed since it was created.
 */
public class Timer {

	private final long startTime = System.currentTimeMillis();

	/**
	 * @param divisor 1 for milliseconds, 1000 for seconds
	 * @return the milliseconds elapsed since construction divided by the divisor
	 */
	public long getElapsedTime(long divisor) {
		// Integer division truncates: 1999 ms with divisor 1000 gives 1. A divisor of 0 throws
		// ArithmeticException.
		return (System.currentTimeMillis() - startTime) / divisor;
	}
}
