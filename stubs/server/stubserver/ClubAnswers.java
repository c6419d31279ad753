/*
 * Stub server's answers for the club module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class ClubAnswers {

	static void register() throws Exception {
	}
}
