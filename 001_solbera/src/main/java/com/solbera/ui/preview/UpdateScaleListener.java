package com.solbera.ui.preview;

/**
 * Interface for listening to the scale update
 */
public interface UpdateScaleListener {
    /**
     * Receives the effective scale factor, where 1.0 means 100%.
     */
    public void updateScale(double scale);
}
