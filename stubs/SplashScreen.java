// Stand-in for the publisher splash SDK (SplashScreen). The publisher splash is not
// shipped, so no splash is ever showing and the game's own logo screen draws.
public final class SplashScreen {

	public static boolean isShowing() {
		return false;
	}
}
