/*
 * Adds nothing to FileProvider; it only gives the provider its own class.
 */
package com.lanlaria.ecotrac.utils

import androidx.core.content.FileProvider

class BuglyFileProvider : FileProvider()
