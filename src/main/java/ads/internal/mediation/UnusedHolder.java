/*
 * Package-private final class that declares no fields or methods.
 */
package ads.internal.mediation;

final class UnusedHolder {
}
