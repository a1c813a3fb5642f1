// Stand-in for the game's launcher: it plays the game's part and no more. It starts the mods as
// Fabric Loader does, plays the server by sending the effects, then runs the ticks and frames and
// prints what each frame drew.
package net.minecraft.client.main

import com.google.gson.JsonParser
import com.ixtador.dimensions.teleport.TpEffectPayload
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_638
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9779

object Main {
    /** Arguments: the number of ticks, the camera `x,y,z`, then effects `x,y,z,durationTicks,effectType,colorPattern`. */
    @JvmStatic
    fun main(args: Array<String>) {
        start()
        val (x, y, z) = args[1].split(',').map { it.toDouble() }
        class_310.method_1551().field_1773.method_19418().pos = class_243(x, y, z)
        for (effect in args.drop(2)) {
            val v = effect.split(',')
            receive(packet(TpEffectPayload(v[0].toDouble(), v[1].toDouble(), v[2].toDouble(), v[3].toInt(), v[4].toByte(), v[5].toByte())))
        }
        for (n in 1..args[0].toInt()) {
            val drawn = tick()
            if (drawn.isEmpty()) println("frame $n nothing")
            for ((layer, vertices) in drawn) {
                val first = vertices[0]
                val numbers = floatArrayOf(first.pos.x, first.pos.y, first.pos.z, *first.color)
                println("frame $n ${layer.name} ${vertices.size} " + numbers.joinToString(" ") { "%.3f".format(it) })
            }
        }
    }

    /** Calls the "client" entrypoints of every fabric.mod.json on the classpath, then loads a world at time 0. */
    fun start() {
        // Runs every entrypoint on each call, where Fabric Loader initialises mods once;
        // StartTest's second start depends on this.
        for (url in javaClass.classLoader.getResources("fabric.mod.json")) {
            val mod = url.openStream().reader().use { JsonParser.parseReader(it).asJsonObject }
            for (entrypoint in mod.getAsJsonObject("entrypoints")?.getAsJsonArray("client") ?: continue) {
                // Takes each entrypoint as a plain class name; Fabric Loader also accepts objects
                // that name a language adapter, which asString cannot read.
                val initializer = Class.forName(entrypoint.asString).getDeclaredConstructor().newInstance()
                (initializer as ClientModInitializer).onInitializeClient()
            }
        }
        class_310.method_1551().field_1687 = class_638()
    }

    /** The server's part: the payload's id, then the payload as its codec writes it. */
    fun packet(payload: TpEffectPayload): ByteArray {
        val id = payload.method_56479().id.toString().toByteArray()
        // The id's length goes in a single byte, where the game writes strings with a VarInt
        // length.
        val buf = Unpooled.buffer().writeByte(id.size).writeBytes(id)
        TpEffectPayload.CODEC.encode(class_9129(buf), payload)
        return ByteBufUtil.getBytes(buf)
    }

    /** The client's network side: decodes a packet with the codec registered for its id and hands it to that id's receiver. */
    fun receive(bytes: ByteArray) {
        val buf = Unpooled.wrappedBuffer(bytes)
        val (namespace, path) = buf.readCharSequence(buf.readByte().toInt(), Charsets.UTF_8).split(':')
        val id = class_8710.class_9154<class_8710>(class_2960.method_60655(namespace, path))
        // getValue throws for an id that has no registered codec, while a payload whose id has no
        // receiver is dropped.
        val payload = PayloadTypeRegistry.playS2C().codecs.getValue(id).decode(class_9129(buf))
        @Suppress("UNCHECKED_CAST")
        val receiver = ClientPlayNetworking.receivers[id] as ClientPlayNetworking.PlayPayloadHandler<class_8710>?
        receiver?.receive(payload, ClientPlayNetworking.Context(class_310.method_1551()))
    }

    /** One tick, then its frame with a fresh matrix stack and a partial tick of 0; returns what the frame drew. */
    fun tick(): Map<class_1921, List<class_4588.Vertex>> {
        val client = class_310.method_1551()
        ClientTickEvents.END_CLIENT_TICK.listeners.forEach { it.onEndTick(client) }
        client.field_1687!!.time++
        val consumers = class_4597.class_4598()
        val context = WorldRenderContext(class_4587(), consumers, class_9779(0f))
        WorldRenderEvents.AFTER_TRANSLUCENT.listeners.forEach { it.afterTranslucent(context) }
        return consumers.drawn
    }
}
