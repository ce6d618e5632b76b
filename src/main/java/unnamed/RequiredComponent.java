/*
 * A component some feature needs, named by its description.
 */
package unnamed;

public final class RequiredComponent {
    public final String name;

    public RequiredComponent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
