// Stand-in for the parts of Minecraft's client (1.21, intermediary names) that the mod calls.
// Not the game: plain classes that do the host's work, so the mod runs under the launcher in
// net.minecraft.client.main. The game's meaning of each class is in its comment.
package net.minecraft

import io.netty.buffer.ByteBuf
import org.joml.Matrix4f
import org.joml.Vector3f

/** MinecraftClient: the running client, its renderer and the loaded world. */
class class_310 {
    val field_1773 = class_757()
    var field_1687: class_638? = null

    /** The launcher runs on one thread, the client thread, so the task runs there now. */
    fun execute(task: Runnable) = task.run()

    companion object {
        private val client = class_310()
        fun method_1551() = client
    }
}

/** GameRenderer: holds the camera. */
class class_757 {
    private val camera = class_4184()
    fun method_19418() = camera
}

/** Camera: its position. */
class class_4184 {
    /**
     * Settable from outside here; the game's camera places itself each frame from the entity it
     * follows.
     */
    var pos = class_243(0.0, 0.0, 0.0)
    fun method_19326() = pos
}

/** Vec3d. */
data class class_243(val field_1352: Double, val field_1351: Double, val field_1350: Double)

/** ClientWorld: its time in ticks. */
class class_638 {
    var time = 0L
    fun method_8510() = time
}

/** RenderTickCounter: the fraction of a tick that has passed at this frame. */
class class_9779(private val partialTick: Float) {
    /**
     * The flag is ignored here; in the game it changes the answer while ticking is frozen.
     */
    fun method_60637(ignoreFreeze: Boolean) = partialTick
}

/** MatrixStack: push copies the top entry, translate changes it, pop drops it. */
class class_4587 {
    private val stack = ArrayDeque(listOf(class_4665(Matrix4f())))

    fun method_22903() = stack.addLast(class_4665(Matrix4f(stack.last().matrix)))
    fun method_22904(x: Double, y: Double, z: Double) {
        stack.last().matrix.translate(x.toFloat(), y.toFloat(), z.toFloat())
    }
    fun method_23760() = stack.last()
    fun method_22909() {
        stack.removeLast()
    }

    /** MatrixStack.Entry: its position matrix. */
    class class_4665(val matrix: Matrix4f) {
        /**
         * Holds only the position matrix, where the game's Entry also carries a normal matrix.
         */
        fun method_23761() = matrix
    }
}

/** VertexConsumer: stores each vertex, its position passed through the given matrix, and its colour. */
class class_4588 {
    class Vertex(val pos: Vector3f) {
        var color = FloatArray(4)
    }

    val vertices = ArrayList<Vertex>()

    fun method_22918(matrix: Matrix4f, x: Float, y: Float, z: Float) =
        apply { vertices += Vertex(matrix.transformPosition(Vector3f(x, y, z))) }
    fun method_22915(r: Float, g: Float, b: Float, a: Float) = apply { vertices.last().color = floatArrayOf(r, g, b, a) }
    // Light and normal change nothing that the launcher shows.
    fun method_60803(light: Int) = this
    fun method_22914(x: Float, y: Float, z: Float) = this
}

/** VertexConsumerProvider: a buffer per render layer. */
interface class_4597 {
    fun getBuffer(layer: class_1921): class_4588

    /** Immediate: draw hands the stored vertices on as what the frame drew, and clears them. */
    class class_4598 : class_4597 {
        private val buffers = LinkedHashMap<class_1921, class_4588>()
        val drawn = LinkedHashMap<class_1921, MutableList<class_4588.Vertex>>()

        override fun getBuffer(layer: class_1921) = buffers.getOrPut(layer) { class_4588() }
        fun method_22993() {
            for ((layer, buffer) in buffers) drawn.getOrPut(layer) { ArrayList() } += buffer.vertices
            buffers.clear()
        }
    }
}

/** RenderLayer, known by its name. */
class class_1921(val name: String) {
    companion object {
        private val debugQuads = class_1921("debug_quads")
        private val lines = class_1921("lines")
        fun method_49042() = debugQuads
        fun method_23594() = lines
    }
}

/** MathHelper. */
object class_3532 {
    fun method_15363(value: Float, min: Float, max: Float) = if (value < min) min else minOf(value, max)
}

/** Identifier: a namespace and a path. */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        /**
         * No character check here, where the game's Identifier.of throws on an invalid namespace
         * or path.
         */
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** CustomPayload: a packet body known by its id. */
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    /** CustomPayload.Id. */
    data class class_9154<T : class_8710>(val id: class_2960)

    companion object {
        /** codecOf: the encoder takes the value, then the buffer. */
        fun <B, T : class_8710> method_56484(encoder: (T, B) -> Unit, decoder: (B) -> T) = object : class_9139<B, T> {
            override fun encode(buf: B, value: T) = encoder(value, buf)
            override fun decode(buf: B) = decoder(buf)
        }
    }
}

/** PacketCodec. */
interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V
}

/** PacketByteBuf: reads and writes through the netty buffer that it wraps. */
open class class_2540(private val parent: ByteBuf) {
    /**
     * The game's PacketByteBuf is itself a ByteBuf; this one only forwards these six calls to the
     * buffer it wraps.
     */
    fun writeDouble(value: Double) = apply { parent.writeDouble(value) }
    fun readDouble() = parent.readDouble()
    fun writeInt(value: Int) = apply { parent.writeInt(value) }
    fun readInt() = parent.readInt()
    fun writeByte(value: Int) = apply { parent.writeByte(value) }
    fun readByte() = parent.readByte()
}

/** RegistryByteBuf: the buffer that play payloads are written to. */
class class_9129(parent: ByteBuf) : class_2540(parent)
