package com.pelvidor.app.utils;

import java.util.Stack;

/**
 * Keeps a history of integer options. Consecutive duplicates are never stored, but an option can
 * appear more than once when other options lie between them.
 */
public class BackStack
{
	private static final boolean DEBUG = false;
	
	/**
	 * Internal stack of options.
	 */
	private Stack<Integer> m_stack = new Stack<Integer>();
	
	/**
	 * Clears options stack
	 */
	public void clear()
	{
		m_stack.clear();
	}
	
	/**
	 * Pushes the current option unless it is already on top of the stack.
	 * @param current
	 */
	public void setCurrent(int current)
	{
		// If this option is already present at the top of the stack, there is
		// no need to add again.
		if ((m_stack.empty())
		|| (m_stack.peek() != current))
		{
			m_stack.push(current);//Adds the option to the stack
		}
		
	}
	
	/**
	 * Pops the current option and the one before it.
	 * @return The previous option, or -1 if there is none
	 */
	public int getPrevious()
	{
		// Default return value
		int value = -1;
		
		// Pop the current option
		if (!m_stack.empty())
		{
			// Both the current and the previous option are popped. The caller is expected to call
			// setCurrent with the returned value to make it current again.
			m_stack.pop();
			
			if (!m_stack.empty())
			{
				value = m_stack.pop();
			}
		}
		
		// return the previous option
		return value;
	}
	
	@Override
	// Returns the contents of the stack in the format [1, 2, 3, cur(4)]
	public String toString()
	{
		// The top of the stack is marked as current. For example, pushing 1, 2, 3 gives "[1, 2,
		// cur(3)]".
		final String currentItemFormatString = "cur(%d)";
		String result = "[";
	
		if (m_stack.size() > 0)
		{
			if (m_stack.size() == 1)
			{
				result += String.format(currentItemFormatString, m_stack.get(0));
			}
			else
			{
				result += String.format("%d", m_stack.get(0));
				for (int i=1; i<m_stack.size(); i++)
				{
					if ( i == m_stack.size()-1 )
					{
						result += ", ";
						result += String.format(currentItemFormatString, m_stack.get(i));
					} else
						result += String.format(", %d", m_stack.get(i));
				}
			}
		}
	
		result += "]";

		return result;
	}
}
