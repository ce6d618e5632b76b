/*
 * A value that a provider supplies to a component.
 */
package unnamed;

public interface ProvidedValue {
}
