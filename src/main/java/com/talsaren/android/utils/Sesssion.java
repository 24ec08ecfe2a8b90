/*
 * Holds one mutable timer string; testTime only builds a local instance.
 */
package com.talsaren.android.utils;

public class Sesssion {
	
	String timer;

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}
	
	public void testTime(){
		Sesssion session=new Sesssion();
		
	}
    
}
