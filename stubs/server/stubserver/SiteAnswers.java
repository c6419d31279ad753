/*
 * Stub server's answers for the sites module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class SiteAnswers {

	static void register() throws Exception {
	}
}
