/*
 * Stub server's answers for the discount module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class DiscountAnswers {

	static void register() throws Exception {
	}
}
