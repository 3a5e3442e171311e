// Stand-in for an image loader's HTTP request.
package http;

public class HttpRequest {
}
