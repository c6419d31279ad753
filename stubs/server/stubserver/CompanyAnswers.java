/*
 * Stub server's answers for the company directory (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class CompanyAnswers {

	static void register() throws Exception {
	}
}
