/*
 * Lets a caller ask whether its activity is still alive before it touches views.
 */
package com.zenlanor.security.controller;

public interface ActivityLifeCircleHelper {
	/**
	 * @return true：Alive;false:killed
	 */
	boolean checkActivityIsLive();
}
