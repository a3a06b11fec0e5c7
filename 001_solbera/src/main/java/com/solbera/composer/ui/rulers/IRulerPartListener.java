/*
 * Callback that receives a ruler part's new offset and length together with the rulers manager.
 */
package com.solbera.composer.ui.rulers;

public interface IRulerPartListener {
	
	void sizeChanged(int offset, int length, RulersManager rulersManager);
}
