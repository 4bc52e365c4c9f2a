/*
 * Playback states, each with a lowercase label that toString returns and that the controller sends
 * as state event data.
 */
package com.bellemex.internal.views.videoplayer;

/**
 * Used to signal playback state
 */
public enum PlayerState{
	
	WAITING("waiting"),	BUFFERING("buffering"),	PLAYING("playing"), PAUSED("paused"), SEEKING("seeking"), FINISHED("finished"), 
	CLOSED("closed"), STOPPED("stopped"), PREPARED("prepared"), ERROR("error");
	
	private String label;

	private PlayerState(String label){
		this.label = label;
	}
	
	public String toString(){
		return label;
	}
	
	
}
