package standin;

/** An error answer of the server: {"error_code":N,"error":"..."}; 30002 means no (more) data. */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int mCode;

    ApiError(int code, String message) {
        super(message);
        mCode = code;
    }
}
