/*
 * Marks a class whose loading initialises something once.
 */
package unnamed;

public interface InitializedComponent {
}
