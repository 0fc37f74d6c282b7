/*
 * Callback that receives the parsed response header map.
 */
package com.telbero.android.lib.core.network.socket;

import java.util.HashMap;

public interface HeaderListener {
	
	public void onHeaders(HashMap<String, String> headers);

}
