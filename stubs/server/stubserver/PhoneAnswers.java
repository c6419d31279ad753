/*
 * Stub server's answers for the phone number module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class PhoneAnswers {

	static void register() throws Exception {
	}
}
