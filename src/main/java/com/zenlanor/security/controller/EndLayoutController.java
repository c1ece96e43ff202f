package com.zenlanor.security.controller;

public interface EndLayoutController {
	void show();

	void onDestroy();

	/**
	 * @return true when an open drawer was closed
	 */
	boolean closeDrawList();
}
