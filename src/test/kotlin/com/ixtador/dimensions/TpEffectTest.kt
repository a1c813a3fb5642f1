/*
 * Drives the mod through the stub launcher: effects go in as encoded packets, ticks run, and the
 * test reads the vertices that the last frame stored per render layer, turned back into world
 * positions by adding the camera. Effects stay alive in the shared client across tests, so each
 * test ends with enough ticks to expire them. The vertex indices assume that only the effects a
 * test sent are drawn.
 */
package com.ixtador.dimensions

import com.ixtador.dimensions.teleport.TpEffectPayload
import io.netty.buffer.Unpooled
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4588
import net.minecraft.class_9129
import net.minecraft.client.main.Main
import org.joml.Vector2f
import org.joml.Vector3f
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class TpEffectTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = Main.start()
    }

    private val quads = class_1921.method_49042()
    private val lines = class_1921.method_23594()
    /**
     * JUnit makes a new instance for each test, so a test that moves the camera leaves the next
     * one at 0,65,-10 again.
     */
    private var cam = class_243(0.0, 65.0, -10.0)

    /** Sends [effect] as the server would, then runs [ticks] ticks; returns the last frame. */
    private fun show(effect: TpEffectPayload, ticks: Int): Map<class_1921, List<class_4588.Vertex>> {
        class_310.method_1551().field_1773.method_19418().pos = cam
        Main.receive(Main.packet(effect))
        // Runs ticks − 1 plain ticks, then the one whose frame is returned: show(effect, 4) gives
        // the frame at age 4.
        repeat(ticks - 1) { Main.tick() }
        return Main.tick()
    }

    /** The world position of a vertex drawn relative to the camera. */
    private fun world(v: class_4588.Vertex) =
        Vector3f(v.pos).add(cam.field_1352.toFloat(), cam.field_1351.toFloat(), cam.field_1350.toFloat())

    /** The mean world position of [vertices]. */
    private fun centre(vertices: List<class_4588.Vertex>) =
        vertices.fold(Vector3f()) { sum, v -> sum.add(world(v)) }.div(vertices.size.toFloat())

    // The static spokes start on the outer ring, at depth 0: line vertices 224, 240, … 464.
    private fun spokeStarts(frame: Map<class_1921, List<class_4588.Vertex>>) = frame.getValue(lines).slice(224 until 480 step 16)

    private fun assertNear(expected: Vector3f, actual: Vector3f) =
        assertTrue(expected.distance(actual) < 1e-3f, "expected $expected, drawn $actual")

    @AfterEach
    fun expire() = repeat(60) { Main.tick() }

    @Test
    fun `a packet from the server is decoded, logged and drawn on the next frame`() {
        val effect = TpEffectPayload(3.0, 64.0, 2.0, 60, 0, 3)
        val buf = class_9129(Unpooled.buffer())
        TpEffectPayload.CODEC.encode(buf, effect)
        assertEquals(effect, TpEffectPayload.CODEC.decode(buf))

        val err = System.err
        val log = ByteArrayOutputStream()
        System.setErr(PrintStream(log, true))
        val frame = try { show(effect, 1) } finally { System.setErr(err) }
        assertTrue(log.toString().contains("receive type=0 @ 3,64,2 duration=60t"), log.toString())
        // The ring where the spokes start is centred one block above the payload: 3,65,2 for
        // 3,64,2.
        assertNear(Vector3f(3f, 65f, 2f), centre(spokeStarts(frame)))
    }

    @Test
    fun `an effect fades in, holds, fades out and stops at its duration, and type 1 draws nothing`() {
        val effect = TpEffectPayload(0.0, 64.0, 0.0, 40, 0, 0)
        val radius = { frame: Map<class_1921, List<class_4588.Vertex>> ->
            world(spokeStarts(frame)[0]).distance(centre(spokeStarts(frame)))
        }
        val fadingIn = show(effect, 4)
        assertNear(Vector3f(0f, 65f, 0f), centre(spokeStarts(fadingIn)))
        // Age 4 of 40 is t 0.1, and the outer radius is then half of 3.25, which is 1.625.
        assertEquals(3.25f / 2, radius(fadingIn), 1e-3f)
        // The inner radius shrinks with the outer one: ring 8 and the end of spoke 0 lie at 1.01 / 2.
        for (i in listOf(192, 239)) assertEquals(1.01f / 2, world(fadingIn.getValue(lines)[i]).x, 1e-3f)
        repeat(15) { Main.tick() }
        // Age 20 gives the full 3.25; age 36 gives 3.25 × 0.1 / 0.15 ≈ 2.167 while the effect
        // fades out.
        assertEquals(3.25f, radius(Main.tick()), 1e-3f)
        repeat(15) { Main.tick() }
        assertEquals(3.25f * 0.1f / 0.15f, radius(Main.tick()), 1e-3f)  // age 36: t 0.9
        repeat(3) { Main.tick() }
        // An empty map means no buffer was drawn that frame, since the stub records a layer only
        // once it has been asked for and drawn.
        assertTrue(Main.tick().isEmpty())  // age 40
        assertTrue(show(TpEffectPayload(0.0, 64.0, 0.0, 40, 1, 0), 1).isEmpty())
    }

    @Test
    fun `a wormhole draws 8 layers of 16 quads and 240 line segments, coloured by its pattern`() {
        // Received first, the pattern-9 effect draws first and fills the first half of each layer;
        // both effects are at age 20 in the returned frame.
        Main.receive(Main.packet(TpEffectPayload(0.0, 64.0, 0.0, 40, 0, 9)))
        val frame = show(TpEffectPayload(0.0, 64.0, 0.0, 40, 0, 0), 20)
        val drawn = frame.getValue(quads)
        // 2 effects × 8 layers × 16 quads × 4 vertices = 1024.
        assertEquals(1024, drawn.size)
        // The camera looks along +Z, so the shape is not turned. Pairs 0..111 join the ends of a ring
        // segment, 1/16 turn apart at one depth; the rest are spoke segments, at one angle.
        val pairs = frame.getValue(lines).map { world(it).sub(0f, 65f, 0f) }.chunked(2)
        // Each effect has 240 segments: 112 ring segments, 16 per ring, then 16 spokes of 8
        // segments each, starting at line vertex 224.
        assertEquals(480, pairs.size)
        for ((i, pair) in pairs.withIndex()) {
            val (a, b) = pair
            val turn = Vector2f(a.x, a.y).angle(Vector2f(b.x, b.y))
            if (i % 240 < 112) assertEquals(a.z, b.z, 1e-4f)
            // 0.3927 rad is 2π/16; both ends of a spoke segment share one angle.
            assertEquals(if (i % 240 < 112) 0.3927f else 0f, turn, 1e-4f)
        }
        val (pattern9, pattern0) = drawn.chunked(512)
        for ((i, v) in pattern0.withIndex()) {
            // i / 64 is the layer, so alpha falls from 0.89 on layer 0 to 0.12 on layer 7.
            assertEquals(1f - 0.11f * (i / 64 + 1), v.color[3], 1e-6f)
            assertEquals(listOf(0.2f, 0.7f), listOf(v.color[1], v.color[2]))
        }
        assertTrue(pattern9.all { it.color.take(3) == listOf(0f, 0f, 0f) })
    }

    @Test
    fun `the deep end lies beyond the centre on the line from the camera, from every side`() {
        val centre = Vector3f(0f, 65f, 0f)
        for (eye in listOf(class_243(10.0, 65.0, 0.0), class_243(-10.0, 65.0, 0.0), class_243(0.0, 65.0, -10.0),
                           class_243(0.0, 65.0, 10.0), class_243(0.0, 75.0, 0.0), class_243(4.0, 70.0, -3.0))) {
            cam = eye
            val frame = show(TpEffectPayload(0.0, 64.0, 0.0, 2, 0, 0), 1)
            // This tick reaches the 2-tick duration, so the effect is gone before the next eye.
            Main.tick()
            // Ring 8, the deepest, is line points 192 to 223.
            val away = Vector3f(centre).sub(eye.field_1352.toFloat(), eye.field_1351.toFloat(), eye.field_1350.toFloat()).normalize()
            // For example, eye 0,75,0 looks straight down, so ring 8 is centred at 0,59.3,0.
            assertNear(away.mul(5.7f).add(centre), centre(frame.getValue(lines).subList(192, 224)))
        }
    }
}
