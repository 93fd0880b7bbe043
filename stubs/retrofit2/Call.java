// Stands in for Retrofit's Call: one request, run by execute().
package retrofit2;

import java.io.IOException;

public interface Call<T> {
    /**
     * Only execute is declared; Retrofit's Call also has enqueue, cancel and clone.
     */
    Response<T> execute() throws IOException;
}
