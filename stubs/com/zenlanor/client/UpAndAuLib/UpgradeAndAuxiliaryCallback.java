/*
 * Stand-in for the upgrade library com.zenlanor.client.UpAndAuLib, which no registry serves:
 * a small working replacement written from this app's calls (see README).
 */
package com.zenlanor.client.UpAndAuLib;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;

/** Receives the newer version, or null when there is none. */
public interface UpgradeAndAuxiliaryCallback {
	void onCallback(ULibResponse response);
}
