/*
 * Abstract hook for writing a Throwable to a supplied PrintWriter.
 */
package ads.internal.mediation;

import java.io.PrintWriter;

abstract class ThrowableReporter {
    public abstract void printThrowable(Throwable t, PrintWriter pw);
}
