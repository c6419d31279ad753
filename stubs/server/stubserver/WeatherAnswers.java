/*
 * Stub server's answers for the weather module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class WeatherAnswers {

	static void register() throws Exception {
	}
}
