/*
 * Launches the stub game and checks that the mod's entrypoint, found through fabric.mod.json,
 * registers one codec and one receiver for the effect payload, plus one listener each for the end
 * of a tick and for rendering after translucent terrain.
 */
package com.ixtador.dimensions

import com.ixtador.dimensions.teleport.TpEffectPayload
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Surefire runs each test class in a game of its own, so this start is the first one.
class StartTest {
    @Test
    fun `started through fabric mod json the mod registers its hooks and a second start throws nothing`() {
        Main.start()
        assertTrue(TpEffectPayload.ID in PayloadTypeRegistry.playS2C().codecs)
        assertTrue(TpEffectPayload.ID in ClientPlayNetworking.receivers)
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size)
        assertEquals(1, WorldRenderEvents.AFTER_TRANSLUCENT.listeners.size)
        // The payload registry's register throws on a repeated id, so this passes only if a second
        // init skips registering again.
        assertDoesNotThrow { Main.start() }
    }
}
