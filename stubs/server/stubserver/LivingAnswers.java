/*
 * Stub server's answers for the living bills module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class LivingAnswers {

	static void register() throws Exception {
	}
}
