/*
 * The cancellation context a chain of steps runs under; handed on unchanged from step to step.
 */
package unnamed;

public interface ChainContext {
}
