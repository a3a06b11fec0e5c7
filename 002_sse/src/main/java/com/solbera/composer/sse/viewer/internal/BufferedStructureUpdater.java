package com.solbera.composer.sse.viewer.internal;

/**
 * The structure updater of a ComposerNodeAdapter. ComposerNodeAdapter creates it on demand;
 * nothing asks it to update yet, so it holds nothing.
 */
class BufferedStructureUpdater {
}
