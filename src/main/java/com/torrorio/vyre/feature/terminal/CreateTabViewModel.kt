/*
 * Loads the user's host devices into a UI state flow and creates terminal sessions on a chosen
 * device. open() fetches the devices and moves the state from Loading to Ready or Error.
 * createTab() works out the title and shell, serializes the parameters to JSON, wraps them for the
 * target device's public key and sends the session request. Both share a generation counter: a
 * result from an older call doesn't overwrite state set after a newer open().
 */
package com.torrorio.vyre.feature.terminal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrorio.vyre.crypto.CryptoService
import com.torrorio.vyre.protocol.CreateTerminalSessionRequest
import com.torrorio.vyre.protocol.HostDeviceDto
import com.torrorio.vyre.protocol.TabCreationParams
import com.torrorio.vyre.protocol.VyreApiService
import com.torrorio.vyre.protocol.serverMessageOr
import com.torrorio.vyre.protocol.shellOptionsFor
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Base64
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@HiltViewModel
class CreateTabViewModel @Inject constructor(
    private val vyreApi: VyreApiService,
) : ViewModel() {

    private val _uiState = MutableStateFlow<CreateTabUiState>(CreateTabUiState.Loading)
    val uiState: StateFlow<CreateTabUiState> = _uiState.asStateFlow()

    /**
     * Used here only to encode TabCreationParams.
     */
    private val json = Json { ignoreUnknownKeys = true }
    // Guards against stale async results arriving after the screen has been reopened.
    private var generation = 0

    fun open() {
        // Each call takes a new generation, so any earlier open or createTab still running becomes
        // stale.
        val gen = ++generation
        viewModelScope.launch {
            _uiState.value = CreateTabUiState.Loading
            val state = try {
                CreateTabUiState.Ready(vyreApi.listDevices().hostDevices)
            } catch (e: Exception) {
                CreateTabUiState.Error(e.serverMessageOr("Failed to load devices"))
            }
            // Checked after the network call, so a slower earlier load can't overwrite the state
            // of a newer open().
            if (gen != generation) return@launch
            _uiState.value = state
        }
    }

    // Creates a tab on the given device. The default title is built from the chosen shell's label
    // (or the custom shell id, else "Shell").
    fun createTab(
        targetDevice: HostDeviceDto,
        title: String,
        shellId: String,
        customShellId: String,
        cwd: String,
        startupCommand: String,
        existingTitlesForDevice: List<String>,
        onSuccess: () -> Unit,
    ) {
        // Reads the generation but doesn't bump it, so only a later open() makes this call stale.
        val gen = generation
        viewModelScope.launch {
            _uiState.value = CreateTabUiState.Creating
            try {
                val options = shellOptionsFor(targetDevice)
                // The label comes from the matching non-custom shell option. Otherwise it falls
                // back to the trimmed custom id, or "Shell" when that is blank; shellId "custom"
                // with customShellId " fish " gives "fish".
                val shellLabel = options.firstOrNull { it.id == shellId && it.id != "custom" }?.label
                    ?: customShellId.trim().ifEmpty { "Shell" }
                val resolvedTitle = title.trim().ifEmpty { nextDefaultTitle(existingTitlesForDevice, shellLabel) }
                // A "custom" choice sends the trimmed custom id, which may be empty.
                val resolvedShellId = if (shellId == "custom") customShellId.trim() else shellId

                val params = TabCreationParams(
                    resolvedShellId,
                    cwd.trim(),
                    startupCommand.trim(),
                )
                val paramsBytes = json.encodeToString(params).toByteArray(Charsets.UTF_8)
                // Decoding throws on input that isn't Base64, and the catch below turns that into
                // an Error state.
                val targetPublicKey = Base64.getDecoder().decode(targetDevice.devicePublicKey)

                val blob = CryptoService.wrapParams(paramsBytes, targetPublicKey)

                // The wrapped key and nonce are Base64-encoded here, while the ephemeral public
                // key is already Base64.
                vyreApi.createTerminalSession(
                    CreateTerminalSessionRequest(
                        targetDevice.id,
                        resolvedTitle,
                        Base64.getEncoder().encodeToString(blob.wrappedKey),
                        Base64.getEncoder().encodeToString(blob.nonce),
                        blob.ephemeralPublicKeyBase64,
                    ),
                )

                // onSuccess runs even when a newer open() has made this call stale; only the state
                // update is skipped.
                if (gen == generation) _uiState.value = CreateTabUiState.Created
                onSuccess()
            } catch (e: Exception) {
                if (gen != generation) return@launch
                _uiState.value = CreateTabUiState.Error(
                    e.serverMessageOr("Could not create this tab."),
                )
            }
        }
    }

    /**
     * Picks the smallest positive n whose "label n" title isn't taken. For example, "bash 1",
     * "bash 3" and "bash x" give used {1, 3}, so the result is "bash 2".
     */
    private fun nextDefaultTitle(existingTitles: List<String>, shellLabel: String): String {
        val used = existingTitles
            .asSequence()
            .filter { it.startsWith("$shellLabel ") }
            .mapNotNull { it.removePrefix("$shellLabel ").toIntOrNull() }
            .toSet()
        var n = 1
        while (n in used) n++
        return "$shellLabel $n"
    }
}
