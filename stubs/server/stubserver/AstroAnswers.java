/*
 * Stub server's answers for the astro module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class AstroAnswers {

	static void register() throws Exception {
	}
}
