/*
 * Stub server's answers for the account and personal center (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class AccountAnswers {

	static void register() throws Exception {
	}
}
