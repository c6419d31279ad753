/*
 * Stub server's answers for the square classifieds module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class SquareAnswers {

	static void register() throws Exception {
	}
}
