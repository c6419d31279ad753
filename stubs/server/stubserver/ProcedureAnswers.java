/*
 * Stub server's answers for the procedures module (part of the stand-in for the app's servers, see StubServer).
 */
package stubserver;

public class ProcedureAnswers {

	static void register() throws Exception {
	}
}
