// Stand-in for Blaze3D's RenderSystem: there is no GPU here, so the culling switches do nothing.
package com.mojang.blaze3d.systems

object RenderSystem {
    fun disableCull() {}
    fun enableCull() {}
}
