/*
 * Stub server's answers for the shop navigation module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class ShopAnswers {

	static void register() throws Exception {
	}
}
