package com.mellario.common;

/** A list footer's state, as FooterListView reads it: 0 and 1 show it, 2 removes it, 3 relays it out. */
public final class FooterState {
	/**
	 * Any int is accepted; only FooterListView gives the values a meaning.
	 */
	private final int state;

	public FooterState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
