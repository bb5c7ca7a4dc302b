/*
 * Runs a Callable on whichever thread executes it and lets another thread block in
 * waitAndReturnValue until it finishes. The constructor value is the default: it is kept when the
 * call throws, and returned early if the waiting thread is interrupted.
 */
package com.evrinex.nwviewer;

import java.util.concurrent.Callable;

class RunAndReturnValue<T> implements Runnable {
    private T result;
	private Callable<T> function;
    private boolean done = false;
    
	public RunAndReturnValue(T result, Callable<T> function) {
    	this.result = result;
    	this.function = function;
    }
	
    public void run() {
		T value = this.result;
		try {
			value = function.call();
		}
		catch (Exception e) { }
		synchronized (this) {
        	this.result = value;
        	this.done = true;
        	notifyAll();
        }
    }
	
	public T waitAndReturnValue() {
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                	break;
                }
            }
        }
        return result;
    }
}
