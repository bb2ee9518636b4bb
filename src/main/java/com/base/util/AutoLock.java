/*
 * A ReentrantLock subclass that additionally owns a separate ReentrantLock instance.
 */
package com.base.util;

import java.util.concurrent.locks.ReentrantLock;

public class AutoLock extends ReentrantLock
{
	private static final long serialVersionUID = -5935874303556886934L;

	protected ReentrantLock	m_lock	= new ReentrantLock();

}
