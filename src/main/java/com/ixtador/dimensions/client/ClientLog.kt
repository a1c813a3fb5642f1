/*
 * One logger, named "dimensions", shared by every client class that writes log lines.
 */
package com.ixtador.dimensions.client

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The mod's client log. The game ships SLF4J, so the lines land in the game's log. */
object ClientLog {
    val LOGGER: Logger = LoggerFactory.getLogger("dimensions")
}
