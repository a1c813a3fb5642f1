package com.ixtador.dimensions.teleport.client

import com.mojang.blaze3d.systems.RenderSystem
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4588
import net.minecraft.class_4597
import org.joml.Matrix4f

/**
 * Renders the wormhole at a world position.
 *
 * Layout (world-space):
 *  - Scale varies with fade (0 → tiny ring, 1.0 → full size).
 *  - Rotated by yaw and pitch toward the camera, recomputed per frame.
 *
 * 8 NUM_SEGMENTS · 16 NUM_SPOKES · COLOR_SPEED 120
 */
object WormholeRenderer {

    private const val NUM_SPOKES   = 16
    private const val NUM_SEGMENTS = 8
    private const val COLOR_SPEED  = 120
    private const val SPOKE_ANGLE  = 2 * PI / NUM_SPOKES

    /**
     * Renders the wormhole at the given world position.
     * The wormhole center sits at (cx, cy, cz).
     *
     * @param scale 0 = invisible (spawn), 1.0 = full opening.
     *              Apply a fade-in/out curve in the caller.
     */
    fun render(
        mat: Matrix4f,
        vcp: class_4597,
        cx: Double,
        cy: Double,
        cz: Double,
        tickAge: Double,
        colorPattern: Int = 0,
        scale: Float = 1f,
    ) {
        val client = class_310.method_1551()
        val cam    = client.field_1773.method_19418().method_19326()

        // --- Compute YAW + PITCH for screen-facing billboard ---
        val dx = cx - cam.field_1352
        val dy = cy - cam.field_1351
        val dz = cz - cam.field_1350

        // The yaw and pitch toward the camera turn the shape to face it: its local +Z, the deep
        // end, points along the line from the camera through the center. A camera at the center
        // gives atan2(0,0) = 0, not NaN.
        val yaw  = atan2(-dx, dz)
        val hDist = sqrt(dx * dx + dz * dz)
        val pitch = atan2(dy, hDist)

        // This cycles 0..15 every 15 ticks and drives the inward ring motion.
        val mod15     = tickAge % 15.0
        // The range is 0..119. With no world loaded, the time term is 0. Example: tickAge 30.4 and
        // world time 1000 give 1030.4 % 240 = 70.4, then 70.
        val colorPhase = (((tickAge + (client.field_1687?.method_8510()?.toDouble() ?: 0.0)) % 240.0).toInt()) % COLOR_SPEED

        // Radius / depth arrays sized NUM_SEGMENTS+1
        val rArr = DoubleArray(NUM_SEGMENTS + 1)
        val zArr = DoubleArray(NUM_SEGMENTS + 1)
        // At scale 1 the radii are 3.25, 2.90, 2.57, 2.26, 1.97, 1.70, 1.45, 1.22, 1.01. The
        // depths are 0, 0.1, 0.3, 0.7, 1.3, 2.1, 3.1, 4.3, 5.7.
        defineShape(rArr, zArr, scale)

        // 1. Energy chambers (8 segments × 16 spokes)
        renderQuads(mat, vcp, cx, cy, cz, rArr, zArr, yaw, pitch, colorPattern, colorPhase)

        // 2. Inward lines (concentric rings animating from outer to hole edge)
        renderInwardLines(mat, vcp, cx, cy, cz, rArr, zArr, yaw, pitch, mod15)

        // 3. Static spokes (tapering toward hole center)
        renderStaticSpokes(mat, vcp, cx, cy, cz, scale, yaw, pitch)
    }

    /**
     * Builds initial segment radii/depths
     * scaled by the current fade value.
     */
    private fun defineShape(rArr: DoubleArray, zArr: DoubleArray, scale: Float) {
        // The outer radius and the 0.35 step shrinking by 0.02 per segment are all scaled, so the
        // radii shrink together and never cross the center.
        var radius = 3.25 * scale
        var radiusStep = 0.35f * scale
        var nextZ  = 0.1

        rArr[0] = radius
        zArr[0] = 0.0
        for (i in 0 until NUM_SEGMENTS) {
            rArr[i + 1] = radius - radiusStep
            zArr[i + 1] = nextZ
            nextZ += 0.2 * (i + 1)
            radius -= radiusStep
            radiusStep -= 0.02f * scale
        }
    }

    /** 8 segments × 16 spokes of colored energy quads. */
    private fun renderQuads(
        mat: Matrix4f,
        vcp: class_4597,
        cx: Double, cy: Double, cz: Double,
        rArr: DoubleArray, zArr: DoubleArray,
        yaw: Double, pitch: Double,
        colorPattern: Int, colorPhase: Int,
    ) {
        // Quads visible from both sides
        RenderSystem.disableCull()

        // Pitch about X in the shape's own frame, then yaw about Y, both around (cx, cy, cz), so
        // the center itself never moves.
        val drawVertex: (vertexConsumer: class_4588, px: Double, py: Double, pz: Double, r: Float, g: Float, b: Float, a: Float) -> Unit =
            { vertexConsumer, px, py, pz, r, g, b, a ->
                // Rotate around the center: pitch about X, then yaw about Y.
                val py2 =  sin(pitch) * (pz - cz) + cos(pitch) * (py  - cy) + cy
                val pz2 =  cos(pitch) * (pz - cz) - sin(pitch) * (py  - cy) + cz  // X-rotation
                val px2 = cos(yaw) * (px - cx) - sin(yaw) * (pz2 - cz) + cx
                val pz3 = sin(yaw) * (px - cx) + cos(yaw) * (pz2 - cz) + cz  // Y-rotation
                vertexConsumer
                    .method_22918(mat, px2.toFloat(), py2.toFloat(), pz3.toFloat())
                    .method_22915(r, g, b, a)
                    .method_60803(0xF000F0)            // fullbright
                    .method_22914(0f, 0f, 1f)
            }

        // Per-face emission:
        //   alpha      = 1 - 0.11*(layerIndex+1) — vertex color is fixed per face
        //   All 4 corners share the same alpha value
        val buffer = vcp.getBuffer(class_1921.method_49042())
        for (layerIndex in 0 until NUM_SEGMENTS) {
            for (spokeIndex in 0 until NUM_SPOKES) {
                // Each layer is offset by 4 in the color phase, so the layers differ in color.
                // phase ranges 0..147.
                val phase = colorPhase + layerIndex * 4
                val r = calcRed(colorPattern, COLOR_SPEED, phase)
                val g = calcGreen(colorPattern, COLOR_SPEED, phase)
                val b = calcBlue(colorPattern, COLOR_SPEED, phase)
                // This runs from 0.89 on layer 0 down to 0.12 on layer 7.
                val a = 1f - 0.11f * (layerIndex + 1)  // fixed per face, not per vertex

                val p1  = spokeIndex * SPOKE_ANGLE
                // The last spoke wraps to angle 0 exactly, closing the ring without a seam from 2π
                // rounding.
                val p2  = (if (spokeIndex + 1 == NUM_SPOKES) 0 else spokeIndex + 1) * SPOKE_ANGLE
                val c1  = cos(p1); val s1 = sin(p1)
                val c2  = cos(p2); val s2 = sin(p2)

                // Layer 0 uses indices 7 and 8, the innermost, most opaque band. Layer 7 uses 0
                // and 1, the outermost. The indices always stay within 0..8.
                val outerR = rArr[NUM_SEGMENTS - 1 - layerIndex]
                val outerZ = zArr[NUM_SEGMENTS - 1 - layerIndex]
                val innerR = rArr[NUM_SEGMENTS - 1 - layerIndex + 1]
                val innerZ = zArr[NUM_SEGMENTS - 1 - layerIndex + 1]

                // Corners run outer1, outer2, inner2, inner1 around the quad. Culling is off, so
                // winding does not matter.
                drawVertex(buffer, cx + outerR * c1, cy + outerR * s1, cz + outerZ, r, g, b, a)
                drawVertex(buffer, cx + outerR * c2, cy + outerR * s2, cz + outerZ, r, g, b, a)
                drawVertex(buffer, cx + innerR * c2, cy + innerR * s2, cz + innerZ, r, g, b, a)
                drawVertex(buffer, cx + innerR * c1, cy + innerR * s1, cz + innerZ, r, g, b, a)
            }
        }

        RenderSystem.enableCull()
    }

    /**
     * Concentric rings (ringIndex 2..8) that animate from outer to hole edge.
     * White lines at alpha = ringIndex/9 * (ringIndex==2 ? progress*2 : 1)
     */
    private fun renderInwardLines(
        mat: Matrix4f,
        vcp: class_4597,
        cx: Double, cy: Double, cz: Double,
        rArr: DoubleArray, zArr: DoubleArray,
        yaw: Double, pitch: Double,
        mod15: Double,
    ) {
        for (ringIndex in 0..NUM_SEGMENTS) {
            // Only rings 2..8 are drawn, seven in all.
            if (ringIndex > 1) {   // Draw only for ringIndex >= 2
                val buffer = vcp.getBuffer(class_1921.method_23594())

                val rCur: Double
                val zCur: Double
                // Ring 8 cannot lerp because index 9 does not exist, so it stays fixed at the
                // innermost radius.
                if (ringIndex != NUM_SEGMENTS) {
                    // Over 15 ticks, ring i slides from radius i to radius i+1, then snaps back.
                    // The rings therefore appear to move inward.
                    val ratio = mod15 / 15.0
                    // Lerp toward the next ring
                    rCur = rArr[ringIndex] + (rArr[ringIndex + 1] - rArr[ringIndex]) * ratio
                    zCur = zArr[ringIndex] + (zArr[ringIndex + 1] - zArr[ringIndex]) * ratio
                } else {
                    rCur = rArr[ringIndex]
                    zCur = zArr[ringIndex]
                }

                // Alpha is progress-modulated only for ringIndex==2; all others = ringIndex/9
                val a = (ringIndex / (NUM_SEGMENTS + 1).toFloat()) *
                    (if (ringIndex == 2) (mod15 / 15.0).toFloat() * 2f else 1f)

                val drawLine: (vertexConsumer: class_4588, px: Double, py: Double, pz: Double, r: Float, g: Float, b: Float, a: Float) -> Unit =
                    { vc, px, py, pz, r, g, b, alpha ->
                        val py2 =  sin(pitch) * (pz - cz) + cos(pitch) * (py  - cy) + cy
                        val pz2 =  cos(pitch) * (pz - cz) - sin(pitch) * (py  - cy) + cz
                        val px2 = cos(yaw) * (px - cx) - sin(yaw) * (pz2 - cz) + cx
                        val pz3 = sin(yaw) * (px - cx) + cos(yaw) * (pz2 - cz) + cz

                        vc.method_22918(mat, px2.toFloat(), py2.toFloat(), pz3.toFloat())
                            .method_22915(r, g, b, alpha)
                            .method_60803(0xF000F0)
                            .method_22914(0f, 0f, 1f)
                    }

                // The lines layer joins vertices in pairs, so 32 points are drawn at angle steps 0,
                // 1, 1, 2, … 15, 15, 0: the 16 segments, each with both of its ends. The last one
                // ends at angle 0 to close the loop.
                for (spokeIndex in 0 until 2 * NUM_SPOKES) {
                    val p   = (spokeIndex + 1) / 2 % NUM_SPOKES
                    val ang = p * SPOKE_ANGLE
                    val c   = cos(ang) ; val s = sin(ang)
                    drawLine(buffer, cx + rCur * c, cy + rCur * s, cz + zCur, 1f, 1f, 1f, a)
                }
            }
        }
    }

    /**
     * 16 static white spokes from outer ring to just inside the hole edge.
     * Fixed alpha per segment: j/9.
     */
    private fun renderStaticSpokes(
        mat: Matrix4f,
        vcp: class_4597,
        cx: Double, cy: Double, cz: Double,
        scale: Float,
        yaw: Double, pitch: Double,
    ) {
        val drawLine: (vertexConsumer: class_4588, px: Double, py: Double, pz: Double, r: Float, g: Float, b: Float, a: Float) -> Unit =
            { vc, px, py, pz, r, g, b, alpha ->
                val py2 =  sin(pitch) * (pz - cz) + cos(pitch) * (py  - cy) + cy
                val pz2 =  cos(pitch) * (pz - cz) - sin(pitch) * (py  - cy) + cz
                val px2 = cos(yaw) * (px - cx) - sin(yaw) * (pz2 - cz) + cx
                val pz3 = sin(yaw) * (px - cx) + cos(yaw) * (pz2 - cz) + cz
                vc.method_22918(mat, px2.toFloat(), py2.toFloat(), pz3.toFloat())
                    .method_22915(r, g, b, alpha)
                    .method_60803(0xF000F0)
                    .method_22914(0f, 0f, 1f)
            }

        // The radius and depth steps repeat defineShape, so the spoke vertices land on the ring
        // vertices.
        for (spokeIndex in 0 until NUM_SPOKES) {
            val buffer = vcp.getBuffer(class_1921.method_23594())
            var r   = 3.25 * scale    // per-spoke radius, reset before each loop
            var zFront = 0.0
            var zNext = 0.1
            val ang = spokeIndex * SPOKE_ANGLE
            val c   = cos(ang); val s = sin(ang)

            var radiusStep = 0.35f * scale
            for (j in 0 until NUM_SEGMENTS) {
                val rNext = r - radiusStep
                // Alpha is 0 at the outermost segment and rises to 7/9 at the innermost.
                val a     = j / (NUM_SEGMENTS + 1).toFloat()

                drawLine(buffer, cx + c * r,     cy + s * r,     cz + zFront, 1f, 1f, 1f, a)
                drawLine(buffer, cx + c * rNext, cy + s * rNext, cz + zNext, 1f, 1f, 1f, a)

                zFront = zNext
                zNext += 0.2 * (j + 1)
                r   = rNext
                radiusStep -= 0.02f * scale
            }
        }
    }

    // ------------------------------------------------------------------
    // Color helpers
    // ------------------------------------------------------------------
    private fun calcChangingColor(speed: Int, phase: Int): Float {
        // This is a triangle wave over phase/speed, with speed 120. phase 60 gives the peak of 0.5.
        // phase 90 gives 0.25. phase 120 gives 0. phase 147 gives -0.225, clamped to 0.
        var r = 1f / speed * phase
        if (r > 0.5f) r -= (r - 0.5f) * 2f
        return class_3532.method_15363(r, 0f, 0.5f)
    }

    /**
     * Patterns 0..5 each animate exactly one channel and fix the other two at 0.2 and 0.7. Any
     * other pattern gives 0 on every channel.
     */
    private fun calcRed(p: Int, s: Int, phase: Int): Float = when (p) {
        0, 1 -> calcChangingColor(s, phase)
        2, 3 -> 0.2f
        4, 5 -> 0.7f
        else -> 0f
    }

    private fun calcGreen(p: Int, s: Int, phase: Int): Float = when (p) {
        0, 5 -> 0.2f
        1, 3 -> 0.7f
        2, 4 -> calcChangingColor(s, phase)
        else -> 0f
    }

    private fun calcBlue(p: Int, s: Int, phase: Int): Float = when (p) {
        0, 2 -> 0.7f
        1, 4 -> 0.2f
        3, 5 -> calcChangingColor(s, phase)
        else -> 0f
    }
}
