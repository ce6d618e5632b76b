/*
 * Answers whether a named SharedPreferences file holds any of a set of keys, and only checks once
 * a gate allows it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.LinkedHashSet

class PreferenceKeyChecker(private val context: Context, private val prefsName: String, requiredKeys: Set<String>, private val gate: CheckGate, private val handler: PreferencesHandler) {

    /**
     * The preferences are opened lazily, on the first check that passes the gate.
     */
    private val prefsProvider = ScopedProvider.of(
        SharedPreferencesFactory(
            context,
            prefsName,
            2
        )
    )

    // null means every stored key counts
    private val requiredKeys: Set<String>? = if (requiredKeys === PreferenceKeySets.ALL) null else LinkedHashSet<String>(requiredKeys)

    /**
     * A closed gate gives false without opening the preferences. When requiredKeys is null, any
     * stored entry counts; an empty key set always gives false. Otherwise one present key is
     * enough: with keys {a, b} and only b stored, the result is true.
     */
    suspend fun isAvailable(value: Any?): Boolean = if (gate.isOpen(value) as Boolean) {
        val sharedPreferences = prefsProvider.get() as SharedPreferences
        val requiredKeys = requiredKeys
        if (requiredKeys == null) {
            sharedPreferences.all.isNotEmpty()
        } else {
            if (requiredKeys.isEmpty()) {
                false
            } else {
                requiredKeys.firstOrNull { sharedPreferences.contains(it) } != null
            }
        }
    } else {
        false
    }
}
