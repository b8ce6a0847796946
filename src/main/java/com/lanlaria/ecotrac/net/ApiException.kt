/*
 * An IOException subtype carrying a required message, so callers that catch IOException also catch
 * it.
 */
package com.lanlaria.ecotrac.net

import java.io.IOException

class ApiException(override val message: String) : IOException(message)
