/*
 * Declares show and hide callbacks, implemented by Hall_ViewMiddle and Hall_ViewMiddle_Map.
 */
package com.torrevik.hallclient.view.hall;

public interface Hall_ViewBaseAction {
	void hide();

	void show();
}
