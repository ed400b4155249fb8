/*
 * Callback interface with a single no-argument onTurn hook.
 */
package com.evrotia.bookv4.listener;

public interface FindBoutiqueListen {
 public void onTurn();
 
}
