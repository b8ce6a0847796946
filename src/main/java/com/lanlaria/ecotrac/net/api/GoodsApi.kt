/*
 * Declares an interface with no members, so it defines no requests.
 */
package com.lanlaria.ecotrac.net.api

interface GoodsApi
