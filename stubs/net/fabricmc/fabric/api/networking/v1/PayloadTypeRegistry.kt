// Stand-in for Fabric API's payload type registry.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** The codec of each payload id; an id is registered once. */
class PayloadTypeRegistry<B> {
    val codecs = HashMap<class_8710.class_9154<*>, class_9139<in B, out class_8710>>()

    /**
     * Returns nothing, where Fabric's register returns the registered type and codec.
     */
    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<in B, T>) {
        require(codecs.putIfAbsent(id, codec) == null) { "payload type ${id.id} is already registered" }
    }

    companion object {
        private val playS2C = PayloadTypeRegistry<class_9129>()

        /** Server-to-client payloads in the play phase. */
        fun playS2C() = playS2C
    }
}
