/*
 * Contract for views that can be shown and hidden.
 */
package com.torrevik.hallclient.view;

public interface ViewBaseAction {
	void show();

	void hide();

}
