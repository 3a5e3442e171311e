// Stand-in for Google Mobile Ads' binder object wrapper.
package wrapper;

public class ObjectWrapper {
}
