/*
 * Hands client start-up straight to TpEffectClient.init, so the teleport effect's hooks are
 * registered when Fabric Loader calls this entrypoint.
 */
package com.ixtador.dimensions.client

import com.ixtador.dimensions.teleport.client.TpEffectClient
import net.fabricmc.api.ClientModInitializer

/** Client entrypoint named in fabric.mod.json: Fabric Loader calls it once when the game starts. */
class DimensionsClient : ClientModInitializer {
    override fun onInitializeClient() = TpEffectClient.init()
}
