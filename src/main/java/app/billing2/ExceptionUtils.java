/*
 * Builds a plain-text report of a Throwable. It writes the Throwable's toString and message, then
 * each stack frame indented by four spaces, then its direct cause and that cause's frames, with
 * dashed separator lines between sections.
 */
package app.billing2;

public abstract class ExceptionUtils {

	public static String getStackTraceReport(Throwable ex) {
		StringBuilder reportBuilder = new StringBuilder();
		StackTraceElement[] stack = ex.getStackTrace();

		reportBuilder.append(ex.toString() + "\n\n");
		reportBuilder.append(ex.getMessage() + "\n\n");
		reportBuilder.append("--------- Stack trace ---------\n\n");
		for ( int i = 0; i < stack.length; i++ ) {
			reportBuilder.append("    " + stack[i].toString() + "\n");
		}

		reportBuilder.append("-------------------------------\n\n");
		reportBuilder.append("--------- Cause ---------\n\n");
		// Only one level of cause is reported, and when there is none the Cause section stays
		// empty. A null message is printed as "null".
		Throwable cause = ex.getCause();
		if ( cause != null ) {
			reportBuilder.append(cause.toString() + "\n\n");
			StackTraceElement[] causeStack = cause.getStackTrace();
			for ( int i = 0; i < causeStack.length; i++ ) {
				reportBuilder.append("    " + causeStack[i].toString() + "\n");
			}
		}

		reportBuilder.append("-------------------------------\n\n");
		return reportBuilder.toString();
	}

    public static void throwRuntimeException() {
        throw new RuntimeException();
    }
	
}
