/*
 * Stub server's answers for the medicine module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class MedicineAnswers {

	static void register() throws Exception {
	}
}
