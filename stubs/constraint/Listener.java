// Stand-in for the ConstraintLayout solver's listener.
package constraint;

public interface Listener {
}
