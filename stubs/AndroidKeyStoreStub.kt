// Stands in for the Android keystore, which Robolectric lacks: a JCA provider named
// "AndroidKeyStore" with only what the app's security classes call (KeyStore load and getKey,
// KeyGenerator "AES" made with a KeyGenParameterSpec), keeping plain AES keys in memory by alias.
package com.torrorio.vyre.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStub {

    private const val NAME = "AndroidKeyStore"

    /** The device's keys by alias, shared by every KeyStore instance. */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Registers the provider once per JVM (a provider left by another class loader counts). */
    fun register() {
        synchronized(Security::class.java) {
            if (Security.getProvider(NAME) == null) Security.addProvider(KeystoreProvider())
        }
    }

    private class KeystoreProvider : Provider(NAME, "1.0", "Stand-in for the Android keystore") {
        init {
            putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = Store()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesGenerator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesGenerator()
            })
        }
    }

    private class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate> = unsupported()
        override fun engineGetCertificate(alias: String): Certificate = unsupported()
        override fun engineGetCreationDate(alias: String): Date = unsupported()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineDeleteEntry(alias: String) = unsupported()
        override fun engineAliases(): Enumeration<String> = unsupported()
        override fun engineContainsAlias(alias: String): Boolean = unsupported()
        override fun engineSize(): Int = unsupported()
        override fun engineIsKeyEntry(alias: String): Boolean = unsupported()
        override fun engineIsCertificateEntry(alias: String): Boolean = unsupported()
        override fun engineGetCertificateAlias(cert: Certificate): String = unsupported()
        override fun engineStore(stream: OutputStream, password: CharArray?) = unsupported()
    }

    /** Makes an AES key under the alias of the KeyGenParameterSpec it was given. */
    private class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Read by name: the spec's class may come from another (Robolectric) class loader.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            bits = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
        }

        override fun engineInit(random: SecureRandom?) = unsupported()
        override fun engineInit(keysize: Int, random: SecureRandom?) = unsupported()

        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(bits / 8).also(SecureRandom()::nextBytes), "AES")
                .also { keys[checkNotNull(alias) { "Initialise with a KeyGenParameterSpec" }] = it }
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("Not used by the app")
}
