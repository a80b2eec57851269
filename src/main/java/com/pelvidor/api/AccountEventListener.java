/*
 * Callback registered through AccountManager.addListener to receive account events.
 */
package com.pelvidor.api;

public interface AccountEventListener {

    void processAccountEvent(final AccountEvent accountEvent);
}
