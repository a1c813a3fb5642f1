package com.ixtador.dimensions.teleport.client

import com.ixtador.dimensions.client.ClientLog
import com.ixtador.dimensions.teleport.TpEffectPayload
import java.util.concurrent.ConcurrentLinkedQueue
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_310
import net.minecraft.class_4597

/**
 * Client-side TP-column effect receiver AND renderer.
 *
 * Flow :
 *  1. Receives TpEffectPayload packets from the server.
 *  2. Each effect is stored with the client tick at reception time.
 *  3. AFTER_TRANSLUCENT renders the wormhole at each active effect position.
 *  4. Expired effects are purged each frame.
 *
 * Effect types:
 *  0 — wormhole: 8 segments, 16 radial spokes.
 */
object TpEffectClient {

    /** Client tick counter incremented once per game tick. */
    @Volatile private var clientTick = 0L

    /** A single active TP effect in the world. */
    private data class ActiveEffect(
        val x: Double,
        val y: Double,
        val z: Double,
        val durationTicks: Int,
        val effectType: Byte,
        val colorPattern: Byte,
        /** Client tick when the effect was received — used to compute age. */
        val startTick: Long,
    )

    /**
     * The iterator never throws ConcurrentModificationException, so the render callback can
     * iterate and removeIf while packets add entries.
     */
    private val active = ConcurrentLinkedQueue<ActiveEffect>()

    fun init() {
        // ── Register payload type (idempotent) ───────────────────────────────────
        try {
            // A repeated registration of the same ID fails. Any failure here is only logged at
            // debug level, so init can run more than once.
            PayloadTypeRegistry.playS2C().register(TpEffectPayload.ID, TpEffectPayload.CODEC)
        } catch (e: Throwable) {
            ClientLog.LOGGER.debug("[TpEffectClient] payload type déjà register : {}", e.message)
        }

        // ── Tick counter ──────────────────────────────────────────────────────────
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick {
            // Ages are measured on this counter, not on world time. Reception and rendering
            // therefore share one clock that starts at 0 on init.
            clientTick++
        })

        // ── Receive effect packet from server ─────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(TpEffectPayload.ID) { payload, context ->
            context.client().execute {
                // This runs inside execute, on the client thread. startTick is the counter value
                // at that moment.
                active.add(ActiveEffect(
                    x              = payload.x,
                    y              = payload.y,
                    z              = payload.z,
                    durationTicks  = payload.durationTicks,
                    effectType     = payload.effectType,
                    colorPattern   = payload.colorPattern,
                    startTick      = clientTick,
                ))
                ClientLog.LOGGER.info(
                    "[TpEffectClient] receive type={} @ {},{},{} duration={}t",
                    payload.effectType,
                    payload.x.toInt(), payload.y.toInt(), payload.z.toInt(),
                    payload.durationTicks,
                )
            }
        }

        // ── Render wormhole after translucent geometry ────────────────────────────
        WorldRenderEvents.AFTER_TRANSLUCENT.register(WorldRenderEvents.AfterTranslucent { ctx ->
            active.removeIf { clientTick - it.startTick >= it.durationTicks }
            // An empty queue returns before push and pop, so the matrix stack is left untouched.
            if (active.isEmpty()) return@AfterTranslucent

            // A missing matrix stack or consumer only skips this frame. Expired entries were
            // already purged above.
            val matrixStack = ctx.matrixStack() ?: return@AfterTranslucent
            val vcp         = ctx.consumers() ?: return@AfterTranslucent
            val partialTick = ctx.tickCounter().method_60637(false)

            // Camera position from the game renderer
            val cam = class_310.method_1551().field_1773.method_19418().method_19326()

            // Always paired with the pop in finally, so a throw from the renderer cannot leave the
            // stack unbalanced.
            matrixStack.method_22903()
            // Translate by -cam so world coordinates become camera-relative.
            matrixStack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350)

            // Position matrix passed to WormholeRenderer
            val mat = matrixStack.method_23760().method_23761()

            try {
                for (effect in active) {
                    // The fractional tick keeps the animation smooth between ticks. Example:
                    // startTick 100, clientTick 130, partial 0.4 gives age 30.4.
                    val age = (clientTick - effect.startTick).toDouble() + partialTick
                    // Only type 0 draws. Any other type stays queued until it expires, drawing
                    // nothing.
                    when (effect.effectType) {
                        0.toByte() -> {
                            // 20% fade-in, constant, then fade-out over the last 15%
                            val t     = (age / effect.durationTicks).toFloat()
                            // durationTicks of 0 or less never reaches here, because removeIf
                            // drops it first. Example with duration 40: age 4 gives t 0.1 and
                            // scale 0.5. Age 36 gives t 0.9 and scale 0.67. The clamp turns t
                            // above 1 into 0.
                            val scale = (when {
                                t < 0.20f -> t / 0.20f
                                t < 0.85f -> 1f
                                else      -> (1f - t) / 0.15f
                            }).coerceIn(0f, 1.5f)
                            // The center is lifted one block above the received position.
                            WormholeRenderer.render(
                                mat = mat, vcp = vcp,
                                cx  = effect.x,
                                cy  = effect.y + 1.0,
                                cz  = effect.z,
                                tickAge      = age,
                                colorPattern = effect.colorPattern.toInt(),
                                scale        = scale,
                            )
                        }
                    }
                }
            } finally {
                matrixStack.method_22909()
                // Flush the immediate vertex consumer
                (vcp as? class_4597.class_4598)?.method_22993()
            }
        })

        ClientLog.LOGGER.info("[TpEffectClient] init OK — wormhole renderer prêt.")
    }
}
