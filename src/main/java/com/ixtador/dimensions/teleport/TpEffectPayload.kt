/*
 * Carries one teleport effect from server to client: a world position, a length in ticks and two
 * one-byte selectors. The companion's id is the key for both the codec registry and the receiver
 * map. The codec writes 30 bytes (three doubles, an int, then two bytes), and its reader must take
 * them in the same order, or every field after a mismatch comes back wrong.
 */
package com.ixtador.dimensions.teleport

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Sent by the server to show a teleport effect of [effectType] at a position for [durationTicks]. */
data class TpEffectPayload(
    val x: Double,
    val y: Double,
    val z: Double,
    val durationTicks: Int,
    val effectType: Byte,
    val colorPattern: Byte,
) : class_8710 {

    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<TpEffectPayload>(class_2960.method_60655("dimensions", "tp_effect"))

        /** The six fields in their order, read back in the same order. */
        val CODEC: class_9139<class_9129, TpEffectPayload> = class_8710.method_56484(
            { payload, buf ->
                buf.writeDouble(payload.x)
                buf.writeDouble(payload.y)
                buf.writeDouble(payload.z)
                buf.writeInt(payload.durationTicks)
                // writeByte keeps the low 8 bits of the Int and readByte returns them signed, so
                // every Byte value round-trips unchanged.
                buf.writeByte(payload.effectType.toInt())
                buf.writeByte(payload.colorPattern.toInt())
            },
            { buf -> TpEffectPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readByte(), buf.readByte()) },
        )
    }
}
