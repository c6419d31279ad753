/*
 * Stub server's answers for the traffic module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class TrafficAnswers {

	static void register() throws Exception {
	}
}
