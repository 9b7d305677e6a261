/*
 * Declares an empty view model with no state or behavior.
 */
package com.tallevio.trainersstation.viewModel

import androidx.lifecycle.ViewModel

class SplashScreenVM : ViewModel()
