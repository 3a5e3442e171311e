// Stand-in for an image loader's HTTP response.
package http;

public class HttpResponse {
}
