/*
 * Maps Kotlin properties onto MMKV storage, picking the typed getter or setter at runtime from the
 * kind of value involved.
 */
package unnamed

import com.tencent.mmkv.MMKV

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate backed by MMKV; the key defaults to the property name.
 * Supports Int, Long, Float, Boolean, String and string sets.
 */
class MMKVDelegate<T>(private val instance: MMKV, private val key: String? = null, private val defaultValue: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * The result is cast to T unchecked; the cast holds because each branch returns a value of the
     * default's own type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val realKey = key ?: property.name
        // The branch is chosen from defaultValue, not from T, so a default of 0 reads through
        // getInt and a null default throws.
        return when (defaultValue) {
            is Int -> instance.getInt(realKey, defaultValue)
            is Long -> instance.getLong(realKey, defaultValue)
            is Float -> instance.getFloat(realKey, defaultValue)
            is Boolean -> instance.getBoolean(realKey, defaultValue)
            is String -> instance.getString(realKey, defaultValue)
            is Set<*> -> instance.getStringSet(realKey, defaultValue as? Set<String>)
            else -> throw IllegalStateException("Unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val realKey = key ?: property.name
        // Here the branch follows the written value, so writing null throws. Set elements are
        // stored by their string form, so setOf(1, 2) is saved as "1" and "2".
        when (value) {
            is Int -> instance.putInt(realKey, value)
            is Long -> instance.putLong(realKey, value)
            is Float -> instance.putFloat(realKey, value)
            is Boolean -> instance.putBoolean(realKey, value)
            is String -> instance.putString(realKey, value)
            is Set<*> -> instance.putStringSet(realKey, value.map { "$it" }.toHashSet())
            else -> throw IllegalStateException("Unsupported type")
        }
    }
}
