/*
 * Receives PinDialog's outcome: the typed PIN on OK, or a cancellation.
 */
package com.cyritor.sstptv;

public interface PinListener {
    void onApplyPin(String pin);

    void onCancelPin();
}
