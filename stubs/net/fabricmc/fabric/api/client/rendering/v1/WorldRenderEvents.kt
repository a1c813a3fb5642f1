// Stand-in for Fabric API's world render events.
package net.fabricmc.fabric.api.client.rendering.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_9779

object WorldRenderEvents {
    /** Fired each frame once the translucent terrain is drawn. */
    val AFTER_TRANSLUCENT = Event<AfterTranslucent>()

    fun interface AfterTranslucent {
        fun afterTranslucent(context: WorldRenderContext)
    }
}

/** What a frame hands its render listeners. */
class WorldRenderContext(
    private val matrixStack: class_4587?,
    private val consumers: class_4597?,
    private val tickCounter: class_9779,
) {
    /**
     * Fabric's context also offers the camera, the world and the world renderer; this one gives
     * these three only.
     */
    fun matrixStack() = matrixStack
    fun consumers() = consumers
    fun tickCounter() = tickCounter
}
