/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * A listener of the transaction manager's transactions; the project registers it only
 * through {@link ITransactionManager#addTransactionListener(ITransactionListener)}.
 */
public interface ITransactionListener {
}
