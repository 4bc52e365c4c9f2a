package com.bellemex;

/**
 * <b>Description</b>:<br/>
 * A simple state machine for an ad.
 */

public class AdStateMachine
{

	public static enum State
	{
		NORMAL,
		MOVING_TO_DIALOG,
		RETURN_TO_ADSPACE;
	}

	/**
	 * Every machine starts in NORMAL.
	 */
	private State state = State.NORMAL;

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(State state)
	{
		this.state = state;
	}

	/**
	 * Convenience method, returns true if the state is anything but NORMAL
	 * 
	 * @return - returns true if the state is anything but NORMAL, a.k.a. the
	 *         ad is not in the default state.
	 */
	public boolean isActive()
	{
		// Any state other than NORMAL counts as active, including RETURN_TO_ADSPACE and a null set
		// through setState.
		if (state != State.NORMAL)
			return true;
		else
			return false;
	}
}
