// Stand-in for Fabric API's Event.
package net.fabricmc.fabric.api.event

/** Keeps its listeners in the order they registered; the launcher fires them. */
class Event<T> {
    val listeners = ArrayList<T>()
    /**
     * Fabric's Event calls its listeners through invoker(); here the launcher loops over the list
     * itself.
     */
    fun register(listener: T) {
        listeners += listener
    }
}
