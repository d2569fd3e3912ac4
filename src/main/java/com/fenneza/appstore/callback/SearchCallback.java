package com.fenneza.appstore.callback;

/**
 * Runs a search for the given keyword (the search box's submit, or a history entry).
 */
public interface SearchCallback {

	/**
	 * word is passed as given. The history list passes its stored string unchanged.
	 */
	public void onSearch(String word);

}
