/*
 * Stub server's answers for the lottery module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class LotteryAnswers {

	static void register() throws Exception {
	}
}
