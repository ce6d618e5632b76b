/*
 * A request to lay something out; fixed asks for the fitting rather than the filling layout.
 */
package unnamed;

public class MeasureRequest {
    public boolean fixed;
}
