package com.solbera.composer.ui.rulers;

public interface IRulerPartListener {
	
	void sizeChanged(int newSize, int orientation, RulersManager rulersManager);
}
