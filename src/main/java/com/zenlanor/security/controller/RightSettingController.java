/*
 * Declares showing and dismissing the pop-up settings menu.
 */
package com.zenlanor.security.controller;

public interface RightSettingController {
	void showPopMenu();

	void dismissPopMenu();
}
