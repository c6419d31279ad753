/*
 * Stub server's answers for the travel module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class TravelAnswers {

	static void register() throws Exception {
	}
}
