/*
 * Stub server's answers for the app market (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class MarketAnswers {

	static void register() throws Exception {
	}
}
