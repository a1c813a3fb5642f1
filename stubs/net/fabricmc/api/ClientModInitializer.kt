// Stand-in for Fabric Loader's client entrypoint type.
package net.fabricmc.api

/** Fabric Loader calls this on each class listed under "client" in a mod's fabric.mod.json. */
interface ClientModInitializer {
    fun onInitializeClient()
}
