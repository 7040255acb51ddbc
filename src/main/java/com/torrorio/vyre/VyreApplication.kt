/*
 * Application class registered with Hilt through @HiltAndroidApp and Hilt_VyreApplication.
 */
package com.torrorio.vyre

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class VyreApplication : Hilt_VyreApplication()
