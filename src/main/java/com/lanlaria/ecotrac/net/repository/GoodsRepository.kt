/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.lanlaria.ecotrac.net.repository

class GoodsRepository
