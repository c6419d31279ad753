/*
 * Stub server's answers for the hotlines module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class HotlineAnswers {

	static void register() throws Exception {
	}
}
