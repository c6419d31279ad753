/*
 * Stub server's answers for the hot activities and loveprint (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class ExerciseAnswers {

	static void register() throws Exception {
	}
}
