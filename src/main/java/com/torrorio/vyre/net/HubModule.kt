package com.torrorio.vyre.net

import com.torrorio.vyre.protocol.VyreHubClient
import dagger.Binds
import dagger.Module

/**
 * Binds the [SignalRVyreHubClient] SignalR implementation to the protocol-agnostic [VyreHubClient]
 * port.
 */
@Module
abstract class HubModule {

    /**
     * Consumers inject VyreHubClient, so changing transport touches only this binding.
     */
    @Binds
    abstract fun bindVyreHubClient(impl: SignalRVyreHubClient): VyreHubClient
}
