/*
 * Checked exception that holds a message, or wraps another throwable's message and returns it
 * through getWrapped.
 */
package app.sgp.error;

public class SgpException extends Exception {

    private Throwable cause;

    public SgpException(String message) {
        super(message);
    }

    public SgpException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    public Throwable getWrapped() {
        return cause;
    }
}
