/*
 * Decides for a value whether a check may run; isOpen answers a Boolean.
 */
package unnamed

interface CheckGate {
    suspend fun isOpen(value: Any?): Any
}
