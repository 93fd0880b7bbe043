// Stands in for Retrofit's Response: the body a call answered with.
package retrofit2;

public final class Response<T> {
    private final T body;

    private Response(T body) {
        this.body = body;
    }

    /**
     * Holds no status code; Retrofit's Response also offers code(), isSuccessful() and
     * errorBody().
     */
    public static <T> Response<T> success(T body) {
        return new Response<>(body);
    }

    public T body() {
        return body;
    }
}
