package com.gartebex.utils.web;

import org.apache.commons.collections.ArrayStack;

/**
 * Holds at most CAPACITY entries. ArrayStack pushes at the list end, so index 0 is always the
 * oldest.
 */
public class NavigationStack extends ArrayStack
{
	private static final long serialVersionUID = 5904191882641952362L;

	private static final int CAPACITY = 10;
	
	public NavigationStack()
	{
		super(CAPACITY);
	}
	
	@Override
	public synchronized Object push (Object item)
	{
		// drop the oldest entry once the stack is full
		if (size() == CAPACITY)
			remove(0);
		
		return super.push(item);
	}
}
