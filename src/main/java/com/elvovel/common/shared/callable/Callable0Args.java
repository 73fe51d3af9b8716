package com.elvovel.common.shared.callable;

/**
 * Implementations of this interface are used to perform callbacks on. 
 * 
 * <p>Only difference from {@link Runnable} is having a name that suggests
 * it being capable of doing something other than just running :D
 */
public interface Callable0Args extends Callable {
	
	/**
	 * Does something. The definition of something is up to implementations
	 */
	void call();
}
