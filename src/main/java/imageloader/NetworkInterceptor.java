package imageloader;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Contract for code that turns an OkHttp request into a response, possibly throwing IOException.
 */
public interface NetworkInterceptor {
    Response intercept(Request request) throws IOException;
}
