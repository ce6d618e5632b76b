/*
 * Marks a component that one instance serves to several users.
 */
package unnamed;

public interface SharedComponent {
}
