// Stand-in for the Vitamio video library: playback goes through Android's own player, so there are
// no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
