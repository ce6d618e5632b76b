/*
 * One sent configuration, numbered by its generation.
 */
package unnamed;

public final class ConfigSnapshot {
    public final int generationNumber;

    public ConfigSnapshot(int generationNumber) {
        this.generationNumber = generationNumber;
    }
}
