// Stand-in for Fabric API's client play networking.
package net.fabricmc.fabric.api.client.networking.v1

import net.minecraft.class_310
import net.minecraft.class_8710

object ClientPlayNetworking {
    /** One receiver per payload id. */
    val receivers = HashMap<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    /** False, and the first receiver stays, when the id has one already. */
    fun <T : class_8710> registerGlobalReceiver(id: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>) =
        receivers.putIfAbsent(id, handler) == null

    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    /**
     * Fabric's Context also offers player() and responseSender(); this one gives only client().
     */
    class Context(private val client: class_310) {
        fun client() = client
    }
}
