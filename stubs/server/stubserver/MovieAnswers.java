/*
 * Stub server's answers for the movies module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class MovieAnswers {

	static void register() throws Exception {
	}
}
