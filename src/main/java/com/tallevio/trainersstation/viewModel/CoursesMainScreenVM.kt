/*
 * Declares a view model with no state or methods of its own.
 */
package com.tallevio.trainersstation.viewModel

import androidx.lifecycle.ViewModel

class CoursesMainScreenVM : ViewModel()
