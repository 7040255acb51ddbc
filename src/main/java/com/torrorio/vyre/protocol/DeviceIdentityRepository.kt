/*
 * Establishes this device's viewer identity. It loads or creates a device key pair, registers the
 * public key with the API, and caches the result. It also re-wraps, for the new viewer, the
 * session keys it does not yet hold. getOrEstablishDeviceIdentity returns the cached identity when
 * one exists, while establishDeviceIdentity registers again and replaces the cache on every call.
 * clearCache forces the next get to register again. The recovery pass fetches two lists
 * concurrently, then handles the missing sessions one by one in sequence.
 */
package com.torrorio.vyre.protocol

import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.crypto.DeviceKeyStore
import java.util.Base64
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DeviceIdentityRepository(
    private val vyreApi: VyreApiService,
    private val torrorioCore: TorrorioCoreService,
    private val deviceKeyStore: DeviceKeyStore,
    private val deviceLabel: () -> String,
    private val pushTokenProvider: PushTokenProvider = NoPushTokenProvider,
) {

    data class DeviceIdentity(
        val privateKey: ByteArray,
        val viewer: ViewerDto,
        val publicKeyBase64: String,
    )

    /**
     * Volatile only makes the write visible across threads. It does not serialize callers, so
     * concurrent first calls that both see null each run a full registration.
     */
    @Volatile
    private var cached: DeviceIdentity? = null

    suspend fun getOrEstablishDeviceIdentity(): DeviceIdentity {
        cached?.let { return it }
        return establishDeviceIdentity()
    }

    fun clearCache() {
        cached = null
    }

    suspend fun establishDeviceIdentity(): DeviceIdentity {
        val keyPair = deviceKeyStore.getOrCreateKeyPair()
        val publicKeyBase64 = Base64.getEncoder().encodeToString(keyPair.publicKey)
        val viewer = vyreApi.registerViewer(
            RegisterDeviceRequest(
                name = deviceLabel(),
                devicePublicKey = publicKeyBase64,
                platform = "Android",
                fcmToken = pushTokenProvider.currentToken(),
            )
        )
        // The pass runs before the cache is set, so if it throws, cached keeps its old value and
        // the exception reaches the caller.
        runRecoveryOnboardingPass(viewer.id, keyPair.privateKey, publicKeyBase64)
        return DeviceIdentity(keyPair.privateKey, viewer, publicKeyBase64).also { cached = it }
    }

    // Re-wraps, for this viewer, the tab keys of every session it has no key wrap for yet,
    // using the recovery key to unwrap them first.
    private suspend fun runRecoveryOnboardingPass(
        viewerId: String,
        myPrivateKey: ByteArray,
        myPublicKeyBase64: String,
    ) {
        // Both requests run in parallel inside coroutineScope. If either fails, the other is
        // cancelled and the exception propagates.
        val (terminalSessions, sessionIdsViewerWrapped) = coroutineScope {
            val sessions = async { vyreApi.listTerminalSessions() }
            val granted = async { vyreApi.listSessionIdsWithKeyWrap(viewerId) }
            sessions.await() to granted.await()
        }
        // IDs are lowercased on both sides, so "AB12" in one list matches "ab12" in the other.
        val grantedSet = sessionIdsViewerWrapped.mapTo(HashSet()) { it.lowercase() }
        val missing = terminalSessions.filter { it.id.lowercase() !in grantedSet }
        // The early return avoids requesting a recovery grant when every listed session already
        // has a wrap for this viewer.
        if (missing.isEmpty()) return

        val recoveryGrant = torrorioCore.requestRecoveryGrant(appSlug = "vyre")
        val recoveryPrivateKey = Base64.getDecoder().decode(recoveryGrant.privateKeyBase64)
        for (session in missing) {
            val recoveryWrapResponse = vyreApi.getRecoveryKeyWrap(session.id)
            // When bodyOrNullOn404 yields null, that session is skipped and the loop continues
            // with the next one.
            val recoveryWrap = recoveryWrapResponse.bodyOrNullOn404() ?: continue
            val recoveryWrappedKey = Base64.getDecoder().decode(recoveryWrap.wrappedKeyBase64)
            val recoveryWrapNonce = Base64.getDecoder().decode(recoveryWrap.nonceBase64)
            val ephemeral = Base64.getDecoder().decode(recoveryWrap.ephemeralPublicKey)
            // Unwrap uses the same session-derived salt and info string as the wrap below, which
            // binds both operations to this session ID.
            val sessionKey = CryptoService.unwrap(
                wrappedKey = recoveryWrappedKey,
                nonce = recoveryWrapNonce,
                ephemeralPublicKey = ephemeral,
                recipientPrivateKey = recoveryPrivateKey,
                salt = CryptoService.saltForTab(session.id),
                info = "vyre-tab-key-wrap-v1",
            )
            val myPublicKeyRaw = Base64.getDecoder().decode(myPublicKeyBase64)
            val wrapped = CryptoService.wrap(
                sessionKey = sessionKey,
                recipientPublicKey = myPublicKeyRaw,
                salt = CryptoService.saltForTab(session.id),
                info = "vyre-tab-key-wrap-v1",
            )
            // Any failure here stops the loop. Sessions already wrapped keep their wraps, and the
            // rest still count as missing on a later pass.
            vyreApi.addKeyWrap(
                sessionId = session.id,
                req = CreateKeyWrapRequest(
                    recipientType = "Viewer",
                    recipientId = viewerId,
                    wrappedKeyBase64 = Base64.getEncoder().encodeToString(wrapped.wrappedKey),
                    ephemeralPublicKey = wrapped.ephemeralPublicKeyBase64,
                    nonceBase64 = Base64.getEncoder().encodeToString(wrapped.nonce),
                ),
            )
        }
    }
}
