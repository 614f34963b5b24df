// Stand-in for the platform's exception: a runtime exception carrying the error code's message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}
