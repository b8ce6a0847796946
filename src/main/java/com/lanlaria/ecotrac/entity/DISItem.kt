package com.lanlaria.ecotrac.entity

import com.talbemex.dms.resolver.ResolvedContent

/**
 * Pairs resolved Talbemex content with an optional image string that may be null.
 */
data class DISItem(val content: ResolvedContent, val img: String?)
