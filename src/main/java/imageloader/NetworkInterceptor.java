package imageloader;

import java.io.IOException;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Hook that can inspect or replace an HTTP exchange; may throw IOException.
 */
public interface NetworkInterceptor {
    HttpResponse intercept(HttpRequest request) throws IOException;
}
