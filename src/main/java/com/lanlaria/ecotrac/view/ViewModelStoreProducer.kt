/*
 * Calls the owner producer on each invoke and returns that owner's view model store.
 */
package com.lanlaria.ecotrac.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke() = ownerProducer.invoke().viewModelStore
}
