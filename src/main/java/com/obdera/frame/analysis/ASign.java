/*
 * Holds the Context given to its constructor and has no other behaviour.
 */
package com.obdera.frame.analysis;

import android.content.Context;

public class ASign {
	private Context context;

	public ASign(Context _context) {
		context = _context;
	}
}
