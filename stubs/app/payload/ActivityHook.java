// Stand-in for an outside hook whose code the project doesn't hold: attach does nothing.
package app.payload;

import android.app.Activity;

public class ActivityHook {

	public static void attach(Activity activity) {
	}
}
